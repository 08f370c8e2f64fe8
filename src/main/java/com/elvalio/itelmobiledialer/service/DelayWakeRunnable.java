/*
 * Handler task that starts registration again without touching the isPaused flag, unlike the
 * resume task.
 */
package com.elvalio.itelmobiledialer.service;

class DelayWakeRunnable implements Runnable {
    private final DialerService service;

    DelayWakeRunnable(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.startRegistration();
    }
}
