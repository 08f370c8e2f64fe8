package com.elvalio.itelmobiledialer.service;

/** Shows the stored own number on the dial pad while registration starts. */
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
