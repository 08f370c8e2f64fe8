package com.elvalio.itelmobiledialer.service;

/** Ends a pause: registers again. */
class DelayResumeRunnable implements Runnable {
    private final DialerService service;

    DelayResumeRunnable(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        DialerService.isPaused = false;
        service.startRegistration();
    }
}
