package com.selmera;

import android.app.Activity;
import android.content.IntentFilter;

import com.selmera.broadcast.Receiver;

/**
 * Base of most screens. While resumed, each DATA_UPDATED broadcast (sent by HomeActivity after a
 * download) calls dataUpdated.
 */
public abstract class BaseActivity extends Activity {
	private Receiver receiver = null;
	private IntentFilter intentFilter = new IntentFilter("com.selmera.DATA_UPDATED");

	@Override
	protected void onResume() {
		super.onResume();
		receiver = new Receiver(this);
		registerReceiver(receiver, intentFilter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (receiver != null) {
			unregisterReceiver(receiver);
			receiver = null;
		}
	}

	public abstract void dataUpdated();
}
