/*
 * Opens the link passed as the "url" extra in a WebView with zoom, wide viewport and JavaScript
 * enabled. The WebView's 0 to 100 load progress drives a progress bar. Before loading, it rewrites
 * the platform part of the user agent to a desktop Linux one.
 */
package com.selmera;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

public class NewsArticleWebActivity extends Activity {
	private ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			setContentView(R.layout.news_article_web);
			String url = (String) this.getIntent().getSerializableExtra("url");

			progress = (ProgressBar) findViewById(R.id.naw_progressbar);
			// 100 matches the 0 to 100 range that onProgressChanged reports.
			progress.setMax(100);

			WebView myWebView = (WebView) findViewById(R.id.naw_webView);
			WebSettings settings = myWebView.getSettings();
			settings.setLoadWithOverviewMode(true);			
			settings.setUseWideViewPort(true);
			settings.setBuiltInZoomControls(true);
			settings.setSupportZoom(true);
			settings.setJavaScriptEnabled(true);
			
            myWebView.setWebChromeClient(new MyWebChromeClient());			
			
			String oldUA = myWebView.getSettings().getUserAgentString(); 
			// Takes the first "(" through the first ")", so "Mozilla/5.0 (Linux; Android 10)
			// AppleWebKit" becomes "Mozilla/5.0 (X11; Linux x86_64) AppleWebKit". With no "(" in
			// the string, substring throws; the catch logs it and the page is never loaded.
			String ua_part = oldUA.substring(oldUA.indexOf("("),oldUA.indexOf(")")+1); 
			String newUA = myWebView.getSettings().getUserAgentString().replace(ua_part, "(X11; Linux x86_64)");
			settings.setUserAgentString(newUA);	
			
			myWebView.loadUrl(url);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progress.setProgress(newProgress);
			super.onProgressChanged(view, newProgress);
		}
	}	
}
