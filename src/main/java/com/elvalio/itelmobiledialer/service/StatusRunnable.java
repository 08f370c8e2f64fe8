package com.elvalio.itelmobiledialer.service;

/** Shows a status text on the dial pad, from the service thread. */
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
