package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** The native dial of a call-through has gone out: later native dials are direct again. */
class NewOutgoingCallReceiver extends BroadcastReceiver {
    NewOutgoingCallReceiver(DialerService service) {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        DialerService.directDialAllowed = true;
    }
}
