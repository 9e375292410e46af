/*
 * Hosts the live view of one calendar event that is passed in the intent extra "event". The screen
 * has a three-page pager of live fragments, a header showing lap, track status, weather and air
 * temperature, and a polling loop. While the activity is resumed, a handler runs the poll every 5
 * seconds. Each poll asks the download service for the event's live database file. It runs the
 * file bytes through the native decode when there are more than 2048 of them, writes them back to
 * the same private file, and broadcasts the update action the fragments listen for. Finally it
 * redraws the header from the database.
 */
package com.selmera.livedata;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.selmera.DownloadService;
import com.selmera.F1DB;
import com.selmera.R;
import com.selmera.Utils;
import com.selmera.db.CalendarEntry;
import com.selmera.db.LiveHeaderEntry;
import com.viewpagerindicator.LinePageIndicator;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class LiveViewActivity extends FragmentActivity {
	private ViewPager mViewPager;
	private TabsPagerAdapter mTabsAdapter;
	/**
	 * This is null when the intent has no event. In that case onCreate stops early and onResume
	 * schedules no poll.
	 */
	private CalendarEntry ce;
	private Handler handler = new Handler();
	/**
	 * Application context, set at the end of onCreate; the poll uses it to open the live file.
	 */
	private Context ctx;
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			F1DB f1db = F1DB.getInstance(getApplicationContext());
			String name = F1DB.getLiveDbName(ce.calendar_id);
			DownloadService ds = DownloadService.getInstance(getApplicationContext());

			// The file is read, decoded and broadcast only when get returns true. Either way, the
			// next poll is still scheduled below.
			if (ds.get(name, 5000L)) {
				try {
					FileInputStream is = ctx.openFileInput(name);
					ByteArrayOutputStream bos = new ByteArrayOutputStream();
					byte[] buffer = new byte[10240];
					// Copies the whole file into memory in 10240-byte chunks until read returns
					// -1.
					for (int len; (len = is.read(buffer)) != -1;)
						bos.write(buffer, 0, len);
					is.close();

					byte[] data = bos.toByteArray();
					// decode receives the array and the event id, and the array is written back
					// afterwards. Files of 2048 bytes or fewer are rewritten unchanged.
					if (data.length > 2048)
						decode(data, ce.calendar_id);

					FileOutputStream fos = ctx.openFileOutput(name, Context.MODE_PRIVATE);
					fos.write(data);
					fos.close();

					bos.close();
				} catch (IOException e) {
					Log.e("Error", e.getLocalizedMessage());
				}

				// This action must match the filter in LiveDataBase, so that each resumed page
				// calls its updateData.
				Intent intent = new Intent("com.selmera.LIVE_DATA_UPDATED");
				sendBroadcast(intent);

				LiveHeaderEntry header = f1db.getLiveHeaderData(ce.calendar_id);
				updateHeaderData(header);
			}
			// The runnable reposts itself, so polling continues until onPause removes it.
			handler.postDelayed(this, 5000L);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_live_view);
		
		ce = (CalendarEntry) getIntent().getSerializableExtra("event");
		if (ce == null) {
			return;
		}

		F1DB db = F1DB.getInstance(getApplicationContext());
		
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mTabsAdapter = new TabsPagerAdapter(getSupportFragmentManager());
		mTabsAdapter.setCalendarId(ce.calendar_id);
		mViewPager.setAdapter(mTabsAdapter);
		
	    LinePageIndicator mLinePageIndicator = (LinePageIndicator)findViewById(R.id.titles);
	    mLinePageIndicator.setViewPager(mViewPager);

	    // The header is first filled from data already stored, before any poll has run.
	    LiveHeaderEntry header = db.getLiveHeaderData(ce.calendar_id);
	    updateHeaderData(header);
		
		TextView textView = (TextView) findViewById(R.id.hr_place);
		textView.setText(ce.place + " GP");
		
		ActionBar.TabListener tabListener = new ActionBar.TabListener() {
			@Override
			public void onTabSelected(android.app.ActionBar.Tab tab, FragmentTransaction ft) {
				mViewPager.setCurrentItem(tab.getPosition());
			}

			@Override
			public void onTabReselected(android.app.ActionBar.Tab tab, FragmentTransaction ft) {
			}

			@Override
			public void onTabUnselected(android.app.ActionBar.Tab tab, FragmentTransaction ft) {
			}
		};
		
		// onResume sets the keep-screen-on flag again and onPause clears it, so the screen stays
		// on only while the activity is in front.
		Window w = getWindow();
		w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ctx = getApplicationContext();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The first poll comes 5 seconds after resuming, not at once; without an event there is
		// nothing to poll.
		if (ce != null)
			handler.postDelayed(runnable, 5000L);
		Window w = getWindow();
		w.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeCallbacks(runnable);
		Window w = getWindow();
		w.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	private void updateHeaderData(LiveHeaderEntry headerEntry) {
		// A null header leaves the header views as they were.
		if (headerEntry == null)
			return;

		final TextView tvlap = (TextView)findViewById(R.id.hr_lap);
		// For example, curr_lap 12 and num_laps 57 show as "12/57".
		tvlap.setText(headerEntry.curr_lap + "/" + headerEntry.num_laps);

		int dr;

		// An unknown track status falls back to the green image, and an unknown weather code falls
		// back to sunny.
		switch (headerEntry.track_status) {
		case 1: // track is green
			dr = Utils.getImageID(getApplicationContext(), "status_green.png");
			break;
		case 2: // track is yellow
			dr = Utils.getImageID(getApplicationContext(), "status_yellow.png");
			break;
		case 4: // SC is deployed
			dr = Utils.getImageID(getApplicationContext(), "status_sc.png");
			break;
		case 5: // red flag
			dr = Utils.getImageID(getApplicationContext(), "status_red.png");
			break;
		default:
			dr = Utils.getImageID(getApplicationContext(), "status_green.png");
			break;
		}

		final ImageView statusIV = (ImageView)findViewById(R.id.hr_status);
		statusIV.setImageResource(dr);

		switch (headerEntry.weather) {
		case 0: // sunny
			dr = Utils.getImageID(getApplicationContext(), "sunny.png");
			break;
		case 1: // rainy
			dr = Utils.getImageID(getApplicationContext(), "rainy.png");
			break;
		default:
			dr = Utils.getImageID(getApplicationContext(), "sunny.png");
			break;
		}

		final ImageView weatherIV = (ImageView)findViewById(R.id.hr_weather);
		weatherIV.setImageResource(dr);

		final TextView temp_air = (TextView)findViewById(R.id.hr_degree);
		// "%.0f" rounds to whole degrees, so an air_temp of 21.6 shows as 22°.
		temp_air.setText(String.format("%.0f", headerEntry.air_temp) + 	"\u00B0");
	}

	/**
	 * Implemented in native code; the Java side only passes the downloaded bytes and the event id.
	 */
	private native void decode(byte[] data, int idx);
}
