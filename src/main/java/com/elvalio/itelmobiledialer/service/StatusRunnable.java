/*
 * Runnable that carries one status text to the service's updateDisplayStatus, so status changes
 * can be posted to a handler.
 */
package com.elvalio.itelmobiledialer.service;

class StatusRunnable implements Runnable {
    private final DialerService service;
    private final String status;

    StatusRunnable(DialerService service, String status) {
        this.service = service;
        this.status = status;
    }

    @Override
    public void run() {
        service.updateDisplayStatus(status);
    }
}
