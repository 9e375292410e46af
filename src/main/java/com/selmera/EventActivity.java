/*
 * Shows the results of one session of a race weekend, chosen by the "event" CalendarEntry and the
 * "event_type" extras. If F1DB reports that the session's data file is absent, the inner
 * DownloadFile task fetches it behind a spinner, and its completion calls showEvent. Otherwise
 * showEvent runs at once. showEvent loads rows from F1DB into an EventAdapter. For qualifying and
 * race only, tapping a row opens that driver's stats.
 */
package com.selmera;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmera.db.CalendarEntry;
import com.selmera.db.EventEntry;
import com.selmera.db.ResultEntry;
import com.selmera.db.adapter.EventAdapter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

public class EventActivity extends BaseActivity {
	public static final int DIALOG_DOWNLOAD_PROGRESS = 0;

	/**
	 * Session codes are sent as "event_type" by EventOverviewActivity and passed to F1DB and
	 * CalendarEntry to pick the session's data.
	 */
	public static final int EVENT_P1 = 1;
	public static final int EVENT_P2 = 2;
	public static final int EVENT_P3 = 3;
	public static final int EVENT_QUALIFYING = 4;
	public static final int EVENT_GRID = 5;
	public static final int EVENT_RACE = 6;

	/**
	 * Created only when a download is needed and null otherwise. DownloadFile uses it without a
	 * check, so the task must only start after it is built.
	 */
	private ProgressDialog mProgressDialog;
	private CalendarEntry ce;
	private int event_type;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.event_results_view);
        Intent intent = getIntent();
        ce = (CalendarEntry)intent.getSerializableExtra("event");
        // A missing extra gives 0, which matches no case below, so the session label keeps its
        // layout text.
        event_type = intent.getIntExtra("event_type", 0);
        TextView tv = (TextView)findViewById(R.id.ev_gp_name);
        // For example, place "Monza" gives "Monza GP".
        tv.setText(ce.place + " GP");
        TextView gp_type = (TextView)findViewById(R.id.ev_gp_type);
        switch (event_type) {
	        case EVENT_P1:
	        	gp_type.setText(R.string.practice1);
	        	break;
	        case EVENT_P2:
	        	gp_type.setText(R.string.practice2);
				break;
	        case EVENT_P3:
	        	gp_type.setText(R.string.practice3);
				break;
	        case EVENT_QUALIFYING:
	        	gp_type.setText(R.string.qualifying);
				break;
	        case EVENT_GRID:
	        	gp_type.setText(R.string.Grid_t);
				break;
	        case EVENT_RACE:
	        	gp_type.setText(R.string.race);
				break;
        }

        mProgressDialog  = null;
		F1DB db = F1DB.getInstance(getApplicationContext());
        if (!db.practiceDBexists(ce, event_type)) {
			String filename = ce.getPracticeDBname(event_type);
			mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getResources().getString(R.string.loading));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(false);
            mProgressDialog.setCanceledOnTouchOutside(false);
            mProgressDialog.setMax(100);
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			// The parameters must be URL, file name and context in that order; doInBackground
			// casts them by position.
			new DownloadFile().execute("https://www.calendar-files.example/DOWNLOAD_PATH_TOKEN/" + filename, filename, getApplicationContext());
			
        } else {
			showEvent();
        }
	}

    @Override
    public void onStart() {
    	super.onStart();
    }

    /**
     * Runs on the main thread from both paths in onCreate. Any exception while loading or binding
     * is printed, and the list is left without an adapter.
     */
    private void showEvent() {
        final ListView lv = (ListView) findViewById(R.id.event_results_view);
		try {
			F1DB db = F1DB.getInstance(getApplicationContext());
			EventAdapter er = new EventAdapter(this, R.layout.event_row, event_type, db.loadEventData(ce, event_type));
			lv.setAdapter(er);
			lv.setBackgroundResource(R.drawable.app_background);
			lv.setDivider(null);
			lv.setDividerHeight(0);
			// Only these two session types get row taps.
			if ((EVENT_QUALIFYING == event_type) || (EVENT_RACE == event_type)) {
				lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long rowID) {
						// A ResultEntry with only Id set is enough: DriverInfoActivity reads just
						// re.Id from it and then opens the stats tab.
						EventEntry ee = (EventEntry) lv.getItemAtPosition(position);
						ResultEntry re = new ResultEntry();
						re.Id = ee.driver_id;
						Intent intent = new Intent(EventActivity.this, DriverInfoActivity.class);
						intent.putExtra("entity", re);
						startActivity(intent);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
	
	@Override
	public void dataUpdated() {}
	
    /**
     * An inner class, so it reaches the activity's dialog and showEvent. The work happens in the
     * background, and the pre, progress and post callbacks run on the main thread.
     */
    protected class DownloadFile extends AsyncTask<Object, Integer, String> {

    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		mProgressDialog.show();
    	}
    	
		@Override
		protected void onProgressUpdate(Integer... progress) {
			super.onProgressUpdate(progress);
			mProgressDialog.setProgress(progress[0]);
		}
		/**
		 * doInBackground always returns null, so the spinner closes and showEvent runs whether or
		 * not the file was saved.
		 */
		@Override
	    protected void onPostExecute(String result) {
	        super.onPostExecute(result);
	        mProgressDialog.dismiss();
			showEvent();
	    }
        @Override
        protected String doInBackground(Object... params) {
        	int count;
			HttpsURLConnection ucon = null;
			try {
	    		URL url = new URL((String)params[0]);
	    		String fileToSave = (String)params[1];
	    		Context context = (Context)params[2];
				ucon = (HttpsURLConnection) url.openConnection();
				F1DB.addTrustedManager(ucon);
				ucon.setUseCaches(false);
				ucon.connect();
				InputStream is = new BufferedInputStream(ucon.getInputStream());
				// The whole body is buffered in memory before the file is opened, so a read
				// failure leaves no partial file under fileToSave.
				ByteArrayOutputStream baos = new ByteArrayOutputStream();

				byte data[] = new byte[10240];
				while ((count = is.read(data)) != -1) {
					baos.write(data, 0, count);
				}
				is.close();
				Thread.sleep(500);
				
		        // MODE_PRIVATE replaces any existing file with this name.
		        FileOutputStream out = context.openFileOutput(fileToSave, Context.MODE_PRIVATE);
				out.write(baos.toByteArray());
				out.close();
				
			} catch (Exception e) {
	    		// Failures are only logged; the method still returns null, and no retry follows.
	    		Log.e(toString(), "Error downloading " + params[0]);
	    		e.printStackTrace();
			} finally {
				if (ucon != null) {
					ucon.disconnect();
				}
			}
			return null;
        }
   }
}
