/*
 * Base class for live pages that refresh on a broadcast. onResume registers a receiver for the
 * live-data-updated action, and that receiver calls the subclass's updateData on each broadcast.
 * onPause unregisters the receiver, so updates arrive only while the page is resumed.
 */
package com.selmera.livedata;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.fragment.app.Fragment;

abstract public class LiveDataBase extends Fragment {
	private BroadcastReceiver receiver = null;
	private IntentFilter intentFilter = new IntentFilter("com.selmera.LIVE_DATA_UPDATED");

	@Override
	public void onResume() {
		super.onResume();
		Log.i("LiveDataBase", "onResume()");
		// A new receiver is made on each resume. onPause clears the field, so a second pause skips
		// the unregister.
		receiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				updateData();
			}
		};
		getActivity().registerReceiver(receiver, intentFilter);
		Log.i("LiveDataBase", "Register receiver " + receiver);
	}
	
	@Override
	public void onPause() {
	    super.onPause();
		Log.i("LiveDataBase", "onPause()");
	    if(receiver != null) {
	    	getActivity().unregisterReceiver(receiver);
			Log.i("LiveDataBase", "Unregister receiver " + receiver);
	    	receiver = null;
	    }
	}
	
	abstract protected void updateData();
}
