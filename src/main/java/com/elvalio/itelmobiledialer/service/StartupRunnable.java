/*
 * Runnable that passes the stored username to the service's updateNumberBroadcast when it runs.
 */
package com.elvalio.itelmobiledialer.service;

class StartupRunnable implements Runnable {
    private final DialerService service;

    StartupRunnable(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.updateNumberBroadcast(service.getStoredUsername());
    }
}
