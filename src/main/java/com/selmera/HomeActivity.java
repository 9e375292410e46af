/*
 * Shows the home screen for the next race (header, flag, session times, pole sitter, live markers
 * and a list of previous races), reading everything from the F1DB singleton. onStart first fills
 * the fields and views from the local database through loadData and updateUI, then starts a
 * DownloadFile task when the stored copy is stale or no next event exists. The task fetches the
 * database file in the background, passes large bodies to a native decode step and saves the
 * bytes. It then compares database timestamps and may sync device calendar events. On the UI
 * thread it reloads the data, refreshes the screen and re-enables the refresh menu item. The
 * nextEvent, te and days_to_next_event fields are shared by all of these steps and are only valid
 * after loadData has run.
 */
package com.selmera;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.selmera.db.CalendarEntry;
import com.selmera.db.EventEntry;
import com.selmera.db.PrevRaceEntry;
import com.selmera.db.ResultEntry;
import com.selmera.db.TimeTableEntry;
import com.selmera.db.adapter.PrevRacesAdapter;
import com.selmera.livedata.LiveViewActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.net.ssl.HttpsURLConnection;

public class HomeActivity extends Activity {

	/**
	 * The upcoming event shown on screen; set only by loadData, and null means there is no next
	 * event, in which case updateUI and updateEventLiveStatus draw nothing.
	 */
	private CalendarEntry nextEvent = null;
	private ResultEntry pole_pos = null;
	/**
	 * Session timetable of nextEvent, loaded together with it in loadData and read by updateUI and
	 * updateEventLiveStatus.
	 */
	private TimeTableEntry te = null;
	/**
	 * Time of the last successful download; null after creation, so the first onStart of each
	 * instance always downloads.
	 */
	private Date lastDbUpdate = null;
	/**
	 * Starts at -1 and stays so until loadData finds a next event; onStart treats values 0 to 2 as
	 * a race weekend.
	 */
	private int days_to_next_event = -1;
	private ArrayList<EventEntry> lastRaceResults = null;
	/**
	 * True only for downloads started from the refresh menu item; it controls whether the progress
	 * dialog and the result alerts are shown.
	 */
	private boolean manuallyUpdated = false;
	/**
	 * Kept from onCreateOptionsMenu so the download task and updateRaceMode can reach menu items;
	 * null until the menu exists, which every user checks first.
	 */
	protected Menu myMenu = null;
	private boolean gotoLiveView = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_view_pole_pos);			

		ActionBar actionBar = getActionBar();
		actionBar.show();

		
		// The adapter starts empty and is filled by loadData and updateUI, which cast it back to
		// PrevRacesAdapter.
		ListView prevRacesList = (ListView)findViewById(R.id.prev_races_list);
		prevRacesList.setAdapter( new PrevRacesAdapter(this, 0, new ArrayList<PrevRaceEntry>()) );
		prevRacesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
				Intent intent = new Intent(HomeActivity.this,EventOverviewActivity.class);
				PrevRaceEntry pre = (PrevRaceEntry)prevRacesList.getItemAtPosition(position);
				// The list row holds only a calendar id, so the full CalendarEntry is looked up
				// again before being passed as the "event" extra.
				CalendarEntry ce = F1DB.getInstance(getApplicationContext()).getEventWithId(pre.calendar_id);
				intent.putExtra("event", ce);
				startActivity(intent);
		    }
		});
		
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onStart() {
		super.onStart();

		//first load from db (may be out of date)
		loadData(false);
		
		//fetch from web again only if the last update is older than the update interval
		boolean full_load = true;
		if( lastDbUpdate != null ) {
			// Thresholds are negative seconds: -43200 for 12 hours normally, and -300 when the
			// next event is 0 to 2 days away. For example, days_to_next_event = 1 selects -300, so
			// a copy older than 5 minutes triggers a download.
			int time_diff = -60*60*12;		//update twice a day
			if( days_to_next_event >= 0 && days_to_next_event <= 2 )
				time_diff = -60*5;		//in race weekend update every 5 minutes
			Date now = new Date();
			long diff = Utils.timeIntervalSinceDate(now, lastDbUpdate);
			if( diff >= time_diff )
				full_load = false;
		}
		// The screen is drawn from local data before any download, so something appears even when
		// offline.
		updateUI();
		
		//now try to fetch from web in background thread
		if( full_load || nextEvent == null  ) {
			manuallyUpdated = false;
			new DownloadFile(HomeActivity.this).execute("https://downloads.calendar-app.example/00000000-0000-0000-0000-000000000000/db/2020/f12020.db",getApplicationContext());
		}	
	}
	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Builds the header from days_to_next_event rather than from the argument: 0 gives "today", 1
	 * gives "tomorrow", and 3 gives "(in 3 days)".
	 */
	private String getNextEventHeader(CalendarEntry ce) {

        switch (days_to_next_event) {
            case 0:
                return getResources().getString(R.string.next_race) + " (" + getResources().getString(R.string.today) + ")";
            case 1:
                return getResources().getString(R.string.next_race) + " (" + getResources().getString(R.string.tomorrow) + ")";
            default:
                return getResources().getString(R.string.next_race) + " (in " + days_to_next_event + " " + getResources().getString(R.string.days) + ")";
		}

	}

	/**
	 * Opens the live view when Utils.timeIntervalSinceDate(event date, now) is zero or more, and
	 * the event overview otherwise. Nothing happens while no next event is loaded.
	 */
	public void showNextRace(View v) {
		Date now = new Date();
		if( nextEvent == null )
			return;
		gotoLiveView = false;
		long lt = Utils.timeIntervalSinceDate(nextEvent.date, now);
		if( lt >= 0 ) {
			doStartLiveView();
			return;
		}
			
		Intent intent = new Intent(HomeActivity.this,EventOverviewActivity.class);
		intent.putExtra("event", nextEvent);
		startActivity(intent);
	}
	
	static {
		// Loads the native library that provides decode and setConnectionType; it must run before
		// either native method is called, so it sits in a static block.
		System.loadLibrary("helper");
    }


	/**
	 * Downloads the database file off the UI thread. The arguments are the URL string and a
	 * Context, and the result is the HTTP code, or 0 on any failure. The version fields are
	 * written in doInBackground and read in onPostExecute.
	 */
	protected class DownloadFile extends AsyncTask<Object, Integer, Integer> {
		private ProgressDialog progress;
		private Activity activity;
		private long start_db_update;
		private long current_db_version;
		private long new_db_version;
		
		public DownloadFile(HomeActivity activity) {
			this.activity = activity;
			// The dialog is created here but shown only for manual refreshes.
			progress = new ProgressDialog(this.activity);
			progress.setMessage(getResources().getString(R.string.loading));
			progress.setCancelable(false);
			progress.setCanceledOnTouchOutside(false);
		}
		
		@Override
		protected void onPreExecute() {
			if( myMenu != null ) {
				MenuItem mi = myMenu.findItem(R.id.action_refresh);
				// Disabling refresh keeps a second download from starting from the menu until
				// onPostExecute enables it again.
				if( mi != null )
					mi.setEnabled(false);
			}
			if( manuallyUpdated )
				progress.show();
			// Start time used by doInBackground to stretch short downloads to about 1.5 s.
			start_db_update = System.currentTimeMillis();
		}

		@Override
		protected void onPostExecute(Integer response_code) {
			// 0 means no response code was read or the download failed. Codes from 1 to 399
			// count as success.
			if( response_code != 0 && response_code <= 399 ) {
				// Data is reloaded with force only when the database timestamp changed, so an
				// unchanged download keeps the current next event and timetable.
				loadData(current_db_version != new_db_version);

				lastDbUpdate = new Date();
				updateUI();	
				
				// Broadcast after every successful download, whether or not the version changed.
				Intent intent = new Intent("com.selmera.DATA_UPDATED");
				sendBroadcast(intent);	
				
				// The success alert appears only for a manual refresh that actually brought a new
				// database version.
				if( manuallyUpdated && (current_db_version != new_db_version)) {
		        	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		    		builder.setMessage(R.string.SuccessfullyUpdated_t);
		    		builder.setTitle(R.string.update);
		    		builder.setPositiveButton(R.string.close,null);
		    		builder.setCancelable(false);
		    		AlertDialog a = builder.create();
		    		a.show();
		            builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {}
		            });
				}
			}
			else if( manuallyUpdated ) {
	        	AlertDialog.Builder builder = new AlertDialog.Builder(activity);
	    		builder.setMessage(R.string.CannotDownload);
	    		builder.setTitle(R.string.Error);
	    		builder.setPositiveButton("OK",null);
	    		builder.setCancelable(false);
	    		AlertDialog a = builder.create();
	    		a.show();
	            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {}
	            });
			}
			
			if( myMenu != null ) {
				MenuItem mi = myMenu.findItem(R.id.action_refresh);
				if( mi != null )
					mi.setEnabled(true);
			}			
			// Runs on both success and failure, so menu visibility reflects race mode after every
			// download.
			updateRaceMode();
			progress.dismiss();
		}

		@Override
		protected Integer doInBackground(Object... aurl) {
			int response_code = 0;
			URL url;
			Context context;
			HttpsURLConnection con = null;
			try {
				url = new URL((String) aurl[0]);
				context = (Context)aurl[1];
				
				con = (HttpsURLConnection) url.openConnection();
				// The connection goes through F1DB and the native setConnectionType before
				// connect, so both must accept an HttpsURLConnection; a plain http URL would fail
				// the cast and end in the catch with code 0.
				F1DB.addTrustedManager(con);
				
				setConnectionType(con);			
				con.setUseCaches(false);
		        con.connect();
		        response_code = con.getResponseCode();
		        
		        // The whole body is buffered in memory in 10 KB reads before anything is written
		        // to disk.
		        InputStream is = new BufferedInputStream(con.getInputStream());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buf = new byte[10240];
		        int cnt;
		        
		        while( (cnt = is.read(buf)) != -1 ) 
		        	baos.write(buf, 0, cnt);
		        is.close();
		        byte[] b = baos.toByteArray();
		        
		        // Only bodies longer than 4096 bytes go through the native decode; shorter ones
		        // are saved unchanged.
		        if( b.length > 4096 )
		        	decode(b);
		        
				// The bytes go to the temporary database file in private app storage;
				// F1DB.checkDatabaseAfterDownload works from there.
				FileOutputStream fos = context.openFileOutput(F1DB.DB_NAME_TMP, MODE_PRIVATE);				
				fos.write(b);
				fos.close();
				baos.close();							
		        
				F1DB db_instance = F1DB.getInstance(getApplicationContext());
				
				// The timestamp is read before and after checkDatabaseAfterDownload so
				// onPostExecute can tell whether the stored database changed.
				current_db_version = db_instance.getDBTimestamp();
				db_instance.checkDatabaseAfterDownload();
				new_db_version = db_instance.getDBTimestamp();
				
				int ical_db_version = db_instance.getCalendarVersion();	
				SharedPreferences sp = getSharedPreferences(Utils.F1_PREFS_NAME,Context.MODE_PRIVATE);
				// A stored value of -1, or no value, means no calendar version was recorded, so
				// the first download only records the version and syncs nothing.
				int connected_ical_version = sp.getInt("ical_version", -1);
				int new_android_calendar_id = sp.getInt("android_calendar_id", CalendarSyncActivity.CALENDAR_ID);
				
				// Existing events are synced only if a version was stored before, the downloaded
				// calendar version is higher, and the calendar id is not -1. A missing id defaults
				// to CALENDAR_ID.
				if( connected_ical_version > -1 ) {
					if( ical_db_version > connected_ical_version && -1 != new_android_calendar_id ) {
				        //check permission
				        if( ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_CALENDAR)
				        		== PackageManager.PERMISSION_GRANTED && 
				        	ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALENDAR)
				        		== PackageManager.PERMISSION_GRANTED ) {
				        	
				        	//sync existing..
				        	Utils.sync_existing_events(context, new_android_calendar_id);			        	
				        } else {
				        	// Permission is not granted, request it
				            ActivityCompat.requestPermissions(activity,
				                    new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR},
				                    28);
				        }
					}					
				}
				
				// The version is saved even when sync was skipped or permission was requested, so
				// a later grant is handled by onRequestPermissionsResult and not by a re-download.
				SharedPreferences.Editor spe = sp.edit();
				spe.putInt("ical_version", ical_db_version);
				spe.commit();
			}
			catch(Exception e) {
				Log.e(toString(),"Error downloading " + aurl[0]);
				e.printStackTrace();
				// Any failure, including a failed read after a code was received, reports 0 so
				// onPostExecute treats it as an error.
				response_code = 0;
			}	
			catch(Throwable t) {
				Log.e(toString(),"Error downloading " + aurl[0]);
				t.printStackTrace();
				response_code = 0;
			}
			finally {
				if( con != null )
					con.disconnect();		
				//if download was fast, wait up to 1.5 s to show progress...
				long diff = 1500L - (System.currentTimeMillis() - start_db_update);
				if( diff > 100L) {
					try {
						Thread.sleep(diff);
					}catch(InterruptedException ie) {}
				}
			}
			return response_code;
		}
	}
	
	
	/**
	 * Fills lastRaceResults with the top three finishers of the given event and pole_pos with its
	 * qualifying winner, both through parameterised queries on calendar_id.
	 */
	private void initLastRaceData(CalendarEntry ce) {
		if( lastRaceResults != null )
			lastRaceResults.clear();
		
		F1DB db_instance = F1DB.getInstance(getApplicationContext());
		SQLiteDatabase db = db_instance.getDatabase();

		String[] params = new String[1];
		params[0] = Integer.toString(ce.calendar_id);
		Cursor cs = null;
		
		//last race results
		cs = db.rawQuery("select d.name,r.position,r.time,di.flag from race r,driver d,driver_info di where r.calendar_id=? and r.driver_id=d.id and d.id=di.id order by r.position limit 3",params);
		try {
			lastRaceResults = new ArrayList<EventEntry>();
			if (cs.moveToFirst()) {
				do {
					EventEntry se = new EventEntry();
					se.calendar_id = ce.calendar_id;
					se.driver = cs.getString(0);
					se.position = cs.getInt(1);
					se.time = cs.getString(2);
					// The flag column of driver_info is stored in the team field.
					se.team = cs.getString(3);
					lastRaceResults.add(se);
				} while (cs.moveToNext());
			}
		}
		finally {
			cs.close();
		}

		//pole data
		cs = db.rawQuery("select d.name,q.position,di.flag from qualifying q,driver d,driver_info di where q.calendar_id=? and q.driver_id=d.id and d.id=di.id and q.position=1",params);
		try {
			// With no qualifying row, pole_pos keeps its previous value instead of being reset.
			if (cs.moveToFirst()) {
				pole_pos = new ResultEntry();
				pole_pos.driver = cs.getString(0);
				pole_pos.pos = cs.getInt(1);
				pole_pos.flag = cs.getString(2);
			}
		}
		finally {
			cs.close();
		}
		
		db.close();
	}
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Titles are rewrapped as white spans each time the menu is prepared, which also recolors
		// items whose visibility changed.
		for(int i=0; i<menu.size(); i++) {
			MenuItem mi = menu.getItem(i);
			String s = mi.getTitle().toString();
			Spannable ss = new SpannableString(s);
			ss.setSpan(new ForegroundColorSpan(Color.WHITE), 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mi.setTitle(ss);
		}
		return true;
	}		
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.action_bar, menu);
		myMenu = menu;
		// Race mode is applied as soon as the menu exists, because downloads may have finished
		// before it was created.
		updateRaceMode();
		return super.onCreateOptionsMenu(menu);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent i = null;
		switch (item.getItemId()) {
			case R.id.action_standings:
				i = new Intent(HomeActivity.this, ResultsActivity.class);
			break;
			case R.id.action_calendar:
				i = new Intent(HomeActivity.this, CalendarActivity.class);
			break;
			case R.id.action_info:
				i = new Intent(HomeActivity.this, InfoActivity.class);
			break;
			case R.id.action_teams:
				i = new Intent(HomeActivity.this, ListTeamsActivity.class);
			break;
			case R.id.action_circuits:
				i = new Intent(HomeActivity.this, ListCircuitsActivity.class);
			break;
			case R.id.action_drivers:
				i = new Intent(HomeActivity.this, ListDriversActivity.class);
			break;
			case R.id.action_rules:
				i = new Intent(HomeActivity.this, RulesActivity.class);
			break;
			case R.id.action_news:
				i = new Intent(HomeActivity.this, NewsActivity.class);
			break;
			case R.id.action_sync:
				i = new Intent(HomeActivity.this, CalendarSyncActivity.class);
			break;
			case R.id.action_refresh:
				manuallyUpdated = true;
				// Same download as onStart, but manuallyUpdated makes the task show progress and
				// alerts.
				new DownloadFile(HomeActivity.this).execute("https://downloads.calendar-app.example/00000000-0000-0000-0000-000000000000/db/2020/f12020.db",getApplicationContext());
			break;
		}
		if( i != null )
			startActivity(i);
		// All handled items still fall through to the superclass, so the return value is what the
		// superclass returns.
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Redraws the next-race block, session colors, pole section, header height and previous-race
	 * list from the fields set by loadData, then refreshes the live markers. Nothing is drawn
	 * without a next event.
	 */
	private void updateUI() {
		if( nextEvent == null )
			return;
		
		Date now = new Date();
		int comingColor = getResources().getColor(R.color.MY_YELLOW);
		int pastColor = getResources().getColor(R.color.MY_YELLOW_DARK);
		
		//update next race info
		TextView tv = (TextView)findViewById(R.id.hv_next_race_header);
		tv.setText(getNextEventHeader(nextEvent));
        
		ImageView iv = (ImageView)findViewById(R.id.hv_flag);
        iv.setImageResource(Utils.getImageID(HomeActivity.this, Utils.getBigFlagName(nextEvent.country_flag)));

        tv = (TextView)findViewById(R.id.hv_place);
        tv.setText(nextEvent.place);
        
        tv = (TextView)findViewById(R.id.hv_circuit);
        tv.setText("  " + nextEvent.name);
        
        tv = (TextView)findViewById(R.id.hv_date);
        tv.setText(Utils.getShortDate(nextEvent.date));

        tv = (TextView)findViewById(R.id.hv_time);
        tv.setText(Utils.getShortTime(nextEvent.date));
        
        //update sessions
        DateFormat df_wday = DateFormat.getDateInstance(DateFormat.FULL);
        tv = (TextView)findViewById(R.id.hv_fr_head);
        tv.setText("  " + df_wday.format(te.p1_b));
        
        tv = (TextView)findViewById(R.id.hv_t1_time);
        String st = Utils.getShortTime(te.p1_b) + " - " + Utils.getShortTime(te.p1_e);
        tv.setText(st);
        // A practice session turns to the darker color once its end time has passed; the time text
        // and its label share the color.
        if( now.after(te.p1_e )) {
        	tv.setTextColor(pastColor);
        	tv = (TextView)findViewById(R.id.hv_t1);
        	tv.setTextColor(pastColor);
        }
        else {
        	tv.setTextColor(comingColor);
        	tv = (TextView)findViewById(R.id.hv_t1);
        	tv.setTextColor(comingColor);
        }
        
        tv = (TextView)findViewById(R.id.hv_t2_time);
        st = Utils.getShortTime(te.p2_b) + " - " + Utils.getShortTime(te.p2_e);
        tv.setText(st);
        if( now.after(te.p2_e )) {
        	tv.setTextColor(pastColor);
        	tv = (TextView)findViewById(R.id.hv_t2);
        	tv.setTextColor(pastColor);
        }
        else {
        	tv.setTextColor(comingColor);
        	tv = (TextView)findViewById(R.id.hv_t2);
        	tv.setTextColor(comingColor);
        }

        tv = (TextView)findViewById(R.id.hv_sa_head);
        tv.setText("  " + df_wday.format(te.p3_b));
        
        tv = (TextView)findViewById(R.id.hv_t3_time);
        st = Utils.getShortTime(te.p3_b) + " - " + Utils.getShortTime(te.p3_e);
        tv.setText(st);
        if( now.after(te.p3_e )) {
        	tv.setTextColor(pastColor);
        	tv = (TextView)findViewById(R.id.hv_t3);
        	tv.setTextColor(pastColor);
        }
        else {
        	tv.setTextColor(comingColor);
        	tv = (TextView)findViewById(R.id.hv_t3);
        	tv.setTextColor(comingColor);
        }
        
        tv = (TextView)findViewById(R.id.hv_q_time);
        tv.setText(Utils.getShortTime(te.q));
        // Qualifying has only a start time, so it counts as past one hour after it begins; a 14:00
        // start becomes dark after 15:00.
        if( now.after(new Date(te.q.getTime() + 1000*60*60))) {
        	tv.setTextColor(pastColor);
        	tv = (TextView)findViewById(R.id.hv_q);
        	tv.setTextColor(pastColor);
        }
        else {
        	tv.setTextColor(comingColor);
        	tv = (TextView)findViewById(R.id.hv_q);
        	tv.setTextColor(comingColor);
        }
                
        //show/hide pole data
        float scale = getApplicationContext().getResources().getDisplayMetrics().density;
    	int headerHeight = 0;
    	RelativeLayout homeView = (RelativeLayout)findViewById(R.id.home_view);
        if( nextEvent.hasQdata ) {
        	// Heights are density-independent units converted to pixels with rounding. At density
        	// 2.0 the header is 546 px with pole data and 450 px without.
        	headerHeight = (int) (273.0f * scale + 0.5f);

	        try {
		        F1DB db_instance = F1DB.getInstance(getApplicationContext());
		        ResultEntry pole = db_instance.getPolePosData(nextEvent.calendar_id); 
		        ImageView iv_flag = (ImageView) findViewById(R.id.hv_polepos_flag);
		        tv = (TextView)findViewById(R.id.hv_pole_pos);
		        tv.setText(pole.driver);
		        iv_flag.setImageResource(Utils.getImageID(HomeActivity.this, pole.flag));
	        } catch (Exception e) {
	        	// Any failure while loading or showing the pole sitter falls back to the shorter
	        	// header, hiding the pole row.
	        	headerHeight = (int) (225.0f * scale + 0.5f);
	        }
        } else {
        	headerHeight = (int) (225.0f * scale + 0.5f);
        }
        LayoutParams lp = homeView.getLayoutParams();
        // The existing LayoutParams object is changed in place, and the new height is used at the
        // next layout pass.
        lp.height = headerHeight;
        
        //load previous races list
        ListView prevRacesList = (ListView)findViewById(R.id.prev_races_list);
        try {
	        F1DB db_instance = F1DB.getInstance(getApplicationContext());
	        PrevRacesAdapter pra = (PrevRacesAdapter)prevRacesList.getAdapter();
	        pra.clear();
	        pra.addAll(db_instance.loadPrevRaces());
	        pra.notifyDataSetChanged();
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
        updateEventLiveStatus();
	}
	
	/**
	 * Shows a live marker beside each session whose window contains the current time. Qualifying
	 * uses a window of 60 from its start and the race one of 60*4, as passed to
	 * Utils.containsDate.
	 */
	private void updateEventLiveStatus() {
		Date now = new Date();
		if( nextEvent == null )
			return;

        ImageView iv = (ImageView)findViewById(R.id.hv_live_t1);
        iv.setVisibility(Utils.containsDate(now, te.p1_b, te.p1_e) ? View.VISIBLE : View.INVISIBLE);
        iv = (ImageView)findViewById(R.id.hv_live_t2);
        iv.setVisibility(Utils.containsDate(now, te.p2_b, te.p2_e) ? View.VISIBLE : View.INVISIBLE);
        iv = (ImageView)findViewById(R.id.hv_live_t3);
        iv.setVisibility(Utils.containsDate(now, te.p3_b, te.p3_e) ? View.VISIBLE : View.INVISIBLE);
        iv = (ImageView)findViewById(R.id.hv_live_q);
        iv.setVisibility(Utils.containsDate(now, te.q, 60) ? View.VISIBLE : View.INVISIBLE);
        iv = (ImageView)findViewById(R.id.hv_live_race);
        iv.setVisibility(Utils.containsDate(now, nextEvent.date, 60*4) ? View.VISIBLE : View.INVISIBLE);
	}
	
	/**
	 * Refreshes calendar data and picks the event following now. The timetable and previous-race
	 * list are reloaded only when there was no event before, the next event changed id, or
	 * force_load is set. For example, on the first call nextEvent is null, so everything loads.
	 */
	protected void loadData(boolean force_load) {
        F1DB db_instance = F1DB.getInstance(getApplicationContext());
        db_instance.loadCalendarDS(true);
        
		CalendarEntry ne = db_instance.getNextEvent(new Date());
		// A null result from getNextEvent keeps the event already shown, unless a reload is
		// forced, which then sets nextEvent to null.
		boolean full_reload = ((nextEvent != null && (ne == null || ne.calendar_id == nextEvent.calendar_id) && !force_load) ? false : true);	
		
		if( full_reload ) {
			nextEvent = ne;
			if( nextEvent != null ) {
				te = db_instance.getTimeTable(nextEvent);
			}	
			ListView prevRacesList = (ListView)findViewById(R.id.prev_races_list);
			PrevRacesAdapter pra = (PrevRacesAdapter)(prevRacesList.getAdapter());
			pra.clear();
			pra.addAll(db_instance.loadPrevRaces());		
			pra.notifyDataSetChanged();						
		}	
		
		// The day count is recomputed on every call, even without a full reload, so the header
		// stays right as days pass.
		if( nextEvent != null )
			days_to_next_event = Utils.daysToEvent(nextEvent.date);
	}
	/**
	 * In race mode the drivers, teams and circuits items are hidden; outside it they are shown
	 * again, but only when drivers is currently hidden, to avoid needless changes.
	 */
	protected void updateRaceMode() {
		if( myMenu == null )
			return;
		if( Utils.getRaceMode() ) {
			myMenu.findItem(R.id.action_drivers).setVisible(false);
			myMenu.findItem(R.id.action_teams).setVisible(false);
			myMenu.findItem(R.id.action_circuits).setVisible(false);
		}
		else {
			MenuItem mi = myMenu.findItem(R.id.action_drivers);
			if( !mi.isVisible() ) {
				mi.setVisible(true);
				myMenu.findItem(R.id.action_teams).setVisible(true);
				myMenu.findItem(R.id.action_circuits).setVisible(true);
			}
		}
	}
	//result of the calendar permission request made in DownloadFile
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
        	// 28 matches the request code used in DownloadFile.
        	case 28: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                	SharedPreferences sp = getSharedPreferences(Utils.F1_PREFS_NAME,Context.MODE_PRIVATE);
                	int new_android_calendar_id = sp.getInt("android_calendar_id", CalendarSyncActivity.CALENDAR_ID);
					if( -1 != new_android_calendar_id ) {
			        	Utils.sync_existing_events(this, new_android_calendar_id);
					}
                }
        	}
        }
	}
	
	private void doStartLiveView() {
		Intent i = new Intent(HomeActivity.this,LiveViewActivity.class);
		// The live view gets the same "event" extra as the event overview.
		i.putExtra("event", nextEvent);
		startActivity(i);		
	}
	private native void decode(byte[] b);
	private native void setConnectionType(HttpURLConnection con);
}
