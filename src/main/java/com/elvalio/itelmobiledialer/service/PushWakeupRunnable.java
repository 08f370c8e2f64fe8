/*
 * Restarts registration after clearing the pause flag, but only when the service is paused or not
 * registered; a live, unpaused registration is left untouched.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

class PushWakeupRunnable implements Runnable {
    private final DialerService service;

    PushWakeupRunnable(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (DialerService.isPaused || !SIPProvider.registered) {
            DialerService.isPaused = false;
            service.startRegistration();
        }
    }
}
