/*
 * Main screen: loads the calendar from F1DB at start, fills a grid with menu items and opens one
 * screen per tapped position. The refresh action runs DownloadFile, which fetches the database
 * file behind a progress dialog, XORs its bytes in blocks and writes them over the app's private
 * database file. It then reloads the calendar, or shows an error dialog when the task returns 0.
 */
package com.selmera;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.selmera.db.adapter.MenuAdapter;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.HttpURLConnection;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainActivity extends Activity implements AdapterView.OnItemClickListener {

	TextView[] text;
	int item;
	GridLayout gl;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_view);
		GridView gridview = (GridView) findViewById(R.id.mv_grid);
		getActionBar().show();
        try {
			F1DB db = F1DB.getInstance(getApplicationContext());
			db.loadCalendarDS(true);
	        gridview.setAdapter(new MenuAdapter(this, db.getMainMenuItems(getResources())));
	        gridview.setOnItemClickListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Case numbers are grid positions, so they follow the order of the items given to the adapter;
	 * any other position leaves intent null and starts nothing.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int pos_in, long id) {
		Intent intent = null;
		switch (pos_in) {
            case 0:
		    	intent = new Intent(this, HomeActivity.class);
		    	break;
			case 1:
		    	intent = new Intent(this, CalendarActivity.class);
		    	break;
			case 2:
		    	intent = new Intent(this, ResultsActivity.class);
		    	break;
			case 3:
		    	intent = new Intent(this, NewsActivity.class);
		    	break;
			case 4:
		    	intent = new Intent(this, ListDriversActivity.class);
		    	break;
			case 5:
		    	intent = new Intent(this, ListTeamsActivity.class);
		    	break;
			case 6:
		    	intent = new Intent(this, ListCircuitsActivity.class);
		    	break;
			case 7:
		    	intent = new Intent(this, RulesActivity.class);
		    	break;
		}
		if (null != intent) {
			startActivity(intent);
		}
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.action_bar, menu);
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Only the refresh item starts a download; every item still goes on to the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		switch (menuItem.getItemId()) {
			case R.id.action_refresh:
				// A fresh task each time, since an AsyncTask instance can be executed only once.
				DownloadFile downLoad = new DownloadFile(this);
				downLoad.execute(
				    "https://www.calendar-host.example/00000000-0000-0000-0000-000000000000/db/2020/f12020.db",
					getApplicationContext());
				break;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	/**
	 * Called from onPostExecute on the UI thread after a new database file has been written.
	 */
	protected void reloadCalendar() {
		F1DB db = F1DB.getInstance(getApplicationContext());
		db.loadCalendarDS(true);
	}
			
	/**
	 * Takes the URL string in objects[0] and a Context in objects[1]; the result is the HTTP
	 * response code, or 0 on any failure.
	 */
	protected class DownloadFile extends AsyncTask<Object, Integer, Integer> {

		private ProgressDialog progress;
		private Activity activity;
		
		/**
		 * The dialog can't be cancelled by back or an outside tap, so the user waits for the task
		 * to finish.
		 */
		public DownloadFile(MainActivity main) {
			activity = main;
	        progress = new ProgressDialog(activity);
	        progress.setMessage(getResources().getString(R.string.loading));
	        progress.setCancelable(false);
	        progress.setCanceledOnTouchOutside(false);
		}
		@Override
		protected void onPreExecute() {
			progress.show();
		}
		
		@Override
		protected void onPostExecute(Integer responseCode) {
			// Only the exception path in doInBackground returns 0; any status code that gets
			// returned takes the reload branch.
			if (responseCode == 0) {
			    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		         builder.setMessage("wrong password or username");
			         builder.setTitle("Error Message...");
			         builder.setPositiveButton("OK", null);
			         builder.setCancelable(false);
			         builder.create().show();
			         builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		    	      @Override
		    	      public void onClick(DialogInterface dialog, int arg1) {
		    	      }
		    	     });
				progress.dismiss();
			} else {
				//Download data finished here
				//Reload data into memory
                reloadCalendar();
                progress.dismiss();
			}
		}
		
		@Override
		protected Integer doInBackground(Object... objects) {
			try {
				URLConnection connection = null;
				try {
					// setDefault is process-wide, so this authenticator answers credential
					// requests for every URL connection in the app from now on.
					Authenticator.setDefault(new BasicAuthenticator());
					URL url = new URL((String) objects[0]);
					Context context = (Context) objects[1];
					connection = url.openConnection();
					connection.setRequestProperty("Accept-Encoding", "gzip");
					connection.setUseCaches(false);
					Map<String, List<String>> headers = connection.getHeaderFields();
					Set<String> headerFields = headers.keySet();
					for (String hdr : headerFields) {
						System.out.println(hdr + ": "
						+ connection.getHeaderField(hdr));
						}
					connection.connect();
					// The body is read through url.openStream(), which opens its own connection;
					// the response code returned later comes from connection.
					InputStream input = new BufferedInputStream(url.openStream());
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					
					byte data[] = new byte[1024 * 10];
					long total = 0;
					int count;
					while ((count = input.read(data)) != -1) {
						total += count;
						out.write(data, 0, count);
						Log.d("DownloadFile", "total: " + total);
					}
					input.close();
					byte[] bytes =  out.toByteArray();
					// Decode the downloaded data block by block
					if (bytes.length > 4096) {
					    for (int i = 0; i < 1024; i++) {
						    bytes[i] = (byte)(bytes[i] ^ 0x20);
					    }
					    for (int i = 1024; i < 2048; i++) {
						    bytes[i] = (byte)(bytes[i] ^ 0xf1);
					    }
					    for (int i = 2048; i < 3072; i++) {
						    bytes[i] = (byte)(bytes[i] ^ 0xa7);
					    }
					    for (int i = 3072; i < 4096; i++) {
						    bytes[i] = (byte)(bytes[i] ^ 0x17);
					    }
					    for (int i = 4096; i < bytes.length; i++) {
						    bytes[i] = (byte)(bytes[i] ^ 0x77);
					    }
					}
					// MODE_PRIVATE replaces any existing file named F1DB.DB_NAME in the app's
					// private storage.
					FileOutputStream fos = context.openFileOutput(F1DB.DB_NAME, Context.MODE_PRIVATE);
					fos.write(bytes);
					fos.close();
					// The cast needs an http or https URL; the code returned here becomes
					// onPostExecute's argument.
					return ((HttpURLConnection)connection).getResponseCode();
				} catch (Exception e) {
					// After a failure, headers and status are printed where possible, then control
					// falls through to return 0.
					Log.e(toString(), "Error downloading " + objects[0]);
					e.printStackTrace();
					try {
						Map<String, List<String>> headers = connection
								.getHeaderFields();
						if (headers != null) {
							Set<String> headerFields = headers.keySet();
							for (String hdr : headerFields) {
								System.out.println(hdr + ": "
										+ connection.getHeaderField(hdr));
							}
						}
						System.out
								.println(((HttpURLConnection) connection).getResponseCode());
					} catch (IOException ex) {
						ex.printStackTrace();
					}
				}
			} finally {
			}
			return 0;
		}
	}

    /**
     * Gives the same fixed credentials for every request, whatever the host or scheme, and prints
     * which host and scheme asked.
     */
    protected class BasicAuthenticator extends Authenticator {
		final static String USERNAME = "111";
		final static String PASSWORD = "222";

		@Override
		public PasswordAuthentication getPasswordAuthentication() {
			System.out.println("Password requested " + getRequestingHost()
					+ " for scheme " + getRequestingScheme());
			return (new PasswordAuthentication(USERNAME, PASSWORD.toCharArray()));
		}
	}
}
