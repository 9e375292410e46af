/*
 * Shows the info screen with the app's version name, read from its own package info, after a
 * localized label; dataUpdated does nothing here.
 */
package com.selmera;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

public class InfoActivity extends BaseActivity {

	@Override
	public void dataUpdated() {
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_view);
	    try {
			// If the lookup fails, the exception is printed and the version text stays as the
			// layout sets it.
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			String verName = packageInfo.versionName;
			((TextView)findViewById(R.id.iv_version)).setText(getResources().getString(R.string.version_t) + " " + verName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
}
