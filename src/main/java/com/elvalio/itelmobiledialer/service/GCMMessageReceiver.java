package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Push messages (GCM): a push wakes the service with "got_push"; a registration id is stored for the switch.
 * A push that has to start the service marks it, so the service stops again after the call it was woken for.
 */
public class GCMMessageReceiver extends BroadcastReceiver {
    static boolean startedByPush = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
            context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit()
                    .putString("gcm_registration_id", intent.getStringExtra("registration_id")).commit();
            return;
        }
        startedByPush = DialerService.instance == null;
        Intent start = new Intent(context, DialerService.class);
        if (intent.getExtras() != null) {
            start.putExtras(intent.getExtras());
        }
        start.putExtra("got_push", intent.getStringExtra("message") == null ? "" : intent.getStringExtra("message"));
        context.startService(start);
    }

    /** The push's message, as the switch sent it. */
    static String handlePush(Intent intent) {
        String message = intent.getStringExtra("got_push");
        Log.d("GCMMessageReceiver", "push: " + message);
        return message;
    }
}
