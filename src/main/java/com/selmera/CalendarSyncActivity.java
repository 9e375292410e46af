/*
 * Copies the calendar held in F1DB into a device calendar the user picks through the
 * CalendarContract provider, writing practice, qualifying and race events with optional alert
 * reminders. onCreate fills the alert and calendar spinners and restores the saved choices from
 * shared preferences, and onStop writes them back. The sync button checks calendar write
 * permission and then runs SyncCalendar, whose background step calls sync(). Permission answers
 * come back through onRequestPermissionsResult with request code 27 for reading and 28 for
 * writing. For each entry and session, sync looks up an existing event by uid, title and
 * description, then updates or inserts it, or deletes matching events when that session's switch
 * is off.
 */
package com.selmera;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selmera.db.CalendarEntry;
import com.selmera.db.TimeTableEntry;

import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class CalendarSyncActivity extends BaseActivity {

    /**
     * Maps each device calendar's display name to its provider _ID; doLoadCalendars fills it and
     * get_calendar_id reads it. When two calendars share a display name, only the last ID read is
     * kept.
     */
    private HashMap<String, Integer> android_calendars;
    /**
     * Provider ID of the target calendar. It starts at CALENDAR_ID, is saved in onStop, and a
     * value of -1 makes sync return 1 without writing anything.
     */
    private int android_calendar_id = CALENDAR_ID;

    /**
     * Fallback calendar ID, used when the selected name is not in android_calendars or when
     * selecting the saved spinner index throws.
     */
    public static final int CALENDAR_ID = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.calendar_sync_view);	


        Spinner s_alert = (Spinner) findViewById(R.id.cs_alert);
        ArrayAdapter<CharSequence> alerts = ArrayAdapter.createFromResource(this,
                R.array.alerts_array, android.R.layout.simple_spinner_item);
        alerts.setDropDownViewResource(R.layout.spinner_row);
        s_alert.setAdapter(alerts);

        // Returns null while READ_CALENDAR is not granted, and also when the device has no
        // calendars. In the first case the spinner is filled later in onRequestPermissionsResult.
        String[] android_calendars = loadAndroidCalendars();

        Spinner s_calendar = (Spinner) findViewById(R.id.cs_calendar);
        if(android_calendars != null) {
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                    android.R.layout.simple_spinner_item, android_calendars);
            adapter.setDropDownViewResource(R.layout.spinner_row);
            s_calendar.setAdapter(adapter);
        }

        SharedPreferences sett = getSharedPreferences(Utils.F1_PREFS_NAME, Context.MODE_PRIVATE);
        s_alert.setSelection(sett.getInt("alert_idx", 0));

        if(android_calendars != null) {
            try {
                // A negative stored index is clamped to 0. The calendar ID is then worked out
                // again from the selected name, not read from the stored android_calendar_id.
                int calendar_idx = sett.getInt("calendar_idx", 0);
                if(calendar_idx < 0) calendar_idx = 0;
                s_calendar.setSelection(calendar_idx);
                this.android_calendar_id = get_calendar_id((String) s_calendar.getSelectedItem());
            } catch (ArrayIndexOutOfBoundsException aie) {
                this.android_calendar_id = CALENDAR_ID;
            }
        }

        // When nothing is stored yet, practice sync defaults to off and qualifying and race sync
        // default to on.
        Switch switch_p = (Switch) findViewById(R.id.cs_switch_pr);
        switch_p.setChecked(sett.getBoolean("sync_p", false));

        Switch switch_q = (Switch) findViewById(R.id.cs_switch_q);
        switch_q.setChecked(sett.getBoolean("sync_q", true));

        Switch switch_r = (Switch) findViewById(R.id.cs_switch_r);
        switch_r.setChecked(sett.getBoolean("sync_r", true));
    }

    @Override
    public void onStop() {
        super.onStop();

        /* Save settings on stop */
        Spinner s_alert = (Spinner) findViewById(R.id.cs_alert);
        Spinner s_calendar  = (Spinner) findViewById(R.id.cs_calendar);

        SharedPreferences sett = getSharedPreferences(Utils.F1_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sett.edit();
        // Spinner positions are stored rather than values, so they only restore correctly while
        // alerts_array and the loaded calendar list keep the same order.
        editor.putInt("alert_idx", s_alert.getSelectedItemPosition());
        editor.putInt("calendar_idx", s_calendar.getSelectedItemPosition());
        editor.putInt("android_calendar_id", android_calendar_id);
        Switch switch_p = (Switch) findViewById(R.id.cs_switch_pr);
        editor.putBoolean("sync_p", switch_p.isChecked());
        Switch switch_q = (Switch) findViewById(R.id.cs_switch_q);
        editor.putBoolean("sync_q", switch_q.isChecked());
        Switch switch_r = (Switch) findViewById(R.id.cs_switch_r);
        editor.putBoolean("sync_r", switch_r.isChecked());
        editor.commit();
    }

    public void sync(View v) {

        // Without WRITE_CALENDAR, request code 28 is sent, and the sync starts from
        // onRequestPermissionsResult only if the user grants it.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_CALENDAR},28);
        } else {
            doSync();
        }
    }

    private void doSync() {
        SyncCalendar t = new SyncCalendar(this);
        t.execute();
    }
	 
	/**
	 * Runs sync() off the main thread behind a progress dialog that cannot be cancelled or
	 * dismissed by touch, and shows an error dialog when the result is not 0.
	 */
	protected class SyncCalendar extends AsyncTask<Object, Integer, Integer> {
		private Activity activity;
		private ProgressDialog progress;
		private long start_db_update;

		public SyncCalendar(CalendarSyncActivity activity) {
			this.activity = activity;
			this.progress = new ProgressDialog(this.activity);
			progress.setCancelable(false);
			progress.setCanceledOnTouchOutside(false);
			progress.setMessage(getResources().getString(R.string.Synchronizing_t));
		}

		@Override
		protected void onPreExecute() {
			progress.show();
			// The start time lets doInBackground keep the dialog on screen for at least 1500 ms.
			start_db_update = System.currentTimeMillis();
		}

		@Override
		protected void onPostExecute(Integer result) {
			
			// Every non-zero result is shown as the same generic error, whether it comes from sync
			// returning 1 for an unresolved calendar or from a caught Throwable.
			if(result != 0) {
				AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
				dialogBuilder.setMessage(R.string.CannotSynchronize);
				dialogBuilder.setTitle(R.string.Error);
				dialogBuilder.setPositiveButton("OK", null);
				dialogBuilder.setCancelable(false);
				final AlertDialog alertDialog = dialogBuilder.create();
				alertDialog.show();
				dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				});
			}
			progress.dismiss();
		}

		protected Integer doInBackground(Object... param) {

			try {
				int ret = sync();
	            if(ret != 0) {
	            	return ret;
	            }
			} catch (Throwable e) {
			    Log.e(this.toString(), "Error sync calendar");
				e.printStackTrace();
				// Any Throwable thrown during the sync, including provider failures, is turned
				// into result 1.
				return 1;
			}
			// keep the progress dialog visible for a minimum time after a successful sync
			long waitTime = 1500 - (System.currentTimeMillis() - start_db_update);
			// For example, a sync that takes 400 ms sleeps for 1100 ms more. A sync that takes
			// 1450 ms leaves 50 ms, which is under 100, so there is no sleep.
			if(waitTime > 100) {
				try {
					Thread.sleep(waitTime);
				} catch (InterruptedException e) {
				}
			}
			return 0;
		}
	}

    /**
     * Reads the switches and spinners, works out the reminder minutes and the calendar ID, then
     * processes every CalendarEntry in list order. It returns 1 only when the selected calendar
     * name is null, which makes get_calendar_id return -1. Otherwise it returns 0, and exceptions
     * pass up to doInBackground.
     */
    protected int sync() {
        Switch switch_p = (Switch) findViewById(R.id.cs_switch_pr);
        Switch switch_q = (Switch) findViewById(R.id.cs_switch_q);
        Switch switch_r = (Switch) findViewById(R.id.cs_switch_r);
        Spinner s_alarm = (Spinner) findViewById(R.id.cs_alert);
        Spinner s_calendar  = (Spinner) findViewById(R.id.cs_calendar);

        // Example: alert position 3 gives 30 minutes. Position 0 gives 0, which also writes
        // HAS_ALARM as 0 and makes update_reminder delete the event's reminders.
        int min = getAlarmMinutes(s_alarm.getSelectedItemPosition());
        android_calendar_id = get_calendar_id((String) s_calendar.getSelectedItem());

        Context context = getApplicationContext();
        ContentResolver cr = getContentResolver();

        if(android_calendar_id == -1) return 1;

        F1DB f1db = F1DB.getInstance(getApplicationContext());
        ArrayList<CalendarEntry> entries = f1db.getCalendarDS();
        String uid;
        StringBuilder sb = new StringBuilder();

        Formatter f = new Formatter(sb, Locale.US);
        for(int i=0; i < entries.size(); i++) {
            CalendarEntry entry = entries.get(i);
            TimeTableEntry tt = f1db.getTimeTable(entry);

            String eventName = Utils.getEventName(entry);
            long id;


            if(switch_p.isChecked()) {
                String p1 = getEventTitle(entry, Utils.EVENT_P1);
                // The uid joins the entry's calendar_id and the session constant with an
                // underscore, giving each session of each entry its own key across repeated syncs.
                uid = String.format("%d_%d",entry.calendar_id, Utils.EVENT_P1);
                // Utils.getEventID returns -1 when no matching event exists. In that case the
                // event is inserted, and the new row ID from add_event is used for the reminder.
                id = Utils.getEventID(context, android_calendar_id, uid, p1, eventName);
                if (-1 == id) {
                    // Insert new event if none was found
                    id = add_event(cr, android_calendar_id, uid, tt.p1_b, tt.p1_e, p1, eventName, min > 0);
                } else {
                    update_event(cr, id, android_calendar_id, uid, tt.p1_b, tt.p1_e, p1, eventName, min > 0);
                }
                // The reminder is written after the event, because update_reminder needs the
                // event's ID and does nothing for -1.
                update_reminder(cr, id, min);

                String p2 = getEventTitle(entry, Utils.EVENT_P2);
                uid = String.format("%d_%d",entry.calendar_id, Utils.EVENT_P2);
                id = Utils.getEventID(context, android_calendar_id, uid, p2, eventName);
                if (-1 == id) {
                    id = add_event(cr, android_calendar_id, uid, tt.p2_b, tt.p2_e, p2, eventName, min > 0);
                } else {
                    update_event(cr, id, android_calendar_id, uid, tt.p2_b, tt.p2_e, p2, eventName, min > 0);
                }
                update_reminder(cr, id, min);


                String p3 = getEventTitle(entry, Utils.EVENT_P3);
                uid = String.format("%d_%d",entry.calendar_id, Utils.EVENT_P3);
                id = Utils.getEventID(context, android_calendar_id, uid, p3, eventName);
                if(-1 == id) {
                    id = add_event(cr, android_calendar_id, uid, tt.p3_b, tt.p3_e, p3, eventName, min > 0);
                } else {
                    update_event(cr, id, android_calendar_id, uid, tt.p3_b,tt.p3_e, p3, eventName, min > 0);
                }

                update_reminder(cr, id, min);

            }  else { // remove practice

                // With practice sync off, the found event's reminders are deleted first. Then
                // remove_all_events deletes every non-deleted event in the calendar with the same
                // title and description, whatever its uid.
                String p1 = getEventTitle(entry, Utils.EVENT_P1);
                uid = String.format("%d_%d",entry.calendar_id, Utils.EVENT_P1);
                id = Utils.getEventID(context, android_calendar_id, uid, p1, eventName);
                update_reminder(cr, id, 0);
                remove_all_events(cr, android_calendar_id, p1, eventName);

                String p2 = getEventTitle(entry, Utils.EVENT_P2);
                uid = String.format("%d_%d",entry.calendar_id, Utils.EVENT_P2);
                id = Utils.getEventID(context, android_calendar_id, uid, p2, eventName);
                update_reminder(cr, id, 0);
                remove_all_events(cr, android_calendar_id, p2, eventName);


                String p3 = getEventTitle(entry, Utils.EVENT_P3);
                uid = String.format("%d_%d",entry.calendar_id, Utils.EVENT_P3);
                id = Utils.getEventID(context, android_calendar_id, uid, p3, eventName);
                update_reminder(cr, id, 0);
                remove_all_events(cr, android_calendar_id, p3, eventName);
            }

            // Qualifying and race look up the ID before the switch is checked, so the off branch
            // can also clear the reminders of the event that was found.
            String q = getEventTitle(entry, Utils.EVENT_Q);
            uid = String.format("%d_%d",entry.calendar_id, Utils.EVENT_Q);
            id = Utils.getEventID(context, android_calendar_id, uid, q, eventName);
            if(switch_q.isChecked()) {
                // The qualifying event lasts one hour: 60*1000*60 = 3,600,000 ms after tt.q.
                Date etc = new Date(tt.q.getTime() + (60*1000*60) );
                if (-1 == id) {
                    id = add_event(cr, android_calendar_id, uid, tt.q,
                            etc, q,
                            Utils.getEventName(entry), min > 0);
                } else {
                    update_event(cr, id, android_calendar_id, uid, tt.q, etc,
                            q, Utils.getEventName(entry), min > 0);
                }
                update_reminder(cr, id, min);
            } else {
                remove_all_events(cr, android_calendar_id, q, eventName);
                update_reminder(cr, id, 0);
            }

            String r = getEventTitle(entry, Utils.EVENT_R);
            uid = String.format("%d_%d",entry.calendar_id, Utils.EVENT_R);
            id = Utils.getEventID(context, android_calendar_id, uid, r, eventName);
            if(switch_r.isChecked()) {
                // The race event starts at entry.date, not at a timetable time, and lasts two
                // hours: 60*1000*120 = 7,200,000 ms.
                Date etc = new Date(entry.date.getTime() + (60*1000*120) );
                if (-1 == id) {
                    id = add_event(cr, android_calendar_id, uid, entry.date,
                            etc, r, Utils.getEventName(entry), min > 0);
                } else {
                    update_event(cr, id, android_calendar_id, uid, entry.date,
                            etc, r, Utils.getEventName(entry), min > 0);
                }
                update_reminder(cr, id, min);

            } else {
                remove_all_events(cr, android_calendar_id, r, eventName);
                update_reminder(cr, id, 0);

            }
        }

        return 0;
    }

    /**
     * Inserts an event with start and end times in epoch milliseconds, title, description, uid,
     * the device's default time zone and the target calendar. It returns the new row ID, parsed
     * from the last path segment of the URI that the provider returns.
     */
    private long add_event(ContentResolver cr, int cal_id, String uid, Date b, Date e,
                           String title, String description, boolean alarm) {
        ContentValues cv = new ContentValues();
        cv.put(CalendarContract.Events.DTSTART, b.getTime());
        cv.put(CalendarContract.Events.DTEND, e.getTime());
        cv.put(CalendarContract.Events.TITLE, title);
        cv.put(CalendarContract.Events.DESCRIPTION, description);
        cv.put(CalendarContract.Events.UID_2445, uid);
        cv.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

        cv.put(CalendarContract.Events.CALENDAR_ID, cal_id);
        // HAS_ALARM follows whether the alert minutes are above 0; the reminder rows themselves
        // are written separately by update_reminder.
        if(alarm) {
            cv.put(CalendarContract.Events.HAS_ALARM,1);
        } else {
            cv.put(CalendarContract.Events.HAS_ALARM,0);
        }

        Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, cv);
        return Long.parseLong(uri.getLastPathSegment());
    }

    /**
     * Writes the same columns as add_event, limited to the row whose ID and calendar both match,
     * so an ID from another calendar changes no rows.
     */
    private void update_event(ContentResolver cr, long id, int cal_id, String uid, Date b, Date e,
                              String title, String description, boolean alarm) {
        ContentValues cv = new ContentValues();
        cv.put(CalendarContract.Events.DTSTART, b.getTime());
        cv.put(CalendarContract.Events.DTEND, e.getTime());
        cv.put(CalendarContract.Events.TITLE, title);
        cv.put(CalendarContract.Events.DESCRIPTION, description);
        cv.put(CalendarContract.Events.UID_2445, uid);
        cv.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

        cv.put(CalendarContract.Events.CALENDAR_ID, cal_id);
        if(alarm) {
            cv.put(CalendarContract.Events.HAS_ALARM,1);
        } else {
            cv.put(CalendarContract.Events.HAS_ALARM,0);
        }

        Uri updateUri = Uri.parse(Utils.calendarUriString);
        cr.update(updateUri, cv, CalendarContract.Events._ID + " = ? and " + CalendarContract.Events.CALENDAR_ID + " = ?",
                new String[]{Long.toString(id), Integer.toString(cal_id)});
    }

    /**
     * Deletes, one at a time through remove_event, every event not yet marked deleted whose
     * calendar, title and description all match. The uid is not checked, and the query returns
     * only the _id column.
     */
    private void remove_all_events(ContentResolver cr, int cal_id, String title, String description) {
        Cursor cur;
        Uri CalEvent = Uri.parse(Utils.calendarUriString);

        cur = cr.query(CalEvent, new String[]{"_id"}, CalendarContract.Events.CALENDAR_ID + " = ? and " +
                CalendarContract.Events.TITLE + " = ? and " +
                CalendarContract.Events.DESCRIPTION + " = ? and " +
                CalendarContract.Events.DELETED + " = 0",
                new String[]{Integer.toString(cal_id), title, description}, null);

        while (cur.moveToNext()) {
            remove_event(cr, cal_id, cur.getLong(0));
        }
        cur.close();
    }

    private void remove_event(ContentResolver cr, int cal_id, long id) {
        // An ID of -1 means no event was found, so nothing is deleted.
        if(-1 == id) return;
        int ret = 0;
        Uri CalEvent = Uri.parse(Utils.calendarUriString);

        ret = cr.delete(CalEvent, CalendarContract.Events.CALENDAR_ID + " = ? and " +
                CalendarContract.Events._ID + " = ?",
                new String[]{Integer.toString(cal_id), Long.toString(id)});

        Log.d("CalendarSyncActivity", "remove event with ID = " + id + ", result: " + ret);
    }


    /**
     * Sets the alert reminder for an event. With 0 minutes it deletes all of the event's
     * reminders. Otherwise it updates every existing reminder of the event to the new minutes and
     * METHOD_ALERT, or inserts one when there is none. An ID of -1 is ignored.
     */
    private void update_reminder(ContentResolver cr, long id, int minutes) {
        Cursor c;

        ContentValues cv = new ContentValues();

        if(-1 == id) return;

        if(minutes == 0) {
            cr.delete(CalendarContract.Reminders.CONTENT_URI,
                    CalendarContract.Reminders.EVENT_ID + " = ?",
                    new String[]{Long.toString(id)});
            return;
        }

        // Only whether a reminder exists matters here, so the query asks for the EVENT_ID column
        // alone.
        c = cr.query(CalendarContract.Reminders.CONTENT_URI,
                new String[]{CalendarContract.Reminders.EVENT_ID},
                CalendarContract.Reminders.EVENT_ID + " = ?",
                new String[]{Long.toString(id)}, null);

        cv.put(CalendarContract.Reminders.EVENT_ID, id);
        cv.put(CalendarContract.Reminders.MINUTES, minutes);
        cv.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
        if(c.moveToFirst()) {
            cr.update(CalendarContract.Reminders.CONTENT_URI, cv,
                    CalendarContract.Reminders.EVENT_ID + " = ?",
                    new String[] {Long.toString(id)});
        } else
            cr.insert(CalendarContract.Reminders.CONTENT_URI, cv);
        c.close();
    }

    private String getEventTitle(CalendarEntry e, int ses) {
        return Utils.getEventTitle(getResources(), e, ses);
    }

    private String[] loadAndroidCalendars() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CALENDAR)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_CALENDAR}, 27);
            return null;
        } else {
            return doLoadCalendars();
        }
    }

    /**
     * Queries every calendar the provider lists and returns their display names in cursor order,
     * rebuilding android_calendars as it goes. It returns null when the cursor is empty, which
     * leaves the map empty.
     */
    private String[] doLoadCalendars() {
        Uri calendars = Uri.parse("content://com.android.calendar/calendars");
        String[] columns = new String[] {
                CalendarContract.Calendars._ID,
                CalendarContract.Calendars.ACCOUNT_NAME,
                CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                CalendarContract.Calendars.ACCOUNT_TYPE
        };
        ContentResolver resolver = getApplicationContext().getContentResolver();

        Cursor m_cursor = resolver.query(calendars, columns, null, null, null);
        android_calendars = new HashMap<String, Integer>();
        if (m_cursor.moveToFirst()) {

            String CNames[] = new String[m_cursor.getCount()];
            int id[] = new int[m_cursor.getCount()];
            for (int i = 0; i < CNames.length; i++) {
                id[i] = m_cursor.getInt(0);
                // Column 0 is _ID and column 2 is CALENDAR_DISPLAY_NAME, following the order of
                // the columns array. The account columns are queried but not read.
                CNames[i] = m_cursor.getString(2);
                android_calendars.put(CNames[i],id[i]);
                m_cursor.moveToNext();
            }
            m_cursor.close();
            return CNames;

        }
        m_cursor.close();
        return null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch(requestCode) {
            // READ_CALENDAR was requested
            case 27:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    String[] android_calendars = doLoadCalendars();

                    Spinner s_calendar = (Spinner) findViewById(R.id.cs_calendar);
                    if(android_calendars != null) {
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                                android.R.layout.simple_spinner_item, android_calendars);
                        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                        s_calendar.setAdapter(adapter);
                    }
                }
                break;
            // WRITE_CALENDAR was requested
            case 28:
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    doSync();
                }
                break;
        }
    }

    /**
     * Resolves a display name to its provider ID by scanning the map keys. A null name gives -1,
     * which makes sync fail, and a name not in the map gives CALENDAR_ID.
     */
    private int get_calendar_id(String cal_name) {
        if(cal_name == null) return -1;
        for(String key: android_calendars.keySet()) {
            if(key.equals(cal_name)) {
                return android_calendars.get(key);
            }
        }
        return CALENDAR_ID;
    }

    /**
     * Maps the alert spinner position to reminder minutes. Positions 1 to 6 give 5, 15, 30, 60,
     * 120 and 1440 (24*60), while 0 and any other position give 0, meaning no reminder.
     */
    private static int getAlarmMinutes(int spinner_idx) {
        switch(spinner_idx) {
            case 1:
                return 5;
            case 2:
                return 15;
            case 3:
                return 30;
            case 4:
                return 60;
            case 5:
                return 120;
            case 6:
                return 24*60;
            case 0:
            default:
                return 0;
        }
    }

    @Override
    public void dataUpdated() {
        // dummy
    }
}
