package com.selmera;

import android.content.Context;

import java.net.HttpURLConnection;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

/**
 * One shared instance. A file name stays in beingDownloaded from the request until
 * downloadFinished or a failed get, so repeat requests for it are dropped meanwhile.
 */
public class DownloadService implements UpdateCallback {

	private static Context ctx;
	private static DownloadService instance = new DownloadService();

	private DownloadService() {}
	
    private HashSet<String> beingDownloaded = new HashSet<>(); 
	/**
	 * Each call replaces the stored context, and later tasks use the last one passed.
	 */
	public static DownloadService getInstance(Context context) {
		ctx = context;
		return instance;
	}
	
	public void download(String dbFileName) {
		if (beingDownloaded.contains(dbFileName)) {
			return;
		} 
		beingDownloaded.add(dbFileName);
		DownloadTask dt = new DownloadTask(dbFileName, ctx, this);
		dt.execute(dbFileName);		
	}

	/**
	 * Waits up to timeout ms. Returns false if the file is already in flight, or on timeout or
	 * error, which also releases the name (a failed task through downloadFinished).
	 */
	public boolean get(String dbFileName, long timeout) {
		if (beingDownloaded.contains(dbFileName)) {
			return false;
		} 
		beingDownloaded.add(dbFileName);
		DownloadTask dt = new DownloadTask(dbFileName, ctx, this);
		try {
			return dt.execute(dbFileName).get(timeout, TimeUnit.MILLISECONDS) == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			if (beingDownloaded.contains(dbFileName)) {
				beingDownloaded.remove(dbFileName);
			}
		}
		return false;		
	}
	
	@Override
	public void downloadFinished(String dbFileName) {
		if (beingDownloaded.contains(dbFileName)) {
			beingDownloaded.remove(dbFileName);
		}
	}	
}
