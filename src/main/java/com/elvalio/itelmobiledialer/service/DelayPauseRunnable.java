/*
 * Handler task that pauses registration through DialerService's static pauseRegistration when it
 * runs.
 */
package com.elvalio.itelmobiledialer.service;

class DelayPauseRunnable implements Runnable {
    private final DialerService service;

    DelayPauseRunnable(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        DialerService.pauseRegistration(service);
    }
}
