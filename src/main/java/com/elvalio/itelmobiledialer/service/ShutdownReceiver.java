/*
 * Receiver that, on any broadcast it gets, posts the service's delayPause task to the service
 * handler rather than pausing on the receiver's call.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ShutdownReceiver extends BroadcastReceiver {
    private final DialerService service;

    ShutdownReceiver(DialerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.serviceHandler.post(service.delayPause);
    }
}
