/*
 * Forwards every broadcast it receives to the BaseActivity given at construction by calling its
 * dataUpdated method; with a null activity, broadcasts are ignored.
 */
package com.selmera.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selmera.BaseActivity;

public class Receiver extends BroadcastReceiver {

    private BaseActivity activity = null;

    public Receiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(activity != null) activity.dataUpdated();
    }
}
