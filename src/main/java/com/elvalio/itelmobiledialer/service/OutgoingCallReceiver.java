package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The app's own call-through dial is starting: its end is still to come. */
class OutgoingCallReceiver extends BroadcastReceiver {
    OutgoingCallReceiver(DialerService service) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DialerService.callEnded = false;
    }
}
