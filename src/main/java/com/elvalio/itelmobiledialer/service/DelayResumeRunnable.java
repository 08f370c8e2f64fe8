/*
 * Handler task that ends a pause: it clears the shared isPaused flag first, then starts
 * registration again.
 */
package com.elvalio.itelmobiledialer.service;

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
