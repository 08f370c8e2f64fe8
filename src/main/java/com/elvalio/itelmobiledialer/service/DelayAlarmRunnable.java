/*
 * Handler task that only asks the service to schedule its registration pause when it runs.
 */
package com.elvalio.itelmobiledialer.service;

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
