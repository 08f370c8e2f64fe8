/*
 * Receiver for connectivity changes on the dialer service. It schedules a delayed wake when the
 * network is available, and otherwise marks SIP unregistered.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.DialerUtils;

/** Network lost: shown as unregistered. Network back: registers again once it has settled. */
class ConnectivityReceiver extends BroadcastReceiver {
    private final DialerService service;

    ConnectivityReceiver(DialerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any pending wake is removed first, so a burst of broadcasts leaves at most one
        // delayWake, retryDelay after the last.
        service.serviceHandler.removeCallbacks(service.delayWake);
        if (DialerUtils.isNetworkAvailable(service)) {
            service.serviceHandler.postDelayed(service.delayWake, service.retryDelay);
        } else {
            // The shared static flag is cleared before the registration image and status text are
            // updated.
            SIPProvider.registered = false;
            service.updateRegistrationImage(false);
            service.updateDisplayStatus(service.getStatusText(2));
        }
    }
}
