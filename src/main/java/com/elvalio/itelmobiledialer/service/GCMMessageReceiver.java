/*
 * Relays a GCM push into DialerService: onReceive records whether the service had no instance yet,
 * then starts it with the push text under "got_push", and handlePush later reads that text back
 * out of the start intent and logs it.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/** A GCM push starts the service with "got_push" (startedByPush when it was not running). */
public class GCMMessageReceiver extends BroadcastReceiver {
    static boolean startedByPush = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        startedByPush = DialerService.instance == null;
        context.startService(new Intent(context, DialerService.class)
                .putExtra("got_push", intent.getStringExtra("message")));
    }

    static String handlePush(Intent intent) {
        String message = intent.getStringExtra("got_push");
        Log.d("GCMMessageReceiver", "push: " + message);
        return message;
    }
}
