/*
 * Reads and writes the app's season data, kept in SQLite files in the context's files directory:
 * one main database, a news database, one file per practice session and one live file per event.
 * When the main or news file cannot be opened, a bundled raw resource is copied into place and the
 * open is retried. Calendar, driver and team standings and news are cached in static lists that
 * the getters return. Most other queries fill lists the caller passes in, or return new entry
 * objects. getInstance must run first, because every path comes from its context. The season year
 * that scopes most queries is read lazily from the options table.
 */
package com.selmera;

import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.util.SparseArray;

import com.selmera.db.CalendarEntry;
import com.selmera.db.CircuitEntry;
import com.selmera.db.DriverEntry;
import com.selmera.db.EventEntry;
import com.selmera.db.LiveDataEntry;
import com.selmera.db.LiveDriverEntry;
import com.selmera.db.LiveHeaderEntry;
import com.selmera.db.MenuItem;
import com.selmera.db.PrevRaceEntry;
import com.selmera.db.ResultEntry;
import com.selmera.db.TeamEntry;
import com.selmera.db.TeamSeasonEntry;
import com.selmera.db.TimeTableEntry;
import com.selmera.rss.Article;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.joda.time.DateTime;
import org.joda.time.Minutes;

/**
 * Only one instance ever exists, so its instance fields (news timestamp, loaded flags) behave like
 * the static caches. Nearly every query method opens its own database handle and closes it in a
 * finally block, so no connection stays open between calls.
 */
public class F1DB {
	/**
	 * Eager singleton. Static initialisers run in textual order, so this constructor runs before
	 * the static fields below it are assigned. trustManagers and hostnameVerifier keep the values
	 * it sets only because they have no initialiser. Adding "= null" to either would wipe them.
	 */
	private static F1DB inst = new F1DB();
	/**
	 * Replaced on every getInstance call, so the most recent caller's context supplies getFilesDir
	 * for all paths. It stays null until the first getInstance call, and any path-building method
	 * fails before then.
	 */
	private static Context ctx = null;
	/**
	 * Zero means the season year has not been read yet. loadCalendarDS always refreshes it.
	 * getNextEvent, getLastEvent, loadDriverResults and loadPrevRaces read it only while it is
	 * still zero. Other queries use it as is. For a year of 2020, the LIKE pattern built from it
	 * is "2020%".
	 */
	private static int YEAR = 0;
	
	/**
	 * The main database's file name, and the name a downloaded copy is written to.
	 * checkDatabaseAfterDownload copies the second file over the first only after checking it.
	 */
	static final public String DB_NAME = "s1.png";
	static final public String DB_NAME_TMP = "s2.png";
	/**
	 * File name of the news database, opened by getNewsDatabase and created from the bundled news
	 * resource when missing.
	 */
	static final public String NEWS_DB_NAME = "news.rsd";
	static final public String NEWS_DB_TEMPLATE = "news_rsd_template";
	/**
	 * Values passed as getNewsDatabase's readOnly argument, so call sites read as READONLY and
	 * READWRITE rather than as bare booleans.
	 */
	static final private boolean READONLY = true;
	static final private boolean READWRITE = false;
	
	static private TrustManager[] trustManagers;
	static private HostnameVerifier hostnameVerifier;
	static private boolean trustManagerCreated = false;
	
	/**
	 * Prefix for the default news feed URLs chosen in loadCalendarDS and for the database URL
	 * below.
	 */
	public static final String BASE_URL = "https://www.race-calendar.example/APP_ID";
	static final public String BASE_URL_DB = BASE_URL + "/db/2020/f12020.db";

	/**
	 * Minutes used by shouldUpdateNews. A refresh is suppressed while at most this many whole
	 * minutes have passed since lastNewsUpdate.
	 */
	private static int NEWS_UPDATE_INTERVAL = 5;
	/**
	 * Static caches filled by the load methods. They start as null, so each getter returns null
	 * until its loader has run.
	 */
	private static ArrayList<CalendarEntry> calendarDS = null;
	private static ArrayList<ResultEntry> driverResultsDS = null;
	private static ArrayList<ResultEntry> teamResultsDS = null;
	private static List<Article> newsDS = null;
	/**
	 * Both are set by loadCalendarDS from the options table, with built-in defaults.
	 * getNewsDateFormat can also fill the format on its own.
	 */
	private static String newsDateFormat = null;
	private static String newsURL = null;
	/**
	 * Null until setLastNewsUpdate is called. While it is null, shouldUpdateNews always answers
	 * true.
	 */
	private DateTime lastNewsUpdate = null;
	/**
	 * Each flag lets its loader skip work when not forced. checkDatabaseAfterDownload clears both
	 * after replacing the main file, so the next call reloads.
	 */
	private boolean calendarLoaded = false;
	private boolean resultsLoaded = false;
	
	/**
	 * Runs once, during class initialisation. It builds the single trust manager and captures the
	 * hostname verifier that addTrustedManager installs on each connection.
	 */
	private F1DB() {
		// A single custom X509TrustManager. It decides server trust by its own chain walk rather
		// than by the platform trust store.
		trustManagers = new TrustManager[] {new X509TrustManager() {
			@Override
			public java.security.cert.X509Certificate[] getAcceptedIssuers() {
				// An empty array, so no issuer list is advertised through this manager.
				return new X509Certificate[0];
			}

			@Override
			public void checkServerTrusted(X509Certificate[] certs, String authType) throws CertificateException {
				// The expected value is the string returned by getS2. It is compared with each
				// certificate's lowercase hex SHA-256 digest, ignoring case.
				String fingerPrint = getS2();
				// Each certificate up to the pinned one must be valid and signed by the next, so the
				// pinned certificate vouches for the server's own.
				for (int i = 0; i < certs.length; i++) {
					try {
						// Throws when the certificate lies outside its validity period. The catch
						// below then ends the walk.
						certs[i].checkValidity();
						if (i > 0)
							certs[i - 1].verify(certs[i].getPublicKey());
						String thumb = getSHA256(certs[i]);
						if (thumb.equalsIgnoreCase(fingerPrint))
							return;
					} catch (Exception e) {
						// Any exception (expired certificate, bad signature, hashing failure)
						// stops the walk rather than skipping that certificate, so later
						// certificates are never tried.
						break;
					}
				}
				// Reached when no certificate matched before the walk stopped, which includes an
				// empty chain. The handshake then fails with this exception.
				throw new CertificateException("No trusted cert found!");				
			}

			@Override
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws java.security.cert.CertificateException {
		    }
		}};
		
		// Stores the default verifier current at construction. A later change to the default does
		// not affect connections set up by addTrustedManager.
		hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
	}
	
	/**
	 * Always returns the same instance. The context is stored statically, so it should outlive the
	 * work done through this object.
	 */
	static public F1DB getInstance(Context context) {
		ctx = context;
		return inst;
	}
	
	/**
	 * These getters return the cached list objects themselves. Reloads clear and refill the same
	 * list, so a caller holding a reference sees new contents after a reload.
	 */
	public ArrayList<CalendarEntry> getCalendarDS() {
		return calendarDS;
	}
	
	public ArrayList<ResultEntry> getDriverResDS() {
		return driverResultsDS;
	}
	
	public ArrayList<ResultEntry> getTeamResDS() {
		return teamResultsDS;
	}
	
	/**
	 * storeNews replaces newsDS with a new list instead of refilling it. A reference obtained
	 * before storeNews keeps showing the old articles.
	 */
	public List<Article> getNewsDS() {
		return newsDS;
	}
	/**
	 * True when the practice file named by the event for this session exists in the files
	 * directory. loadEventData opens that file without any fallback.
	 */
	public boolean practiceDBexists(CalendarEntry event, int practId) {
		File file = new File(getPracticeDBFullName(event.getPracticeDBname(practId)));
		return file.exists();
	}
	
	/**
	 * Joins the files directory, the platform separator and the given name. For "p1.db" it yields
	 * "<filesDir>/p1.db".
	 */
	public String getPracticeDBFullName(String dbName) {
		File f = ctx.getFilesDir();
		return new StringBuffer().append(f.getAbsolutePath()).append(File.separator).append(dbName).toString();
	}
	
	/**
	 * Returns null when the file cannot be opened, cannot be copied from the bundled resource, or
	 * still fails to open after the copy. The caller owns the returned handle and must close it.
	 */
	public SQLiteDatabase getNewsDatabase(boolean readOnly) {
		File f = ctx.getFilesDir();
		String path = new StringBuffer().append(f.getAbsolutePath()).append(File.separator).append(NEWS_DB_NAME).toString();
		SQLiteDatabase db = null;
		try {
			if (readOnly)
				db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
			else
				db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteCantOpenDatabaseException e) {
			try {
				// Only a SQLiteCantOpenDatabaseException leads here. Utils.copyRawFile receives
				// the R.raw.news resource and the target path, and the open is retried once.
				Utils.copyRawFile(ctx, R.raw.news, path);
				if (readOnly)
					db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
				else
					db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return db;
	}
	
	/**
	 * Replaces the main database with the downloaded file only if that file opens and its options
	 * table has a 'year' row. Otherwise, or on any exception, the main file is left as it was and
	 * the error is only printed.
	 */
	public void checkDatabaseAfterDownload() {
		File f = ctx.getFilesDir();
		String tmpPath = new StringBuffer().append(f.getAbsolutePath()).append(File.separator).append(DB_NAME_TMP).toString();
		SQLiteDatabase db = null;
		try {
			// 1st check if new data has a valid year value
			db = SQLiteDatabase.openDatabase(tmpPath, null, SQLiteDatabase.OPEN_READWRITE);
			Cursor c = db.rawQuery("select value from options where option = 'year'", null);
			// Only the presence of a row counts here. The year value itself is not checked.
			boolean ok = c.moveToFirst();
			c.close();
			// The handle on the downloaded file is closed before the copy, so the file is not held
			// open while it is read.
			db.close();
			// if s2.png contains data then copy it to s1.png
			if (ok) {
				String path = new StringBuffer().append(f.getAbsolutePath()).append(File.separator).append(DB_NAME).toString();
				Utils.copyRawFile(ctx, tmpPath, path);
				// just to ensure that this data is reloaded
				calendarLoaded = false;
				resultsLoaded = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * Every call opens a new handle that the caller must close. If the file is missing or cannot
	 * be opened, the bundled R.raw.f1 resource is copied to the path and the open is retried once.
	 * If that also fails, null is returned.
	 */
	public SQLiteDatabase getDatabase() {
		File f = ctx.getFilesDir();
		String path = new StringBuffer().append(f.getAbsolutePath()).append(File.separator).append(DB_NAME).toString();
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteCantOpenDatabaseException e) {
			try {
				Utils.copyRawFile(ctx, R.raw.f1, path);
				db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		return db;
	}
	
	/**
	 * No fallback copy here. A missing live file yields null. The live query methods then hit a
	 * NullPointerException on rawQuery, which their RuntimeException handlers catch, log and turn
	 * into an empty result.
	 */
	public SQLiteDatabase getLiveDatabase(int eventId) {
		final File f = ctx.getFilesDir();
		final String path = new StringBuffer().append(f.getAbsolutePath())
											  .append(File.separator)
											  .append(getLiveDbName(eventId))
											  .toString();
		SQLiteDatabase db = null;
		try {
			db = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
		} catch (SQLiteCantOpenDatabaseException e) {
		}
		return db;
	}
	
	/**
	 * Leaves YEAR unchanged when the options table has no 'year' row. Later LIKE filters would
	 * then use "0%".
	 */
	private static void initYear(SQLiteDatabase db) {
		Cursor c = db.rawQuery("select value from options where option = 'year'", null);
		if (c.moveToFirst())
			YEAR = c.getInt(0);
		c.close();
	}
	
	/**
	 * Must run before the connection is opened, because the socket factory is fixed at connect
	 * time. Any failure is only printed, and the connection keeps the factory it already had.
	 * trustManagers is never null here, because the eager singleton builds it when the class
	 * loads.
	 */
	static public void addTrustedManager(HttpsURLConnection urlConnection) {
		try {
			SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
			// Null key managers mean no client certificate is offered. The custom trust manager
			// replaces default trust for sockets made by this context.
			sslContext.init(null, trustManagers, new SecureRandom() );
			urlConnection.setSSLSocketFactory(sslContext.getSocketFactory());
			urlConnection.setHostnameVerifier(hostnameVerifier);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Hex SHA-1 over the certificate's DER encoding: 20 bytes, so 40 lowercase hex characters.
	 * checkServerTrusted uses the SHA-256 variant below instead.
	 */
	public static String getThumbPrint(X509Certificate cert) throws NoSuchAlgorithmException, CertificateEncodingException {
	    MessageDigest md = MessageDigest.getInstance("SHA-1");
	    byte[] digest = md.digest(cert.getEncoded());
	    return hexify(digest);
	}
	
	/**
	 * Hex SHA-256 over the DER encoding: 32 bytes, so 64 lowercase hex characters, compared by
	 * checkServerTrusted.
	 */
	public static String getSHA256(X509Certificate cert) throws NoSuchAlgorithmException, CertificateEncodingException {
	    MessageDigest md = MessageDigest.getInstance("SHA-256");
	    byte[] digest = md.digest(cert.getEncoded());
	    return hexify(digest);
	}

	/**
	 * Each byte becomes two lowercase hex digits. For a negative byte, Formatter adds 256 before
	 * formatting, so the bytes {10, -1} give "0aff". The buffer is sized to the exact output
	 * length.
	 */
	public static String hexify (final byte[] bytes) {
        final StringBuffer stringBuffer = new StringBuffer (bytes.length * 2);

        for (int i = 0; i < bytes.length; ++i)
            stringBuffer.append (String.format ("%02x", bytes[i]));

        return stringBuffer.toString ();
    }
	
	/**
	 * Returns 0 when the options table has no 'timestamp' row.
	 */
	public long getDBTimestamp() {
		long timestamp = 0;
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = getDatabase();
			c = db.rawQuery("select value from options where option = 'timestamp'", null);
			if (c.moveToFirst())
				timestamp = c.getLong(0);
		} finally {
			if (c != null) 
				c.close();
			if (db != null)
				db.close();
		}
		return timestamp;
	}
	
	/**
	 * Returns 0 when there is no 'ical_version' option.
	 */
	public int getCalendarVersion() {
		int res = 0;
		Cursor c = null;
		SQLiteDatabase db = null;
		try {
			db = getDatabase();
			c = db.rawQuery("select value from options where option = 'ical_version'", null);
			if (c.moveToFirst())
				res = c.getInt(0);
		} finally {
			if (c != null) 
				c.close();
			if (db != null)
				db.close();
		}
		return res;
	}
	
	/**
	 * Skipped only when not forced and a loaded list exists. The finally block sets calendarLoaded
	 * even after a failure, so a failed load is retried only when forced or after
	 * checkDatabaseAfterDownload clears the flag.
	 */
	public void loadCalendarDS(boolean forceUpdate) {
		if (!forceUpdate && calendarDS != null && calendarLoaded)
			return;
		SQLiteDatabase db = null;
		try {
			db = getDatabase();

			// Called unconditionally here, unlike elsewhere, so each calendar load refreshes YEAR
			// from the current main database.
			initYear(db);
			
			// The LIKE prefix keeps only events whose date text starts with the season year.
			// Sorting uses SQLite's date() of the first ten characters, so the list is
			// chronological and getLastEvent can scan it backwards.
			Cursor crs = db.rawQuery("select ca.id as _id,country,date,name,flag_image,ci.x,ci.y,ca.course_id from circuit c, calendar ca, circuit_info ci where ca.date like ? and c.id=ca.course_id and c.id=ci.id order by date(substr(ca.date,1,10))", new String[] {Integer.toString(YEAR)+"%"});
			// Refilled in place so that references handed out by getCalendarDS stay current.
			if (calendarDS != null)
				calendarDS.clear();
			else
				calendarDS = new ArrayList<CalendarEntry>();
			try {
				if (crs.moveToFirst()) {
					do {
						CalendarEntry cal = new CalendarEntry();
						cal.calendar_id = crs.getInt(crs.getColumnIndex("_id"));
						cal.place = crs.getString(crs.getColumnIndex("country"));
						cal.name = crs.getString(crs.getColumnIndex("name"));
						cal.date = Utils.convertToDate(crs.getString(crs.getColumnIndex("date")));
						cal.country_flag = crs.getString(crs.getColumnIndex("flag_image"));
						cal.latitude = crs.getDouble(crs.getColumnIndex("x"));
						cal.longitude = crs.getDouble(crs.getColumnIndex("y"));
						cal.circuit_id = crs.getInt(crs.getColumnIndex("course_id"));
						// The availability flags and practice file names are reset here and filled
						// by initEventDetails once the cursor is closed.
						cal.hasP1data = false;
						cal.hasP2data = false;
						cal.hasP3data = false;
						cal.hasQdata = false;
						cal.hasGdata = false;
						cal.hasRdata = false;
						cal.p1_db = null;
						cal.p2_db = null;
						cal.p3_db = null;
						calendarDS.add(cal);
					} while (crs.moveToNext());
				}
				crs.close();
				// Runs on the same open handle before the finally block closes it. Each event
				// costs several count queries.
				for (int i = 0; i < calendarDS.size(); i++)
					initEventDetails(db, calendarDS.get(i));
				String langKey;
				String urlKey;
				// A German default locale picks the de option keys and the German default feed
				// URL. Every other language uses the English ones.
				if (Locale.getDefault().getLanguage().equalsIgnoreCase("de")) {
					langKey = "newsformat_de";
					urlKey = "newsurl_lite_de";
					newsURL = BASE_URL + "/rss_lite_de_2020.xml";
				} else {
					langKey = "newsformat_en";
					urlKey = "newsurl_lite_en";
					newsURL = BASE_URL + "/rss_lite_en_2020.xml";
				}
				// Falls back to an RFC 822 style pattern when the options table has no format for
				// the language.
				crs = db.rawQuery("select value from options where option = ?", new String[] { langKey } );
				if (crs.moveToFirst())
					newsDateFormat = crs.getString(0);
				else
					newsDateFormat = "EEE, dd MMM yyyy HH:mm:ss zz";
				crs.close();
				// a news URL stored in the options overrides the default one
				crs = db.rawQuery("select value from options where option = ?", new String[] { urlKey } );
				if (crs.moveToFirst())
					newsURL = crs.getString(0);
				crs.close();
				
				// The options key is "v" followed by the app's version code, e.g. "v57" for
				// version code 57. A stored value of 1 turns race mode on. Any other value, or no
				// row, turns it off.
				PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
				String versionKey = "v" + Integer.toString(pInfo.versionCode);
				crs = db.rawQuery("select value from options where option = ?", new String[] { versionKey } );
				boolean raceMode = false;
				if (crs.moveToFirst())
					raceMode = (crs.getInt(0) == 1) ? true : false;
				Utils.setRaceMode(raceMode);
				crs.close();
			}
			catch (Exception e) { crs.close(); }
		} finally {
			if (db != null)
				db.close();
			calendarLoaded = true;
		}
	}

	/**
	 * Both loaders always run, since neither call is short-circuited. resultsLoaded becomes true
	 * only if both succeed, so if either fails the next unforced call loads both again.
	 */
	public void loadResultsDS(boolean forceUpdate) {
		if (!forceUpdate && resultsLoaded)
			return;
		boolean res1 = loadDriverResults(forceUpdate);
		boolean res2 = loadTeamResults(forceUpdate);
		resultsLoaded = res1 && res2;
	}
	
	/**
	 * Returns false on any exception. The cached list may then be cleared or only partly filled.
	 * Columns are read by position, so the select list order must match the reads below.
	 */
	private boolean loadDriverResults(boolean forceUpdate) {
		try {
			SQLiteDatabase db = getDatabase();

			// Only this loader initialises YEAR. loadTeamResults runs after it in loadResultsDS
			// and relies on the value set here.
			if (YEAR == 0)
				initYear(db);
			// get a cursor for the driver results
			Cursor crs = db.rawQuery("select distinct r.year,position,r.points,prev_pos,d.name,t.name,d.id as _id,di.flag,dt.start_number from " +
					"results_driver r, driver d, team t, driver_in_team dt, driver_info di where " +
					"r.year = ? and dt.year = ? and r.driver_id=d.id and dt.driver_id=d.id and d.id=di.id and t.id=dt.team_id " +
					"order by position", new String[] {Integer.toString(YEAR), Integer.toString(YEAR)});

			// update/create the dataset
			if (driverResultsDS != null)
				driverResultsDS.clear();
			else
				driverResultsDS = new ArrayList<ResultEntry>();
			try {
				if (crs.moveToFirst()) {
					do {
						ResultEntry res = new ResultEntry();
						res.year = crs.getInt(0);
						res.pos = crs.getInt(1);
						res.points = crs.getFloat(2);
						res.prev_pos = crs.getInt(3);
						res.driver = crs.getString(4);
						res.team = crs.getString(5);
						res.Id = crs.getInt(6);
						res.flag = crs.getString(7);
						res.start_number = crs.getInt(8);
						driverResultsDS.add(res);
					} while (crs.moveToNext());
				}
			} finally {
				crs.close();
				db.close();
			}
			return true;
		} catch (Exception e) { }
		return false;
	}

	/**
	 * Uses YEAR as it is. Within loadResultsDS, loadDriverResults has already set it if it was
	 * zero.
	 */
	private boolean loadTeamResults(boolean forceUpdate) {
		try {
			SQLiteDatabase db = getDatabase();
			Cursor crs = db.rawQuery("select r.year,position,points,prev_pos,t.name,t.id as _id,ti.country_flag from " +
					"results_team r, team t, team_info ti where " +
					"r.year = ? and r.team_id=t.id and t.id = ti.id " +
					"order by position", new String[] {Integer.toString(YEAR)});

			// update/create the dataset
			if (teamResultsDS != null)
				teamResultsDS.clear();
			else
				teamResultsDS = new ArrayList<ResultEntry>();
			try {
				if (crs.moveToFirst()) {
					do {
						ResultEntry res = new ResultEntry();
						res.year = crs.getInt(0);
						res.pos = crs.getInt(1);
						res.points = crs.getFloat(2);
						res.prev_pos = crs.getInt(3);
						res.team = crs.getString(4);
						res.driver = null;
						res.driver2 = null;
						res.Id = crs.getInt(5);
						res.flag = crs.getString(6);
						res.start_number = 0;
						teamResultsDS.add(res);
					} while (crs.moveToNext());
				}			
				crs.close();
				// get drivers names for current year
				for (ResultEntry res : teamResultsDS) {
					crs = db.rawQuery("select d.name from driver d, driver_in_team di where d.id=di.driver_id and di.team_id = ? and di.active = 1 and year = ?", new String[] {Integer.toString(res.Id), Integer.toString(YEAR)});
					if (crs.moveToFirst()) {
						do {
							if (res.driver == null)
								res.driver = crs.getString(0);
							else
								res.driver2 = crs.getString(0);
						} while (crs.moveToNext());
					}
					crs.close();
				}
			} finally {
				db.close();
			}
			return true;
		} catch (Exception e) { }
		return false;
	}
	
	/**
	 * Returns null when the event id has no calendar row. Session times are parsed with
	 * Utils.convertToDate, and hasQdata is true when at least one qualifying row exists.
	 */
	public TimeTableEntry getTimeTable(CalendarEntry event) {
		// get a cursor for the calendar table
		SQLiteDatabase db = getDatabase();
		TimeTableEntry tt = null;
		Cursor c = db.rawQuery("select t.p1_b,t.p1_e,t.p2_b,t.p2_e,t.p3_b,t.p3_e,t.q from calendar t where t.id = ?", new String[] {Integer.toString(event.calendar_id)});
		try {
			if (c.moveToFirst()) {
				tt = new TimeTableEntry();
				tt.p1_b = Utils.convertToDate(c.getString(0));
				tt.p1_e = Utils.convertToDate(c.getString(1));
				tt.p2_b = Utils.convertToDate(c.getString(2));
				tt.p2_e = Utils.convertToDate(c.getString(3));
				tt.p3_b = Utils.convertToDate(c.getString(4));
				tt.p3_e = Utils.convertToDate(c.getString(5));
				tt.q = Utils.convertToDate(c.getString(6));
			}
			c.close();
			if (tt != null) {
				c = db.rawQuery("select count(*) from qualifying where calendar_id = ?", new String[] {Integer.toString(event.calendar_id)});
				if (c.moveToFirst())
					tt.hasQdata = c.getInt(0) > 0;
				c.close();
			}
		} finally {
			db.close();
		}
		return tt;
	}

	/**
	 * EVENT_QUALIFYING, EVENT_GRID and EVENT_RACE read from the main database. The grid query
	 * returns an empty time. Any other id opens that session's practice database, which throws if
	 * the file is missing, so callers can check practiceDBexists first.
	 */
	public ArrayList<EventEntry> loadEventData(CalendarEntry event, int eventId) {
		ArrayList<EventEntry> eventDS = new ArrayList<EventEntry>();
		SQLiteDatabase db = null;
		Cursor c;
		try {
			if (EventActivity.EVENT_QUALIFYING == eventId || EventActivity.EVENT_RACE == eventId || EventActivity.EVENT_GRID == eventId) {
				db = getDatabase();
				if (EventActivity.EVENT_QUALIFYING == eventId)
					c = db.rawQuery("select d.name,t.name,q.position,q.driver_id,q.time from " +
						        "qualifying q,driver d, team t, driver_in_team dt where " +
								"q.calendar_id = ? and q.driver_id=d.id and dt.driver_id=d.id and t.id=dt.team_id and dt.year = ? " +
								"order by q.position", new String[] { Integer.toString(event.calendar_id), Integer.toString(event.getYear()) });
				
				else if (EventActivity.EVENT_GRID == eventId)
					c = db.rawQuery("select d.name,t.name,g.position,g.driver_id,'' from " +
							"grid g, driver d, team t, driver_in_team dt where " +
							"g.calendar_id = ? and g.driver_id=d.id and dt.driver_id=d.id and t.id=dt.team_id and dt.year = ? " +
							"order by g.position", new String[] { Integer.toString(event.calendar_id), Integer.toString(event.getYear()) });
				else
					c = db.rawQuery("select d.name,t.name,q.position,q.driver_id,q.time from " +
				                        "race q,driver d, team t, driver_in_team dt where " +
				                        "q.calendar_id = ? and q.driver_id=d.id and dt.driver_id=d.id and t.id=dt.team_id and dt.year = ? " +
				                        "order by q.position", new String[] { Integer.toString(event.calendar_id), Integer.toString(event.getYear()) });
				try {
					if (c.moveToFirst()) {
						do {
							EventEntry event1 = new EventEntry();
							event1.calendar_id = event.calendar_id;
							event1.driver = c.getString(0);
							event1.team = c.getString(1);
							event1.position = c.getInt(2);
							event1.driver_id = c.getInt(3);
							event1.time = c.getString(4);
							// The main-database sessions have no gap value, so gap is set to an
							// empty string rather than left unset.
							event1.gap = "";
							eventDS.add(event1);
						} while (c.moveToNext());
					}
				} finally {
					c.close();
				}
			} else {
				db = SQLiteDatabase.openDatabase(getPracticeDBFullName(event.getPracticeDBname(eventId)), null, SQLiteDatabase.OPEN_READWRITE);
	 			// rawQuery compiles the statement at once, so a practice file without a gap column
	 			// throws SQLiteException here and the four-column query is used instead.
	 			boolean withGapColumn = true;
				try {
					c = db.rawQuery("select pos,driver,team,time,gap from practice", null);
				} catch (SQLiteException ex) { // old db version without 'gap' column
					c = db.rawQuery("select pos,driver,team,time from practice", null);
					withGapColumn = false;
				}
				try {
					if (c.moveToFirst()) {
						do {
							EventEntry event1 = new EventEntry();
							event1.driver_id = 0;
							event1.calendar_id = event.calendar_id;
							event1.position = c.getInt(0);
							event1.driver = c.getString(1);
							event1.team = c.getString(2);
							event1.time = c.getString(3);
							if (withGapColumn) // gap data is in the db
								event1.gap = c.getString(4);
							else
								event1.gap = "";
							eventDS.add(event1);
						} while (c.moveToNext());
					}
				} finally {
					c.close();
				}
			}
		} finally {
			if (db != null)
				db.close();
		}
		return eventDS;
	}

	/**
	 * Builds the entries in a fixed order, so a menu position maps to the same screen each time.
	 * The news icon is reused for the rules entry.
	 */
	public ArrayList<MenuItem> getMainMenuItems(Resources resources) {
		ArrayList<MenuItem> menuItems = new ArrayList<MenuItem>();
		
		menuItems.add(new MenuItem("globe.png", resources.getString(R.string.home)));
		menuItems.add(new MenuItem("calendar.png", resources.getString(R.string.calendar)));
		menuItems.add(new MenuItem("trophy.png", resources.getString(R.string.standings)));
		menuItems.add(new MenuItem("news.png", resources.getString(R.string.news)));
		menuItems.add(new MenuItem("helmet.png", resources.getString(R.string.drivers)));
		menuItems.add(new MenuItem("team.png", resources.getString(R.string.teams)));
		menuItems.add(new MenuItem("circuit.png", resources.getString(R.string.circuits)));
		menuItems.add(new MenuItem("news.png", resources.getString(R.string.rules)));

		return menuItems;
	}
	
	/**
	 * First searches the cached calendar in date order for the earliest event without race results
	 * whose interval from date, as reported by Utils.timeIntervalSinceDate, is below 14400 (4 *
	 * 3600). A cache miss falls back to a query over every season.
	 */
	public CalendarEntry getNextEvent(Date date) {
		CalendarEntry res = null;
		if (calendarDS == null)
			loadCalendarDS(true);
		
		// Loads the calendar when it has never been created, so this method can run before
		// loadCalendarDS.
		for (int i = 0; i < calendarDS.size(); i++) {
			CalendarEntry e = calendarDS.get(i);
			if (!e.hasRdata && Utils.timeIntervalSinceDate(e.date, date) < 4 * 3600) {
				res = e;
				break;
			}
		}
		if (res == null) {
			// The fallback keeps the row with the largest interval still below 7200. Rows come
			// newest first and the comparison is strict, so among equal intervals the newest row
			// wins. For example, with intervals 9000, 3000 and -500, 9000 is rejected, 3000 is
			// taken, and -500 is not greater than 3000, so the result has interval 3000.
			int minDiff = Integer.MIN_VALUE + 1;
			// couldn't find next event - reload database and check again
			SQLiteDatabase db = getDatabase();
			if (YEAR == 0)
				initYear(db);
			Cursor c = db.rawQuery("select ca.id as _id,country,date,name,flag_image,ci.x,ci.y,ca.course_id from circuit c, calendar ca, circuit_info ci where c.id=ca.course_id and c.id=ci.id order by date(substr(ca.date,1,10)) desc", null);
			try {
				if (c.moveToFirst()) {
					do {
						int diff = Utils.timeIntervalSinceDate(Utils.convertToDate(c.getString(c.getColumnIndex("date"))), date);
						if (7200 > diff && diff > minDiff) {
							res = new CalendarEntry();
							res.calendar_id = c.getInt(c.getColumnIndex("_id"));
							res.place = c.getString(c.getColumnIndex("country"));
							res.name = c.getString(c.getColumnIndex("name"));
							res.date = Utils.convertToDate(c.getString(c.getColumnIndex("date")));
							res.country_flag = c.getString(c.getColumnIndex("flag_image"));
							res.latitude = c.getDouble(c.getColumnIndex("x"));
							res.longitude = c.getDouble(c.getColumnIndex("y"));
							res.circuit_id = c.getInt(c.getColumnIndex("course_id"));
							res.hasP1data = false;
							res.hasP2data = false;
							res.hasP3data = false;
							res.hasQdata = false;
							res.hasGdata = false;
							res.hasRdata = false;
							res.p1_db = null;
							res.p2_db = null;
							res.p3_db = null;
							minDiff = diff;
						}
					} while (c.moveToNext());
				}
				c.close();
				// The fallback entry gets its flags from initEventDetails but is not added to
				// calendarDS.
				if (res != null)
					initEventDetails(db, res);
			} finally {
				c.close();
				db.close();
			}
		}
		
		return res;
	}

	/**
	 * Returns the entry's position in calendarDS by calendar_id, or -1 when the event is null or
	 * absent. Unlike getNextEvent, it does not load the calendar, so calendarDS must already
	 * exist.
	 */
	public int getNextEventInd(CalendarEntry event) {
		int ind = -1;
		if (event == null) {
			return ind;
		}
		for (int i = 0; i < calendarDS.size(); i++) {
			CalendarEntry e = calendarDS.get(i);
			if (e.calendar_id == event.calendar_id) {
				ind = i;
				break;
			}
		}
		return ind;
	}

	/**
	 * Looks in the cached calendar first, then reads the event directly from the database.
	 * calendarDS must already be loaded.
	 */
	public CalendarEntry getEventWithId(int eventId) {
		CalendarEntry res = null;
		for (int i = 0; i < calendarDS.size(); i++) {
			CalendarEntry e = calendarDS.get(i);
			if (e.calendar_id == eventId) {
				res = e;
				break;
			}
		}
		if (res == null) {
			res = loadEventWithId(eventId);
		}
		return res;
	}

	/**
	 * Has no year filter, so events of any season can be found. When no row matches, res stays
	 * null and initEventDetails throws. The catch closes the cursor and null is returned.
	 */
	private CalendarEntry loadEventWithId(int eventId) {
		CalendarEntry res = null;
		// event not in the loaded calendar - read it from the database
		SQLiteDatabase db = null;
		try {
			db = getDatabase();
			Cursor c = db.rawQuery("select ca.id as _id,country,date,name,flag_image,ci.x,ci.y,ca.course_id from circuit c, calendar ca, circuit_info ci where ca.id = ? and c.id=ca.course_id and c.id=ci.id", new String[] {Integer.toString(eventId)});
			try {
				if (c.moveToFirst()) {
					res = new CalendarEntry();
					res.calendar_id = c.getInt(c.getColumnIndex("_id"));
					res.place = c.getString(c.getColumnIndex("country"));
					res.name = c.getString(c.getColumnIndex("name"));
					res.date = Utils.convertToDate(c.getString(c.getColumnIndex("date")));
					res.country_flag = c.getString(c.getColumnIndex("flag_image"));
					res.latitude = c.getDouble(c.getColumnIndex("x"));
					res.longitude = c.getDouble(c.getColumnIndex("y"));
					res.circuit_id = c.getInt(c.getColumnIndex("course_id"));
				}
				c.close();
				initEventDetails(db, res);
			} catch (Exception e) { c.close(); }
		} finally {
			db.close();
		}
		return res;
	}
			
	/**
	 * Fills the availability flags, practice file names and race winner for one event on an open
	 * handle that the caller closes. Only the grid query is guarded. An exception from any later
	 * query reaches the caller.
	 */
	private void initEventDetails(SQLiteDatabase db, CalendarEntry res) {
		Cursor c1 = null;
		try {
			c1 = db.rawQuery("select count(*) from grid where calendar_id = ?", new String[] {Integer.toString(res.calendar_id)});
			if (c1.moveToFirst())
				res.hasGdata = c1.getInt(0) > 0;
		} catch (SQLiteException ex) {
			res.hasGdata = false;
		}
		if (c1 != null)
			c1.close();
		c1 = db.rawQuery("select count(*) from qualifying where calendar_id = ?", new String[] {Integer.toString(res.calendar_id)});
		if (c1.moveToFirst())
			res.hasQdata = c1.getInt(0) > 0;
		c1.close();
		c1 = db.rawQuery("select count(*) from race where calendar_id = ?", new String[] {Integer.toString(res.calendar_id)});
		if (c1.moveToFirst())
			res.hasRdata = c1.getInt(0) > 0;
		c1.close();
		// The data column holds the practice file name, used later by getPracticeDBname and
		// loadEventData. A row for session 1 both sets the flag and stores the name.
		c1 = db.rawQuery("select data from practice where calendar_id = ? and practice_id = 1", new String[] {Integer.toString(res.calendar_id)});
		if (c1.moveToFirst()) {
			res.hasP1data = true;
			res.p1_db = c1.getString(0);
		}
		c1.close();
		c1 = db.rawQuery("select data from practice where calendar_id = ? and practice_id = 2", new String[] {Integer.toString(res.calendar_id)});
		if (c1.moveToFirst()) {
			res.hasP2data = true;
			res.p2_db = c1.getString(0);
		}
		c1.close();
		c1 = db.rawQuery("select data from practice where calendar_id = ? and practice_id = 3", new String[] {Integer.toString(res.calendar_id)});
		if (c1.moveToFirst()) {
			res.hasP3data = true;
			res.p3_db = c1.getString(0);
		}
		c1.close();
		// The winner is looked up only when race rows exist. Otherwise winner keeps whatever value
		// the entry already had.
		if (res.hasRdata) {
			c1 = db.rawQuery("select name from driver d,race r where r.calendar_id = ? and r.position = 1 and r.driver_id=d.id", new String[] {Integer.toString(res.calendar_id)});
			if (c1.moveToFirst())
				res.winner = c1.getString(0);
			else {
				res.winner = null;
			}
			c1.close();
		}

	}
	
	/**
	 * The cached calendar is in date order, so scanning backwards returns the latest event that
	 * has race results. If there is none, the fallback runs over every season.
	 */
	public CalendarEntry getLastEvent(Date date) {
		CalendarEntry res = null;
		if (calendarDS == null)
			loadCalendarDS(true);
		for (int i = calendarDS.size() - 1; i > -1; i--) {
			CalendarEntry e = calendarDS.get(i);
			if (e.hasRdata) {
				res = e;
				break;
			}
		}
		if (res == null) {
			// The fallback keeps the row with the smallest interval above 14400. Rows come in
			// ascending date order and the comparison is strict, so ties keep the earliest row.
			// For example, with intervals 20000, 15000 and 100, 20000 is taken first, 15000
			// replaces it, and 100 is rejected.
			int minDiff = Integer.MAX_VALUE;
			// couldn't find last event - reload database and check again
			SQLiteDatabase db = getDatabase();
			if (YEAR == 0)
				initYear(db);
			Cursor c = db.rawQuery("select ca.id as _id,country,date,name,flag_image,ci.x,ci.y,ca.course_id from circuit c, calendar ca, circuit_info ci where c.id=ca.course_id and c.id=ci.id order by date(substr(ca.date,1,10))", null);
			try {
				if (c.moveToFirst()) {
					do {
						int diff = Utils.timeIntervalSinceDate(Utils.convertToDate(c.getString(c.getColumnIndex("date"))), date);
						if (diff > 4 * 3600 && minDiff > diff) {
							res = new CalendarEntry();
							res.calendar_id = c.getInt(c.getColumnIndex("_id"));
							res.place = c.getString(c.getColumnIndex("country"));
							res.name = c.getString(c.getColumnIndex("name"));
							res.date = Utils.convertToDate(c.getString(c.getColumnIndex("date")));
							res.country_flag = c.getString(c.getColumnIndex("flag_image"));
							res.latitude = c.getDouble(c.getColumnIndex("x"));
							res.longitude = c.getDouble(c.getColumnIndex("y"));
							res.circuit_id = c.getInt(c.getColumnIndex("course_id"));
							res.hasP1data = false;
							res.hasP2data = false;
							res.hasP3data = false;
							res.hasQdata = false;
							res.hasGdata = false;
							res.hasRdata = false;
							res.p1_db = null;
							res.p2_db = null;
							res.p3_db = null;
							res.q_date = null;
							minDiff = diff;
						}
					} while (c.moveToNext());
				}
				c.close();
				if (res != null)
					initEventDetails(db, res);
			} finally {
				db.close();
			}
		}
		return res;
	}
	
	/**
	 * Unless forced, an existing list (even an empty one) is kept. The list is cleared in place
	 * before the news database is read, so it stays empty if opening or querying fails.
	 */
	public void loadNews(boolean forceUpdate) {
		if (!forceUpdate && newsDS != null)
			return;
		SQLiteDatabase db = null;
		try {
			if (newsDS != null)
				newsDS.clear();
			else
				newsDS = new ArrayList<Article>();
			db = getNewsDatabase(READONLY);
			Cursor c = db.rawQuery("select id,title,description,imageUrl,pubDate,linkUrl,description_id from news", null);
			try {
				if (c.moveToFirst()) {
					do {
						Article a = new Article();
						a.setId(c.getInt(0));
						a.setTitle(c.getString(1));
						a.setDescription(c.getString(2));
						a.imageUrl = c.getString(3);
						a.setPubDate(c.getString(4));
						a.setLink(c.getString(5));
						a.setDescriptionId(c.getString(6));
						newsDS.add(a);
					} while (c.moveToNext());
				}
			} finally {
				c.close();
			}
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Deletes all stored rows, then inserts one row per article and collects the same Article
	 * objects in a new newsDS list. The fields are written under the column names that loadNews
	 * reads back.
	 */
	public void storeNews(List<Article> articles) {
		SQLiteDatabase db = null;
		try {
			newsDS = new ArrayList<Article>();
			db = getNewsDatabase(READWRITE);
			db.delete("news", null, null);
			for (Article article: articles) {
				ContentValues cv = new ContentValues();
				cv.put("id", article.id);
				cv.put("title", article.title);
				cv.put("description", article.description);
				cv.put("imageUrl", article.imageUrl);
				cv.put("pubDate", article.pubDate);
				cv.put("linkUrl", article.link);
				cv.put("description_id", article.description_id);
				db.insert("news", null, cv);
				newsDS.add(article);
			}
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Returns the cached format. If loadCalendarDS has not set it yet, the format is read from the
	 * main database with the same language rule and default, and cached.
	 */
	public String getNewsDateFormat() {
		String result = newsDateFormat;
		if (result == null || result.isEmpty()) {
			SQLiteDatabase db = getDatabase();
			String langKey = Locale.getDefault().getLanguage().equalsIgnoreCase("de") ? "newsformat_de" : "newsformat_en";
			try {
				Cursor crs = db.rawQuery("select value from options where option = ?", new String[] { langKey } );
				if (crs.moveToFirst())
					newsDateFormat = crs.getString(0);
				else
					newsDateFormat = "EEE, dd MMM yyyy HH:mm:ss zz";
				crs.close();
			} finally {
				db.close();
			}
			result = newsDateFormat;
		}
		return result;
	}
	
	public void setLastNewsUpdate(DateTime date) {
		lastNewsUpdate = date;
	}
	
	public DateTime getLastNewsUpdate() {
		return lastNewsUpdate;
	}
	
	public String getNewsURL() {
		return newsURL;
	}
	
	/**
	 * Joda's minutesBetween counts whole minutes, truncating. A last update 5 minutes 59 seconds
	 * ago gives 5, which is within the interval, so the answer is false. At 6 minutes it becomes
	 * true.
	 */
	public boolean shouldUpdateNews() {
		boolean result = true;
		DateTime now = new DateTime();

		if (lastNewsUpdate != null)
			if (Minutes.minutesBetween(lastNewsUpdate, now).getMinutes() <= NEWS_UPDATE_INTERVAL)
				result = false;
		return result;
	}
	
	public String getRules() {
		String url = "file:///android_asset/";
		String lang = Locale.getDefault().getLanguage();
		if (lang.equalsIgnoreCase("de"))
			url += "rules_2020_de.html";
		else
			url += "rules_2020_en.html";
		return url;
	}

	/**
	 * Appends to the caller's lists. info1 gets the team and start number (or "-" and "") and
	 * then, only if a driver_info row exists, the long name, picture and large flag. info2 gets
	 * the profile fields in select order, then the previous-teams text or "-".
	 */
	public void getDriverProfile(int driverId, ArrayList<String> info1, ArrayList<String> info2) {
		SQLiteDatabase db = null;
		try {
			db = getDatabase();
			Cursor c = db.rawQuery("select t.name, dt.start_number from team t, driver_in_team dt where dt.year = ? and t.id=dt.team_id and dt.driver_id = ?", new String[] {Integer.toString(YEAR), Integer.toString(driverId)});
			if (c.moveToFirst()) {
				info1.add(c.getString(0));
				info1.add(c.getString(1));
			} else {
				info1.add("-");
				info1.add("");
			}
			c.close();
			
			c = db.rawQuery("select nationality,podiums,points,starts,titles,wins,pole_pos,birth_date,birth_place,height,weight,d.name,d.picture,flag_big from driver_info di, driver d where di.id = d.id and di.id = ?", new String[] {Integer.toString(driverId)});
			if (c.moveToFirst()) {
				info2.add(c.getString(0));
				info2.add(c.getString(1));
				float points = c.getFloat(2);
				// Whole numbers drop the decimals: 25.0 gives "25" and 12.5 gives "12.5".
				// String.format uses the default locale, so the separator may be a comma.
				if ((int)points == points)
					info2.add(String.format("%.0f", points));
				else
					info2.add(String.format("%.1f", points));
				info2.add(c.getString(3));
				info2.add(c.getString(4));
				info2.add(c.getString(5));
				info2.add(c.getString(6));
				info2.add(Utils.convertDriverBirthday(ctx, c.getString(7)));
				info2.add(c.getString(8));
				float height = c.getFloat(9);
				// A stored height or weight of 0 is shown as "-". Otherwise 1.78 becomes "1.78"
				// and 68 becomes "68 kg".
				if (height != 0)
					info2.add(String.format("%1.2f", height));
				else
					info2.add("-");
				float weight = c.getFloat(10);
				if (weight != 0) // check for value mis-presentation in db
					info2.add(String.format("%.0f kg", weight));
				else
					info2.add("-");
				info1.add(c.getString(11)); // Driver name (long version)
				info1.add(c.getString(12)); // Driver image
				info1.add(c.getString(13)); // Driver flag big
			}
			c.close();
			// getting previous teams from DB
			c = db.rawQuery("select text from driver_prev_teams where id = ?", new String[] {Integer.toString(driverId)});
			if (c.moveToFirst()) {
				String prevTeams = c.getString(0);
				// replacing '|' with '\n' in order to have every previous team in a new line
				info2.add(prevTeams.replace('|', '\n'));
			} else
				info2.add("-");
			c.close();
			
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * A SparseArray keyed by calendar id collects one entry per race of the season. It is iterated
	 * in ascending key order, so the rows in calendar come out ordered by calendar id, not by the
	 * query's order.
	 */
	public void getDriverStats(int driverId, ArrayList<String> info, ArrayList<TeamSeasonEntry> calendar) {
		SQLiteDatabase db = null;
		try {
			SparseArray<TeamSeasonEntry> entries = new SparseArray<TeamSeasonEntry>();
			db = getDatabase();
			// get calendar for specified year
			Cursor c = db.rawQuery("select co.country, c.id from calendar c, circuit co where c.course_id = co.id and c.date like ? order by c.id", new String[] {Integer.toString(YEAR)+"%"});
			if (c.moveToFirst()) {
				do {
					TeamSeasonEntry entry = new TeamSeasonEntry();
					entry.race = c.getString(0);
					entry.calendar_id = c.getInt(1);
					entries.put(entry.calendar_id, entry);
				} while (c.moveToNext());
			}			
			c.close();
			// get qualifying position data
			c = db.rawQuery("select q.position, co.country, c.id from qualifying q, calendar c, circuit co where q.calendar_id = c.id and c.course_id = co.id and c.date like ? and q.driver_id = ?", new String[] {Integer.toString(YEAR)+"%", Integer.toString(driverId)});
			if (c.moveToFirst()) {
				do {
					int calendarId = c.getInt(2);
					TeamSeasonEntry entry = entries.get(calendarId);
					// A qualifying or race row whose calendar id is not among the season's races
					// is only logged and skipped.
					if (entry == null)
						Log.e("getDriverStats", "no entry for key " + calendarId + " found!!!");
					else
						entry.grid_pos = c.getInt(0);
				} while (c.moveToNext());
			}			
			c.close();
			// get race results data
			c = db.rawQuery("select r.position, co.country, c.id from race r, calendar c, circuit co where r.calendar_id = c.id and c.course_id = co.id and c.date like ? and r.driver_id = ?", new String[] {Integer.toString(YEAR)+"%", Integer.toString(driverId)});
			if (c.moveToFirst()) {
				do {
					int calendarId = c.getInt(2);
					TeamSeasonEntry entry = entries.get(calendarId);
					if (entry == null)
						Log.e("getDriverStats", "no entry for key " + calendarId + " found!!!");
					else
						entry.race_pos = c.getInt(0);
				} while (c.moveToNext());
			}			
			c.close();
			// calculate points
			for (int i = 0; i < entries.size(); i++) {
				TeamSeasonEntry entry = entries.get(entries.keyAt(i));
				// Each race's points come from the pos_points row for the driver's race position,
				// multiplied by the factor when pos_points_factor has a row. The fastest-lap
				// points are then added. For example, base points 10 with factor 2 and 1
				// fastest-lap point give 21. With no pos_points row (including position 0 for a
				// race without a result), the base is 0.
				Cursor c1 = db.rawQuery("select points from pos_points where year=? and pos=?", new String[] {Integer.toString(YEAR), Integer.toString(entry.race_pos)});
				if (c1.moveToFirst()) {
					entry.points = c1.getInt(0);
					Cursor c2 = db.rawQuery("select factor from pos_points_factor where calendar_id=?", new String[] {Integer.toString(entry.calendar_id)});
					if (c2.moveToFirst()) {
						int factor = c2.getInt(0);
						entry.points *= factor;
					}
					c2.close();
				} else
					entry.points = 0;
				c1.close();
				c1 = db.rawQuery("select points from fastest_lap where calendar_id=? and driver_id=?", new String[] {Integer.toString(entry.calendar_id), Integer.toString(driverId)});
				if (c1.moveToFirst()) {
					int fastestLapPoints = c1.getInt(0);
					entry.points += fastestLapPoints;
					entry.fastest_lap_points = fastestLapPoints > 0;
				} else
					entry.fastest_lap_points = false;
				c1.close();
			}
			for (int i = 0; i < entries.size(); i++)
				calendar.add(entries.get(entries.keyAt(i)));
			
			// info receives, in order: championship position, points, wins, the podium summary,
			// top-ten finishes, poles and fastest laps.
			int wins = 0;
			int seconds = 0;
			int thirds = 0;
			int total = 0;
			String podiums = "";
			float points = 0.0f;
			c = db.rawQuery("select position, points from results_driver where year = ? and driver_id = ?", new String[] {Integer.toString(YEAR), Integer.toString(driverId)});
			if (c.moveToFirst()) {				
				info.add(Integer.toString(c.getInt(0)));
				points = c.getFloat(1);
			} else {
				info.add("20"); // out of results
			}
			if ((int)points == points)
				info.add(String.format("%.0f", points));
			else
				info.add(String.format("%.1f", points));
			c.close();

			c = db.rawQuery("select count(*) from race r, calendar c where c.date like ? and c.id = r.calendar_id and r.driver_id = ? and r.position = 1", new String[] {Integer.toString(YEAR)+"%", Integer.toString(driverId)});
			// A count(*) query always returns exactly one row, so its cursor is read without
			// checking moveToFirst.
			c.moveToFirst();
			wins = c.getInt(0);
			total += wins;
			// Builds the podium text from the non-zero counts only. Two wins and one third give "3
			// (2x 1, 1x 3)".
			if (wins > 0)
				podiums = String.format("%dx 1", wins);
			info.add(Integer.toString(wins));
			c.close();

			c = db.rawQuery("select count(*) from race r, calendar c where c.date like ? and c.id = r.calendar_id and r.driver_id = ? and r.position = 2", new String[] {Integer.toString(YEAR)+"%", Integer.toString(driverId)});
			c.moveToFirst();
			seconds = c.getInt(0);
			if (seconds > 0) {
				total += seconds;
				if (podiums.isEmpty())
					podiums = String.format("%dx 2", seconds);
				else
					podiums += String.format(", %dx 2", seconds);
			}
			c.close();

			c = db.rawQuery("select count(*) from race r, calendar c where c.date like ? and c.id = r.calendar_id and r.driver_id = ? and r.position = 3", new String[] {Integer.toString(YEAR)+"%", Integer.toString(driverId)});
			c.moveToFirst();
			thirds = c.getInt(0);
			if (thirds > 0) {
				total += thirds;
				if (podiums.isEmpty())
					podiums = String.format("%dx 3", thirds);
				else
					podiums += String.format(", %dx 3", thirds);
			}
			if (total > 0)
				info.add(String.format("%d (%s)", total, podiums));
			else
				info.add("0");
			c.close();
			
			// Counts races with a stored position below 11 as top-ten finishes.
			c = db.rawQuery("select count(*) from race r, calendar c where c.date like ? and c.id = r.calendar_id and r.driver_id = ? and r.position < 11", new String[] {Integer.toString(YEAR)+"%", Integer.toString(driverId)});
			c.moveToFirst();
			info.add(Integer.toString(c.getInt(0)));
			c.close();

			c = db.rawQuery("select count(*) from qualifying q, calendar c where c.date like ? and c.id = q.calendar_id and q.driver_id = ? and q.position = 1", new String[] {Integer.toString(YEAR)+"%", Integer.toString(driverId)});
			c.moveToFirst();
			info.add(Integer.toString(c.getInt(0)));
			c.close();

			c = db.rawQuery("select count(*) from fastest_lap where calendar_id in (select id from calendar where date like ?) and driver_id = ?", new String[] {Integer.toString(YEAR)+"%", Integer.toString(driverId)});
			c.moveToFirst();
			info.add(Integer.toString(c.getInt(0)));
			c.close();
			
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * Fills the passed TeamEntry. Its driver1 must be null on entry, because the first row fills
	 * the team fields and driver1 and each later row overwrites driver2. teamInfo gets the twelve
	 * team_info columns in select order only when a row exists.
	 */
	public void getTeamProfile(int teamId, TeamEntry team, ArrayList<String> teamInfo) {
		SQLiteDatabase db = null;
		try {
			db = getDatabase();

			Cursor c = db.rawQuery("select t.name,d.name,t.picture,t.id,dt.start_number from " +
					"driver d, team t, driver_in_team dt where " +
					"dt.driver_id=d.id and t.id=? and t.id=dt.team_id and dt.year=? and active=1", new String[] {Integer.toString(teamId), Integer.toString(YEAR)});
			
			if (c.moveToFirst()) {
				do {
					if (team.driver1 == null) {
						team.team_name = c.getString(0);
						team.driver1 = c.getString(1);
						team.logo = c.getString(2);
						team.id = c.getInt(3);
						team.driver1_num = c.getInt(4);
					} else {
						team.driver2 = c.getString(1);
						team.driver2_num = c.getInt(4);
					}
				} while (c.moveToNext());
			}
			
			c.close();
			
			c = db.rawQuery("select big_logo from team_info ti where ti.id = ?", new String[]{Integer.toString(teamId)} );
			if (c.moveToFirst()) {
				team.big_logo = c.getString(0);
			}
			c.close();
			
			c = db.rawQuery("select base,principal,tech_chief,chassis,engine,tyres,debut,titles,wins,pole_pos,fastest_laps,races_completed " +
							"from team_info where id = ?", new String[]{Integer.toString(teamId)});
			
			if (c.moveToFirst()) {
				teamInfo.add(c.getString(0));
				teamInfo.add(c.getString(1));
				teamInfo.add(c.getString(2));
				teamInfo.add(c.getString(3));
				teamInfo.add(c.getString(4));
				teamInfo.add(c.getString(5));
				teamInfo.add(c.getString(6));
				teamInfo.add(c.getString(7));
				teamInfo.add(c.getString(8));
				teamInfo.add(c.getString(9));
				teamInfo.add(c.getString(10));
				teamInfo.add(c.getString(11));
			}
			c.close();
			
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * Like getDriverStats but for both drivers of a team. The first qualifying or race position
	 * found for a race goes into the first slot, and a later one into the second. A slot counts as
	 * empty while it holds 0.
	 */
	public void getTeamStats(int teamId, ArrayList<String> info, ArrayList<TeamSeasonEntry> calendar) {
		SQLiteDatabase db = null;
		try {
			db = getDatabase();
			
			SparseArray<TeamSeasonEntry> entries = new SparseArray<TeamSeasonEntry>();
			// get calendar for specified year
			Cursor c = db.rawQuery("select co.country, c.id from calendar c, circuit co where c.course_id = co.id and c.date like ? order by c.id", new String[] {Integer.toString(YEAR)+"%"});
			if (c.moveToFirst()) {
				do {
					TeamSeasonEntry entry = new TeamSeasonEntry();
					entry.race = c.getString(0);
					entry.points = 0;
					entry.calendar_id = c.getInt(1);
					entries.put(entry.calendar_id, entry);
				} while (c.moveToNext());
			}
			c.close();
			// get qualifying position data
			c = db.rawQuery("select q.position, co.country,c.id from qualifying q, calendar c, circuit co where q.calendar_id = c.id and c.course_id = co.id and c.date like ? " +
					"and driver_id in (select driver_id from driver_in_team where year = ? and team_id = ?)",
					new String[] {Integer.toString(YEAR)+"%", Integer.toString(YEAR), Integer.toString(teamId)});
			if (c.moveToFirst()) {
				do {
					int calendarId = c.getInt(2);
					TeamSeasonEntry entry = entries.get(calendarId);
					if (entry == null)
						Log.e("getTeamStats", "no entry for key " + calendarId + " found!!!");
					else
						if (entry.grid_pos == 0)
							entry.grid_pos = c.getInt(0);
						else
							entry.grid_pos2 = c.getInt(0);
				} while (c.moveToNext());
			}
			c.close();
			// get race results data
			c = db.rawQuery("select r.position, co.country,c.id from race r, calendar c, circuit co where r.calendar_id = c.id and c.course_id = co.id and c.date like ? " +
					"and driver_id in (select driver_id from driver_in_team where year = ? and team_id = ?)",
					new String[] {Integer.toString(YEAR)+"%", Integer.toString(YEAR), Integer.toString(teamId)});
			if (c.moveToFirst()) {
				do {
					int calendarId = c.getInt(2);
					TeamSeasonEntry entry = entries.get(calendarId);
					if (entry == null)
						Log.e("getTeamStats", "no entry for key " + calendarId + " found!!!");
					else
						if (entry.race_pos == 0)
							entry.race_pos = c.getInt(0);
						else
							entry.race_pos2 = c.getInt(0);
				} while (c.moveToNext());
			}
			c.close();

			// All drivers listed for the team in that season, ordered by start number. Unlike the
			// profile queries there is no active filter, so the counts below cover every driver
			// who raced for the team that year.
			ArrayList<Integer> driverIds = new ArrayList<Integer>();
			c = db.rawQuery("select d.id from driver d, driver_in_team dt where dt.driver_id=d.id and dt.team_id=? and dt.year=? order by dt.start_number",
					new String[] {Integer.toString(teamId), Integer.toString(YEAR)});
			// get driver ids from selected team
			if (c.moveToFirst()) {
				do {
					driverIds.add(c.getInt(0));
				} while (c.moveToNext());
			}
			c.close();

			// calculate points
			for (int i = 0; i < entries.size(); i++) {
				TeamSeasonEntry entry = entries.get(entries.keyAt(i));
				// The factor defaults to 1 when the race has no pos_points_factor row. Both
				// drivers' positions are scored with it. Fastest-lap points are added unscaled,
				// and only the first row of that query is read.
				int points_factor = 1;
				Cursor c1 = db.rawQuery("select factor from pos_points_factor where calendar_id=?", new String[] {Integer.toString(entry.calendar_id)});
				if (c1.moveToFirst())
					points_factor = c1.getInt(0);
				c1.close();
				c1 = db.rawQuery("select points from pos_points where year=? and pos=?", new String[] {Integer.toString(YEAR), Integer.toString(entry.race_pos)});
				if (c1.moveToFirst())
					entry.points = points_factor * c1.getInt(0);
				c1.close();
				c1 = db.rawQuery("select points from pos_points where year=? and pos=?", new String[] {Integer.toString(YEAR), Integer.toString(entry.race_pos2)});
				if (c1.moveToFirst())
					entry.points += points_factor * c1.getInt(0);
				c1.close();
				c1 = db.rawQuery("select points from fastest_lap where driver_id in " +
						"(select driver_id from driver_in_team where team_id=? and year=?) and calendar_id=?",
						new String[] {Integer.toString(teamId), Integer.toString(YEAR), Integer.toString(entry.calendar_id)});
				if (c1.moveToFirst()) {
					int val = c1.getInt(0);
					entry.points += val;
					entry.fastest_lap_points = val > 0;
				} else
					entry.fastest_lap_points = false;
				c1.close();
				calendar.add(entry);
			}
			// count race wins, 2nd, 3rd pos, top 10 finishes, pole positions and fastest laps for each driver of the selected team in the selected year
			int wins = 0;
			int seconds = 0;
			int thirds = 0;
			int top10 = 0;
			int poles = 0;
			int fastest = 0;
			int total = 0;
			String podiums = "";
			for (int driverId : driverIds) {
				c = db.rawQuery("select count(*) from race r, calendar c where c.date like ? and c.id = r.calendar_id and r.driver_id = ? and r.position = 1", new String[] {Integer.toString(YEAR)+"%", Integer.toString(driverId)});
				if (c.moveToFirst())
					wins += c.getInt(0);
				c.close();

				c = db.rawQuery("select count(*) from race r, calendar c where c.date like ? and c.id = r.calendar_id and r.driver_id = ? and r.position = 2", new String[] {Integer.toString(YEAR)+"%", Integer.toString(driverId)});
				if (c.moveToFirst())
					seconds += c.getInt(0);
				c.close();

				c = db.rawQuery("select count(*) from race r, calendar c where c.date like ? and c.id = r.calendar_id and r.driver_id = ? and r.position = 3", new String[] {Integer.toString(YEAR)+"%", Integer.toString(driverId)});
				if (c.moveToFirst())
					thirds += c.getInt(0);
				c.close();

				c = db.rawQuery("select count(*) from race r, calendar c where c.date like ? and c.id = r.calendar_id and r.driver_id = ? and r.position < 11", new String[] {Integer.toString(YEAR)+"%", Integer.toString(driverId)});
				if (c.moveToFirst())
					top10 += c.getInt(0);
				c.close();

				c = db.rawQuery("select count(*) from qualifying q, calendar c where c.date like ? and c.id = q.calendar_id and q.driver_id = ? and q.position = 1", new String[] {Integer.toString(YEAR)+"%", Integer.toString(driverId)});
				if (c.moveToFirst())
					poles += c.getInt(0);
				c.close();

				c = db.rawQuery("select count(*) from fastest_lap where calendar_id in (select id from calendar where date like ?) and driver_id = ?", new String[] {Integer.toString(YEAR)+"%", Integer.toString(driverId)});
				if (c.moveToFirst())
					fastest += c.getInt(0);
				c.close();
			}
			
			// Without a results_team row nothing is added here, so info then starts with the win
			// count instead of position and points.
			c = db.rawQuery("select position, points from results_team where year = ? and team_id = ?", new String[] {Integer.toString(YEAR), Integer.toString(teamId)});
			if (c.moveToFirst()) {
				info.add(c.getString(0));
				float points = c.getFloat(1);
				if ((int)points == points)
					info.add(String.format("%.0f", points));
				else
					info.add(String.format("%.1f", points));
			}
			c.close();

			total += wins;
			if (wins > 0)
				podiums = String.format("%dx 1", wins);
			info.add(String.valueOf(wins));
			
			total += seconds;
			if (seconds > 0)
				if (podiums.isEmpty())
					podiums = String.format("%dx 2", seconds);
				else
					podiums = String.format("%s, %dx 2", podiums, seconds);
			
			total += thirds;
			if (thirds > 0)
				if (podiums.isEmpty())
					podiums = String.format("%dx 3", thirds);
				else
					podiums =  String.format("%s, %dx 3", podiums, thirds);
			if (total > 0)
				info.add(String.format("%d (%s)", total, podiums));
			else
				info.add("0");
			info.add(String.valueOf(top10));
			info.add(String.valueOf(poles));
			info.add(String.valueOf(fastest));
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * Appends the season's active drivers to the caller's list and sorts the whole list, including
	 * any earlier contents, by driver name.
	 */
	public void getDriversList(ArrayList<DriverEntry> drivers) {
		SQLiteDatabase db = null;
		try {
			db = getDatabase();
			
			Cursor c = db.rawQuery("select d.id,d.name,d.picture,di.flag,di.titles,t.name,dit.start_number from " +
					"driver d,driver_info di, driver_in_team dit,team t where " +
					"d.id=di.id and di.id=dit.driver_id and dit.team_id=t.id and dit.year=? and dit.active=1", new String[] {Integer.toString(YEAR)});
			if (c.moveToFirst()) {
				do {
					DriverEntry d = new DriverEntry();
					d.driver_id = c.getInt(0);
					d.driver = c.getString(1);
					d.picture = c.getString(2);
					// replaceAll takes a regular expression, so the dot matches any character. For
					// a flag like "it.png" the result is "it_big.png".
					d.flag = c.getString(3).replaceAll(".png", "_big.png");
					d.titles = c.getInt(4);
					d.team = c.getString(5);
					d.start_number = c.getInt(6);
					drivers.add(d);
				} while (c.moveToNext());
			}
			c.close();
			Collections.sort(drivers, new DriverComparator());
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * One row comes back per active driver. The SparseArray merges them by team id: the first row
	 * creates the team with driver1, a later row sets driver2. The teams are then appended and
	 * sorted by team_number.
	 */
	public void getTeamsList(ArrayList<TeamEntry> teams) {
		SQLiteDatabase db = null;
		try {
			SparseArray<TeamEntry> array = new SparseArray<TeamEntry>();
			db = getDatabase();
			
			Cursor c = db.rawQuery("select t.name,d.name,d.picture,t.picture,t.id,dt.start_number,tor.team_number from " +
					"driver d, team t, driver_in_team dt, team_order tor where " +
					"dt.driver_id=d.id and t.id=dt.team_id and dt.year=? and active=1 and dt.team_id=tor.team_id and tor.year=? " +
					"order by tor.team_number", new String[] {Integer.toString(YEAR), Integer.toString(YEAR)});
			
			if (c.moveToFirst()) {
				do {
					int id = c.getInt(4);
					TeamEntry t = array.get(id);
					if (t == null) {
						t = new TeamEntry();
						t.id = id;
						t.team_name = c.getString(0);
						t.driver1 = Utils.getShortDriverName(c.getString(1));
						t.driver1_pic = c.getString(2);
						t.logo = c.getString(3);
						t.driver1_num = c.getInt(5);
						t.team_number = c.getInt(6); // Team Number
						array.put(id, t);
					} else {
						t.driver2 = Utils.getShortDriverName(c.getString(1));
						t.driver2_pic = c.getString(2);
						t.driver2_num = c.getInt(5);
					}
				} while (c.moveToNext());
			}
			c.close();
			
			for (int i = 0; i < array.size(); i++)
				teams.add(array.get(array.keyAt(i)));
			Collections.sort(teams, new TeamComparator());
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * Here calendar_id receives the circuit's id (c.id), not the calendar row's id. The list is
	 * sorted by place.
	 */
	public void getCircuitsList(ArrayList<CalendarEntry> circuits) {
		SQLiteDatabase db = null;
		try {
			db = getDatabase();
			
			Cursor c = db.rawQuery("select c.id,country,date,name,flag_image_big,ci.x,ci.y from circuit c, calendar ca, circuit_info ci where " +
					"ca.date like ? and c.id=ca.course_id and c.id=ci.id", new String[] {Integer.toString(YEAR)+"%"});			
			if (c.moveToFirst()) {
				do {
					CalendarEntry t = new CalendarEntry();
					t.calendar_id = c.getInt(0);
					t.place = c.getString(1);
					t.date = Utils.convertToDate(c.getString(2));
					t.name = c.getString(3);
					t.country_flag = c.getString(4);
					t.latitude = c.getDouble(5);
					t.longitude = c.getDouble(6);
					t.hasQdata = t.hasGdata = t.hasRdata = false;
					circuits.add(t);
				} while (c.moveToNext());
			}
			c.close();			
			Collections.sort(circuits, new CircuitComparator());
		} finally {
			if (db != null)
				db.close();
		}
	}
	
	/**
	 * Returns null when the circuit has no circuit_info row. distance is laps times lap length: 58
	 * laps of 5.303 give 307.574.
	 */
	public CircuitEntry getCircuitData(int circuitId) {
		CircuitEntry circuit = null;
		SQLiteDatabase db = null;
		try {
			db = getDatabase();
			
			Cursor c = db.rawQuery("select c.id, c.name, ci.num_laps, ci.length, ci.lap_record, c.country from circuit c, circuit_info ci where c.id = ci.id and c.id = ?",
					new String[] {Integer.toString(circuitId)});
			if (c.moveToFirst()) {
				circuit = new CircuitEntry();
				circuit.circuit_id = c.getInt(0);
				circuit.name = c.getString(1);
				circuit.num_laps = c.getInt(2);
				circuit.length = c.getDouble(3);
				circuit.distance = circuit.num_laps * circuit.length;
				circuit.lap_record = c.getString(4);
				circuit.country = c.getString(5);
			}
			c.close();
		} finally {
			if (db != null)
				db.close();
		}
		return circuit;
	}
	
	/**
	 * Returns an empty list when the circuit has no pictures or the table has no rows for it.
	 */
	public ArrayList<String> getCircuitPictures(int circuitId) {
		ArrayList<String> pictures = new ArrayList<String>();
		SQLiteDatabase db = null;
		try {
			db = getDatabase();
			
			Cursor c = db.rawQuery("select picture from circuit_pics_a where circuit_id = ?",
					new String[] {Integer.toString(circuitId)});
			if (c.moveToFirst()) {
				do {
					pictures.add(c.getString(0));
				} while (c.moveToNext());
			}
			
			c.close();
		} finally {
			if (db != null)
				db.close();
		}
		return pictures;
	}
	
	/**
	 * Returns null when the live file is missing (its null handle throws and is caught) or when
	 * live_data has no row.
	 */
	public LiveHeaderEntry getLiveHeaderData(int eventId) {
		LiveHeaderEntry res = null;
		SQLiteDatabase db = null;
		try {
			db = getLiveDatabase(eventId);
			Cursor crs = db.rawQuery("select curr_lap,num_laps,wet,flag_status,air_t,track_t,fastest_driver_name,fastest_time,fastest_lap_num from live_data", null);
			if (crs.moveToFirst()) {
				LiveHeaderEntry res1 = new LiveHeaderEntry();
				res1.curr_lap = crs.getInt(0);
				res1.num_laps = crs.getInt(1);
				res1.weather = crs.getInt(2);
				res1.track_status = crs.getInt(3);
				res1.air_temp = crs.getDouble(4);
				res1.track_temp = crs.getDouble(5);
				res1.fastest_driver = crs.getString(6);
				res1.fastest_time = crs.getString(7);
				res1.fastest_lap = crs.getInt(8);
				res = res1;
			}
			crs.close();
		} catch (RuntimeException ex){
			Log.i("F1DB", "Problem opening the live database");
		} finally { 
			if (db != null)
			db.close();
		}
		return res;
	}

	/**
	 * The event id is formatted with %d, so event 1034 maps to "live_1034.rsd.enc.2020.a".
	 * getLiveDatabase opens this name in the files directory.
	 */
	public static String getLiveDbName(int eventId) {
		return String.format("live_%d.rsd.enc.2020.a", eventId);
	}

	/**
	 * Rows are built in a separate list and copied into ds only after everything succeeded, so a
	 * failure leaves the caller's list unchanged.
	 */
	public void getLiveData(List<LiveDataEntry> ds, int eventId) {
		if (ds == null)
			return;
		SQLiteDatabase db = null;
		try {
			List<LiveDataEntry> result = new ArrayList<LiveDataEntry>();
			String fastestDriver = null;
			db = getLiveDatabase(eventId);
			Cursor crs = db.rawQuery("select fastest_driver_name from live_data", null);
			if (crs.moveToFirst())
				fastestDriver = crs.getString(0);
			crs.close();

			// Keeps the text after the first dot of the fastest driver's name, so "A. Xyz" gives "
			// Xyz". With no name or no dot it stays "n/a", and a driver is marked fastest only if
			// their name contains the kept text, ignoring case.
			String fastestDriverShort = "n/a";
			if (fastestDriver != null) {
				int pos = fastestDriver.indexOf(".");
				if (pos > -1)
					fastestDriverShort = fastestDriver.substring(pos + 1);
			}
			crs = db.rawQuery("select pos,driver,driver_id,time1,time2,pit,prev_pos,tyres,race_tyres,tyres_age from live_race order by pos", null);

			if (crs.moveToFirst()) {
				do {
					LiveDataEntry d = new LiveDataEntry();
					d.position = crs.getInt(0);
					d.driver = crs.getString(1);
					d.driver_id = crs.getInt(2);
					d.time1 = crs.getString(3);
					d.time2 = crs.getString(4);
					d.pit = crs.getInt(5);
					d.prev_pos = crs.getInt(6);
					d.tyres = crs.getString(7);
					d.race_tyres = crs.getString(8);
					d.tyres_age = crs.getInt(9);
					d.fastest_driver = d.driver.toLowerCase().contains(fastestDriverShort.toLowerCase());
					result.add(d);
				} while (crs.moveToNext());
			}
			crs.close();
			// The live handle is closed before the same variable is reused for the main database,
			// so the finally block closes whichever handle is open last.
			db.close();
			db = getDatabase();
			// Team names come from the main database for the current YEAR. A driver with no team
			// row keeps a null team.
			for (LiveDataEntry d : result) {
				crs = db.rawQuery("select t.name from team t, driver_in_team dt where dt.year=? and t.id=dt.team_id and dt.driver_id=?",
		   				new String[] {Integer.toString(YEAR), Integer.toString(d.driver_id)});
				if (crs.moveToFirst())
					d.team = crs.getString(0);
				crs.close();
			}
			ds.clear();
			ds.addAll(result);
		} catch (RuntimeException ex){
			Log.i("F1DB", "Problem opening the live database");
		} finally { 
			if (db != null)
				db.close();
		}
	}

	/**
	 * Reads the live driver standings by current position, then adds each driver's team from the
	 * main database. As in getLiveData, ds changes only after everything succeeded.
	 */
	public void getLiveDriver(List<LiveDriverEntry> ds, int eventId) {
		if (ds == null)
			return;
		SQLiteDatabase db = null;
		try {
			List<LiveDriverEntry> result = new ArrayList<LiveDriverEntry>();
			db = getLiveDatabase(eventId);
			Cursor crs = db.rawQuery("select driver_id,curr_pos,prev_pos,driver,curr_points,prev_points from live_table order by curr_pos", null);

			if (crs.moveToFirst()) {
				do {
					LiveDriverEntry d = new LiveDriverEntry();
					d.Id = crs.getInt(0);
					d.pos = crs.getInt(1);
					d.prev_pos = crs.getInt(2);
					d.driver = crs.getString(3);
					d.points = crs.getFloat(4);
					d.prev_points = crs.getFloat(5);
					result.add(d);
				} while (crs.moveToNext());
			}
			crs.close();
			db.close();
			db = getDatabase();
			for (LiveDriverEntry d : result) {
				crs = db.rawQuery("select t.name from team t, driver_in_team dt where dt.year=? and t.id=dt.team_id and dt.driver_id=?",
		   				new String[] {Integer.toString(YEAR), Integer.toString(d.Id)});
				if (crs.moveToFirst())
					d.team = crs.getString(0);
				crs.close();
			}
			ds.clear();
			ds.addAll(result);
		} catch (RuntimeException ex){
			Log.i("F1DB", "Problem opening the live database");
		} finally { 
			if (db != null)
				db.close();
		}
	}	

	/**
	 * Reads the live team standings. The team name comes straight from the live file, so no
	 * main-database lookup is needed.
	 */
	public void getLiveTeam(List<LiveDriverEntry> ds, int eventId) {
		if (ds == null)
			return;
		SQLiteDatabase db = null;
		try {
			List<LiveDriverEntry> result = new ArrayList<LiveDriverEntry>();
			db = getLiveDatabase(eventId);
			Cursor crs = db.rawQuery("select team_id,curr_pos,prev_pos,team,curr_points,prev_points from live_team_table order by curr_pos", null);

			if (crs.moveToFirst()) {
				do {
					LiveDriverEntry d = new LiveDriverEntry();
					d.Id = crs.getInt(0);
					d.pos = crs.getInt(1);
					d.prev_pos = crs.getInt(2);
					d.team = crs.getString(3);
					d.points = crs.getFloat(4);
					d.prev_points = crs.getFloat(5);
					result.add(d);
				} while (crs.moveToNext());
			}
			crs.close();
			ds.clear();
			ds.addAll(result);
		} catch (RuntimeException ex){
			Log.i("F1DB", "Problem opening the live database");
		} finally { 
			if (db != null)
				db.close();
		}
	}

	/**
	 * Lists every race that has results, from any season, newest first. Each entry's drivers list
	 * holds up to three finishers by position, with the time in driver2, followed by one
	 * fastest-lap entry. Any Throwable is swallowed, and the races collected so far are returned.
	 */
	public ArrayList<PrevRaceEntry> loadPrevRaces() {
		ArrayList<PrevRaceEntry> prevRaces = new ArrayList<PrevRaceEntry>();
		
		SQLiteDatabase db = null;
		Cursor c = null;
		
		try {
			db = getDatabase();
			if (YEAR == 0)
				initYear(db);
			
			c = db.rawQuery("select ca.id as _id,country,date,name,flag_image,ci.x,ci.y from circuit c, calendar ca, circuit_info ci where c.id=ca.course_id and c.id=ci.id and ca.id in (select distinct(calendar_id) from race) order by date desc", null);
			try {
				if (c.moveToFirst()) {
					do {
						PrevRaceEntry entry = new PrevRaceEntry();
						entry.calendar_id = c.getInt(c.getColumnIndex("_id"));
						entry.date = Utils.convertToDate(c.getString(c.getColumnIndex("date")));
						entry.place = c.getString(c.getColumnIndex("country"));
						entry.name = c.getString(c.getColumnIndex("name"));
						entry.flag = c.getString(c.getColumnIndex("flag_image"));
						entry.drivers = new ArrayList<ResultEntry>();
						prevRaces.add(entry);
					} while (c.moveToNext());
				}
				c.close();
				for (PrevRaceEntry pr : prevRaces) {
					c = db.rawQuery("select d.name,r.position,r.time,di.flag from race r,driver d,driver_info di where r.calendar_id = ? and r.driver_id=d.id and d.id=di.id order by r.position limit 3",
							new String[] {Integer.toString(pr.calendar_id)});
					if (c.moveToFirst()) {
						do {
							ResultEntry t = new ResultEntry();
							t.driver = c.getString(c.getColumnIndex("name"));
							t.pos = c.getInt(c.getColumnIndex("position"));
							t.driver2 = c.getString(c.getColumnIndex("time"));
							t.flag = c.getString(c.getColumnIndex("flag"));
							pr.drivers.add(t);
						} while (c.moveToNext());
					}
					c.close();
					c = db.rawQuery("select d.name,di.flag,fl.time from fastest_lap fl,driver d,driver_info di where fl.calendar_id=? and fl.driver_id=d.id and d.id=di.id",
							new String[] {Integer.toString(pr.calendar_id)});
					// The fastest-lap entry is always appended, with "n/a", "" and "-" when the
					// race has no fastest_lap row, so it is the list's last element.
					ResultEntry fastestLap = new ResultEntry();
					if (c.moveToFirst()) {
						fastestLap.driver = c.getString(c.getColumnIndex("name"));
						fastestLap.flag = c.getString(c.getColumnIndex("flag"));
						fastestLap.driver2 = c.getString(c.getColumnIndex("time"));
					} else {
						fastestLap.driver = "n/a";
						fastestLap.flag = "";
						fastestLap.driver2 = "-";
					}
					pr.drivers.add(fastestLap);
					c.close();
				}
			} finally {
				c.close();
				db.close();
			}
		} catch (Throwable e) {
			// errors are ignored, the races read so far are returned
		}
		return prevRaces;
	}
	
	/**
	 * Starts from "-" and "undef" and replaces them only if qualifying position 1 exists for the
	 * event.
	 */
	public ResultEntry getPolePosData(final int calendarId) {
		final ResultEntry result = new ResultEntry();
		result.driver = "-";
		result.flag = "undef";
		SQLiteDatabase db = null;
		Cursor c = null;
		try {
			try {
				db = getDatabase();
				c = db.rawQuery("select d.name,di.flag from qualifying q,driver d,driver_info di where q.calendar_id=? and q.driver_id=d.id and d.id=di.id and q.position=1",
						new String[] {Integer.toString(calendarId)});
				try {
					if (c.moveToFirst()) {
						result.driver = c.getString(c.getColumnIndex("name"));
						result.flag = c.getString(c.getColumnIndex("flag"));
					}
				} finally {
					c.close();
				}
			} finally {
				db.close();
			}
		} catch (Throwable e) {
			// errors are ignored, the default values are returned
		}
		return result;
	}
	
	/**
	 * DriverComparator compares names with String.compareTo, which is case-sensitive.
	 */
	protected class DriverComparator implements Comparator<DriverEntry> {
		@Override
		public int compare(DriverEntry d1, DriverEntry d2) {
			return d1.driver.compareTo(d2.driver);
		}
	}

	/**
	 * Orders teams by ascending team_number using comparisons rather than subtraction, so no
	 * overflow can occur.
	 */
	protected class TeamComparator implements Comparator<TeamEntry> {
		@Override
		public int compare(TeamEntry t1, TeamEntry t2) {
			return t1.team_number > t2.team_number ? 1 : t1.team_number < t2.team_number ? -1 : 0;
		}
	}

	/**
	 * Orders circuit entries by place with String.compareTo.
	 */
	protected class CircuitComparator implements Comparator<CalendarEntry> {
		@Override
		public int compare(CalendarEntry c1, CalendarEntry c2) {
			return c1.place.compareTo(c2.place);
		}
	}
	
	/**
	 * Native methods. A call throws UnsatisfiedLinkError unless a loaded native library provides
	 * them. getS2's result is the string that checkServerTrusted matches against the certificate
	 * digests.
	 */
	public native String getS();
	public native String getS2();
}
