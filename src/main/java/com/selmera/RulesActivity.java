/*
 * Displays the rules by loading the URL string from F1DB.getRules() into a WebView. The attached
 * WebChromeClient only passes progress on to the default handling, and dataUpdated is an empty
 * override.
 */
package com.selmera;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class RulesActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rules_view);
        setTitle(getString(R.string.rules));
        
        F1DB db = F1DB.getInstance(getApplicationContext());
        WebView myWebView = (WebView) findViewById(R.id.rv_webview);		
        myWebView.setWebChromeClient(new MyWebChromeClient());
		myWebView.loadUrl(db.getRules());
    }

	@Override
	public void dataUpdated() {
	}
	
    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
        	super.onProgressChanged(view, newProgress);
        }
    }
}
