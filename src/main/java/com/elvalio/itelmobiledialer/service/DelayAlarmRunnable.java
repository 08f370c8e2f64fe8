package com.elvalio.itelmobiledialer.service;

/** Arms the 3-minute pause. */
class DelayAlarmRunnable implements Runnable {
    private final DialerService service;

    DelayAlarmRunnable(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.schedulePauseRegistration();
    }
}
