package com.elvalio.itelmobiledialer.service;

/** Registers again after the network came back (the address may have changed). */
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
