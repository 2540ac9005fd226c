/*
 * Opens MainAty for any broadcast it receives, without checking the intent's action.
 */
package com.fenvoro.tourist.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvoro.tourist.ui.MainAty;

public class SwitchReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent mainIntent = new Intent(context, MainAty.class);
        // The receiver's Context is not an Activity, so the launch needs a new task.
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(mainIntent);
    }
}
