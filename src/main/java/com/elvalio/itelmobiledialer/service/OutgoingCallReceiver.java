package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The app's own call-through dial is starting: its end is still to come. */
class OutgoingCallReceiver extends BroadcastReceiver {
    private final DialerService service;

    OutgoingCallReceiver(DialerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DialerService.callEnded = false;
    }
}
