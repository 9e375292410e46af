package com.selmera;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * Saves server file params[0] to app-private storage under fileName. The result is the HTTP
 * response code, or 0 if the request or the download failed.
 */
public class DownloadTask extends AsyncTask<String, Void, Integer> {

	private String fileName;
	private Context context;
	private UpdateCallback callback;

	/**
	 * Constructor of the class.
	 */
	public DownloadTask(String dbFileName, Context ctx, UpdateCallback callback) {
		context = ctx;
		fileName = dbFileName;
		this.callback = callback;
	}
	
	/**
	 * Runs whether or not the download succeeded, so the callback always releases the name.
	 */
	@Override
	protected void onPostExecute(Integer rc) {
		if (callback != null) {
			callback.downloadFinished(fileName);
    	}
	}
	
	/**
	 * Downloads a file from a URL
	 */
	@Override
	protected Integer doInBackground(String... params) {
        String server = "https://www.calendar-files.example/DOWNLOAD_PATH_TOKEN/";
		int count;
		int responseCode = 0;
		HttpURLConnection ucon = null;
		FileOutputStream output = null;
		try {
    		URL url = new URL(server + params[0]);
			ucon = (HttpURLConnection) url.openConnection();
			ucon.setUseCaches(false);
			// The cast needs an https URL; any failure from here on lands in the catch below.
			F1DB.addTrustedManager((HttpsURLConnection) ucon);

			ucon.connect();
			responseCode = ucon.getResponseCode();
			InputStream is = new BufferedInputStream(ucon.getInputStream());

	        // Written beside the file, which the complete copy then replaces, so a failed read
	        // keeps the previous file.
	        output = context.openFileOutput(fileName + ".part", Context.MODE_PRIVATE);

	        byte data[] = new byte[10240];
			while ((count = is.read(data)) != -1) {
				output.write(data, 0, count);
			}
			output.close();
			context.getFileStreamPath(fileName + ".part").renameTo(context.getFileStreamPath(fileName));
			
			is.close();
			
		} catch (Exception e) {
    		Log.e(toString(), "Error downloading " + params[0]);
    		e.printStackTrace();
			responseCode = 0;
		} finally {
			if (ucon != null) {
				ucon.disconnect();
			}
			try {
				if (output != null)
					output.close();
			} catch (Exception e) {}
		}
		return responseCode;
	}
}
