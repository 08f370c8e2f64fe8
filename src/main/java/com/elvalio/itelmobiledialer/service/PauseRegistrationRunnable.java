package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/** The 3-minute alarm fired: unregister and stop (nothing happens during a call). */
class PauseRegistrationRunnable implements Runnable {
    private final DialerService service;

    PauseRegistrationRunnable(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        DialerService.pauseRegistration(service);
        DialerService.isPaused = !SIPProvider.registered;
        service.lastPauseTime = System.currentTimeMillis();
    }
}
