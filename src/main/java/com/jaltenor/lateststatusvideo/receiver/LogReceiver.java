/*
 * Broadcast receiver that reads the integer "id" extra from an incoming intent, using 0 when it is
 * absent, and logs it as text.
 */
package com.jaltenor.lateststatusvideo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jaltenor.lateststatusvideo.util.Logger;

public class LogReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        int app_id = intent.getIntExtra("id", 0);
        Logger.log("" + app_id);
    }
}
