/*
 * Static helpers shared across the app: they parse and format dates, look up drawable and string
 * resources by name, load or download flag images, copy streams, and push stored race-weekend
 * timetables into the Android calendar provider. sync_existing_events reads every entry from F1DB
 * and builds a title, description and uid for each of its five sessions. It then finds the
 * provider row with getEventID and rewrites that row's times through update_event_times. setImage
 * reads the static race-mode flag set by setRaceMode, so the flag's value at call time decides
 * which image name is tried first.
 */
package com.selmera;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.ImageView;

import com.selmera.db.CalendarEntry;
import com.selmera.db.TimeTableEntry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.Interval;
import org.joda.time.Minutes;
import org.joda.time.Seconds;

public class Utils {
	
	public static final String F1_PREFS_NAME = "F1Calendar2014Prefs";
	/**
	 * Session codes 1 to 5 pick the title prefix in getEventTitle and form the second half of the
	 * "<entry calendar_id>_<code>" uid that getEventID matches against.
	 */
	public static final int EVENT_P1 = 1;
	public static final int EVENT_P2 = 2;
	public static final int EVENT_P3 = 3;
	public static final int EVENT_Q  = 4;
	public static final int EVENT_R  = 5;
	static final long DAY_IN_MILLIS = 86400000;

	/**
	 * Raw provider URI strings; queries and updates in this class go to the events table.
	 */
	public static final String calendarUriString = "content://com.android.calendar/events";
	public static final String reminderUriString = "content://com.android.calendar/reminders";
	/**
	 * Process-wide flag with no synchronisation; it starts true, so race-specific images are
	 * preferred until setRaceMode(false) is called.
	 */
	private static boolean race_mode = true;

	/**
	 * Expects yyyy-MM-dd HH:mm:ss followed by a numeric offset such as +0100, because the Z
	 * pattern needs an RFC 822 zone; returns null on failure, so callers must check for null.
	 */
	public static Date convertToDate(String expression) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss Z");
		Date date;
		try {
			date = dateFormat.parse(expression);
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		}
		return date;
	}

	public static String getShortDate(Date date) {
		// Day of month, a literal dot, then the abbreviated month name in the default locale.
		return DateFormat.format("d. MMM", date).toString();
	}

	public static String getShortTime(Date time) {
		// Android's k runs from 1 to 24, so midnight prints as 24:00, not 00:00.
		return DateFormat.format("kk:mm", time).toString();
	}

	/**
	 * Parses the date in the default locale and reformats it in the system's date style;
	 * unparseable text comes back unchanged so the raw value still shows.
	 */
	public static String convertDriverBirthday(Context context, String str) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date;
		try {
			date = dateFormat.parse(str);
			long time = date.getTime();
			return DateUtils.formatDateTime(context, time,
					DateUtils.FORMAT_SHOW_DATE);
		} catch (ParseException e) {
			return str;
		}
	}

	/**
	 * Unlike convertToDate, a parse failure yields the current time rather than null, so bad input
	 * shows as "now".
	 */
	public static Date parseDateWithFormat(String str, String format, Locale locale) {
		SimpleDateFormat dateFormat = new SimpleDateFormat(format, locale);
		Date date;
		try {
			date = dateFormat.parse(str);
			return date;
		} catch (ParseException e) {
			e.printStackTrace();
			return new Date();
		}
	}

	public static String getDateWithFormat(Date date, java.text.DateFormat df) {
		return df.format(date);
	}

	/**
	 * Today's start is now minus the seconds elapsed since midnight: at 14:30:00 that is 52200 s,
	 * so todayStart = now - 52,200,000 ms. Newer items show as today, items in the 24 hours before
	 * that as yesterday, and older ones with the full date and time.
	 */
	public static String getNewsDateAndTime(Context context, Date date) {
		String formattedDate = "";
		Date currentTime = new Date();
		Calendar currentDate = Calendar.getInstance();
		Calendar newsDate = Calendar.getInstance();
		currentDate.setTime(new Date());
		newsDate.setTime(date);

		long currentTimeOfDay = currentDate.get(Calendar.HOUR_OF_DAY) * 3600
				+ currentDate.get(Calendar.MINUTE) * 60
				+ currentDate.get(Calendar.SECOND);
		Date todayStart = new Date(currentTime.getTime()
				- currentTimeOfDay * 1000);

		// The comparison is strict, so an item exactly at todayStart falls into the yesterday
		// branch.
		if (newsDate.getTime().getTime() > todayStart.getTime())
			formattedDate = context.getString(R.string.today)
					+ ", "
					+ DateUtils.formatDateTime(context, date.getTime(),
							DateUtils.FORMAT_SHOW_TIME);
		else if (newsDate.getTime().getTime() > todayStart.getTime()
				- DAY_IN_MILLIS)
			formattedDate = context.getString(R.string.yesterday)
					+ ", "
					+ DateUtils.formatDateTime(context, date.getTime(),
							DateUtils.FORMAT_SHOW_TIME);
		else
			formattedDate = DateUtils.formatDateTime(context, date.getTime(),
					DateUtils.FORMAT_SHOW_DATE
							| DateUtils.FORMAT_SHOW_TIME
							| DateUtils.FORMAT_ABBREV_MONTH);

		return formattedDate;
	}

	/**
	 * Drops the extension ("de.png" becomes "de") and looks the name up among drawables of package
	 * com.selmera; the result is 0 when no such drawable exists.
	 */
	public static int getImageID(Context context, String imageName) {
		Resources res = context.getResources();
		return res.getIdentifier(Utils.getFilename(imageName), "drawable",
				"com.selmera");
	}

	/**
	 * Looks only in the app's internal files directory; it returns null when the file is absent,
	 * and decodeFile may also return null for content it cannot decode.
	 */
	public static Bitmap getImageBitmap(Context context, String filename) {
		File dir = context.getFilesDir();
		StringBuffer buf = new StringBuffer();
		buf.append(dir.getAbsolutePath())
				.append(File.separator)
				.append(filename);
		File file = new File(buf.toString());
		if (file.exists()) {
			return BitmapFactory.decodeFile(file.getAbsolutePath());
		} else
			return null;
	}

	/**
	 * Passing maxAge 0 means that when no local file exists, a download is always requested.
	 */
	public static void setImage(Context context, ImageView iv, String filename,
			String race_filename) {
		setImage(context, iv, filename, race_filename, 0);
	}
	
	/**
	 * Lookup order: a bundled drawable (the race name in race mode, the regular name otherwise),
	 * then the local file, then DownloadService. In race mode with a null race_filename, resID
	 * stays 0 and the bundled step is skipped.
	 */
	public static void setImage(Context context, ImageView iv, String filename,
			String race_filename, long maxAge) {
		int resID = 0;
		if (Utils.getRaceMode()) {
			if (race_filename != null)
				resID = getImageID(context, race_filename);
		} else
			resID = getImageID(context, filename);

		// resID 0 means no bundled drawable was found for the chosen name.
		if (resID == 0) {
			Bitmap b = getImageBitmap(context, filename);
			if (b != null) {
				iv.setImageBitmap(b);
			} else {
				DownloadService dls = DownloadService.getInstance(context);
				boolean fileOK = false;
				
				if (maxAge > 0) {
					// When get returns true the file is read again at once; otherwise a download
					// is queued and this view is not updated here when it finishes.
					if (dls.get(filename, maxAge)) {
						b = getImageBitmap(context, filename);
						if (b != null) {
							iv.setImageBitmap(b);
							fileOK = true;
						}						
					} else 
						dls.download(filename);
				} else
					dls.download(filename);
				
				// If the race-flag is defined, we initially show the race-flag until the regular flag has been downloaded
				if (race_filename != null)
					if (!fileOK)
						resID = getImageID(context, race_filename);
			}
		}
		// Reached either with a bundled drawable or with the race-flag placeholder chosen above.
		if (resID != 0) {
			iv.setImageResource(resID);
		}
	}

	public static int getStringID(Context context, String stringName) {
		Resources res = context.getResources();
		return res.getIdentifier(stringName, "string", "com.selmera");
	}

	public static String getFilename(String str) {
		// lastIndexOf returns -1 when there is no dot, so substring throws
		// StringIndexOutOfBoundsException.
		return str.substring(0, str.lastIndexOf("."));
	}

	/**
	 * "First Middle Last" becomes "F. Middle Last"; an empty string throws at charAt(0).
	 */
	public static String getShortDriverName(String str) {
		// The part after the first space; a name without one stays whole after the initial.
		return str.charAt(0) + ". "
				+ str.substring(str.indexOf(' ') + 1, str.length());
	}

	/**
	 * Whole values print with no decimals, padded to width 3 (25.0 gives " 25"); others keep one
	 * decimal (12.5 gives "12.5"). The separator follows the default locale.
	 */
	public static String convertPointsToString(float points) {
		String ret;
		if ((int) points == points)
			ret = String.format("%3.0f", points);
		else
			ret = String.format("%3.1f", points);
		return ret;
	}

	/**
	 * The result is negative when later precedes earlier.
	 */
	public static int timeIntervalSinceDate(Date earlier, Date later) {
		DateTime d1 = new DateTime(earlier);
		DateTime d2 = new DateTime(later);
		Seconds s = Seconds.secondsBetween(d1, d2);
		return s.getSeconds();
	}

	/**
	 * Days are counted between midnights in the default time zone, so an event later today gives
	 * 0; the sign of the result then depends on whether now is before eventDate.
	 */
	public static int daysToEvent(Date eventDate) {
		DateTime d1 = new DateTime();
		DateTime d2 = new DateTime(eventDate);
		Days d = Days.daysBetween(d1.toDateMidnight().toDateTime(),
				d2.toDateMidnight().toDateTime());
		int ret = d.getDays();
		Date now = new Date();
		if (now.before(eventDate))
			return ret;
		else // If the event is in the past we return a negative number
			return -ret;
	}
	
	/**
	 * Joda intervals are half-open: s1 is included and s2 excluded. The constructor throws
	 * IllegalArgumentException if s2 is before s1.
	 */
	public static boolean containsDate(Date d, Date s1, Date s2) {
		
		DateTime dateTime = new DateTime(d);
		DateTime startDateTime = new DateTime(s1);
		DateTime endDateTime = new DateTime(s2);
		Interval interval = new Interval(startDateTime, endDateTime);

		return interval.contains(dateTime);	
	}

	/**
	 * A start of 14:00 with 90 minutes gives the window 14:00 to 15:30, with 15:30 itself
	 * excluded; negative minutes put the end before the start, which Interval rejects.
	 */
	public static boolean containsDate(Date d, Date s, int minutes) {
				
		DateTime startDateTime = new DateTime(s);
		DateTime endDateTime = startDateTime.plus(Minutes.minutes(minutes));
		return containsDate(d, startDateTime.toDate(), endDateTime.toDate());	
	}

	/**
	 * Any exception ends the copy quietly, possibly part-way through, and neither stream is
	 * closed, unlike with copyRawFile.
	 */
	public static void CopyStream(InputStream is, OutputStream os) {
		final int buffer_size = 1024;
		try {
			byte[] bytes = new byte[buffer_size];
			for (;;) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1)
					break;
				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
		}
	}

	/**
	 * FileOutputStream creates or truncates the target; the stream overload below closes both
	 * streams.
	 */
	public static void copyRawFile(Context ctx, int resid, String file)
			throws IOException {
		copyRawFile(ctx, ctx.getResources().openRawResource(resid),
				new FileOutputStream(file));
	}

	public static void copyRawFile(Context ctx, String file, String todir)
			throws IOException {
		// todir is opened directly as an output file path, not as a directory.
		copyRawFile(ctx, new FileInputStream(file), new FileOutputStream(todir));
	}

	/**
	 * Closes both streams, also after a failed copy, so callers must not reuse them. The loop
	 * also stops when read returns 0.
	 */
	public static void copyRawFile(Context ctx, InputStream is, OutputStream fos)
			throws IOException {
		byte[] buf = new byte[1024];
		int i = 0;
		try {
			while ((i = is.read(buf)) > 0) {
				fos.write(buf, 0, i);
			}
			fos.flush();
		} finally {
			fos.close();
			is.close();
		}
	}

	public static String getBigFlagName(String filename) {
		// The regex replaces every literal ".png" ("de.png" becomes "de_big.png") and is
		// case-sensitive, so ".PNG" is left as is.
		return filename.replaceAll("\\.png", "_big.png");
	}

	/**
	 * Each entry yields five sessions: the three practices use their stored begin and end,
	 * qualifying is given one hour and the race two hours from ce.date. Only events that already
	 * exist (id > -1) are updated; none are created here.
	 */
	public static void sync_existing_events(Context context, int calendar_id) {

		Resources res = context.getResources();
		ContentResolver cr = context.getContentResolver();
		F1DB f1db = F1DB.getInstance(context);

		ArrayList<CalendarEntry> ds = f1db.getCalendarDS();
		for (int i = 0; i < ds.size(); i++) {
			CalendarEntry ce = ds.get(i);
			TimeTableEntry tt = f1db.getTimeTable(ce);

			Date start = tt.p1_b;
			Date end = tt.p1_e;
			String ev_title = Utils.getEventTitle(res, ce, Utils.EVENT_P1);
			// The uid uses the entry's own calendar_id (entry 7, P1 gives "7_1"), while the query
			// filters on the device calendar passed in as calendar_id.
			String ev_uuid = String.format("%d_%d", ce.calendar_id,
					Utils.EVENT_P1);
			String ce_name = Utils.getEventName(ce);
			long id = Utils.getEventID(context, calendar_id, ev_uuid, ev_title,
					ce_name);
			if (id>-1)
				Utils.update_event_times(cr, calendar_id, id, start, end,
					Utils.getEventTitle(res, ce, Utils.EVENT_P1), ce_name);

			start = tt.p2_b;
			end = tt.p2_e;
			ev_title = Utils.getEventTitle(res, ce, Utils.EVENT_P2);
			ev_uuid = String.format("%d_%d", ce.calendar_id, Utils.EVENT_P2);
			id = Utils.getEventID(context, calendar_id, ev_uuid, ev_title,
					ce_name);
			if (id>-1)
				Utils.update_event_times(cr, calendar_id, id, start, end,
						Utils.getEventTitle(res, ce, Utils.EVENT_P2), ce_name);

			start = tt.p3_b;
			end = tt.p3_e;
			ev_title = Utils.getEventTitle(res, ce, Utils.EVENT_P3);
			ev_uuid = String.format("%d_%d", ce.calendar_id, Utils.EVENT_P3);
			id = Utils.getEventID(context, calendar_id, ev_uuid, ev_title,
					ce_name);
			if (id>-1)
				Utils.update_event_times(cr, calendar_id, id, start, end,
						Utils.getEventTitle(res, ce, Utils.EVENT_P3), ce_name);

			start = tt.q;
			// 3600 * 1000 ms is one hour after the qualifying start.
			Date q_e = new Date(start.getTime() + 3600 * 1000);
			ev_title = Utils.getEventTitle(res, ce, Utils.EVENT_Q);
			ev_uuid = String.format("%d_%d", ce.calendar_id, Utils.EVENT_Q);
			id = Utils.getEventID(context, calendar_id, ev_uuid, ev_title,
					ce_name);
			if (id>-1)
				Utils.update_event_times(cr, calendar_id, id, start, q_e,
						Utils.getEventTitle(res, ce, Utils.EVENT_Q), ce_name);

			start = ce.date;
			// 2 * 3600 * 1000 = 7,200,000 ms, two hours after the race start.
			Date r_e = new Date(start.getTime() + 2 * 3600 * 1000);
			ev_title = Utils.getEventTitle(res, ce, Utils.EVENT_R);
			ev_uuid = String.format("%d_%d", ce.calendar_id, Utils.EVENT_R);
			id = Utils.getEventID(context, calendar_id, ev_uuid, ev_title,
					ce_name);
			if (id>-1)
				Utils.update_event_times(cr, calendar_id, id, start, r_e,
						Utils.getEventTitle(res, ce, Utils.EVENT_R), ce_name);
		}
	}

	/**
	 * An unknown code leaves the prefix empty, giving " - <place> GP"; for EVENT_Q with place
	 * Monza it gives "F1 <qualifying text> - Monza GP".
	 */
	public static String getEventTitle(Resources res, CalendarEntry ce,
			int event) {
		String ret = "";
		switch (event) {
		case EVENT_P1:
			ret = "F1 " + res.getString(R.string.practice1);
			break;
		case EVENT_P2:
			ret = "F1 " + res.getString(R.string.practice2);
			break;
		case EVENT_P3:
			ret = "F1 " + res.getString(R.string.practice3);
			break;
		case EVENT_Q:
			ret = "F1 " + res.getString(R.string.qualifying);
			break;
		case EVENT_R:
			ret = "F1 " + res.getString(R.string.race);
			break;
		}
		ret += " - " + ce.place + " GP";
		return ret;
	}

	public static String getEventName(CalendarEntry ce) {
		// Stored as the event description; getEventID filters on exact equality, so a change here
		// stops existing events from matching.
		return ce.place + " GP - " + ce.name;
	}

	/**
	 * Takes non-deleted events with the same calendar, title and description. The first row is
	 * accepted if its uid2445 is null or equal to uuid; otherwise the remaining rows are scanned
	 * for an equal uid, skipping null ones, and -1 is returned if none match.
	 */
	public static long getEventID(Context context, int calendar_id,
			String uuid, String title, String description) {
		Uri events_uri = Uri.parse(calendarUriString);
		ContentResolver cr = context.getContentResolver();
		Cursor cur = cr.query(events_uri, 
				new String[] { "_id", "uid2445" }, 						
				"calendar_id = ? and title = ? and description = ? and deleted = 0",
				new String[] { Integer.toString(calendar_id),
								title,
								description }, null);

		long id = -1;
		String found_uuid = null;
		
		// An empty cursor leaves id at -1.
		if (cur.moveToFirst()) {
			id = cur.getLong(0);
			found_uuid = cur.getString(1);
			Log.d("getEventID", "check: " + uuid + " " + description + " has ID = " + id + "; uuid = " + found_uuid);
			// If we have found an uid in the DB
			if (found_uuid != null) {
				// but it is not matching with what we are looking for
				if (!uuid.contentEquals(found_uuid)) {
					// then we assume that the event was not the one we are
					// looking for, and we try reading the next one.
					boolean found = false;
					while (cur.moveToNext()) {
						id = cur.getLong(0);
						found_uuid = cur.getString(1);
						Log.d("getEventID", "check: " + uuid + " " + description + " has ID = " + id + "; uuid = " + found_uuid);
						if (found_uuid != null)
							if (uuid.contentEquals(found_uuid)) {
								found = true;
								break;
							}
					}
					// No matching row: report that no event was found
					if (!found) {
						id = -1;
						found_uuid = null;
					}
				}
			}
		}
		cur.close();
		Log.d("getEventID", "return eventID = " + id + "; uuid = " + found_uuid);
		return id;
	}

	/**
	 * Rewrites times, title and description of the row with this _id, limited to calendar_id. The
	 * time zone is set to the device default at sync time, and the count of updated rows is not
	 * checked.
	 */
	protected static void update_event_times(ContentResolver cr,
			int calendar_id, long eventId, Date start, Date end, String title,
			String desc) {

		ContentValues values = new ContentValues();
		values.put("dtstart", start.getTime());
		values.put("dtend", end.getTime());
		values.put("title", title);
		values.put("description", desc);
		 
		values.put("eventTimezone", TimeZone.getDefault().getID());
		
		values.put("calendar_id", calendar_id);
			//Send the update to the calendar content resolver
		cr.update(Uri.parse(calendarUriString), values, 
					"calendar_id = ? and _id = ?", 
					new String[] { Integer.toString(calendar_id),
									Long.toString(eventId) });
	}
	
	public static void setRaceMode(boolean raceMode) {
		// Not persisted here; it only affects later setImage calls in this process.
		race_mode = raceMode;
	}
	
	public static boolean getRaceMode() {
		return race_mode;
	}
}
