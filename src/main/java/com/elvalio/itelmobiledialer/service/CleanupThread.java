package com.elvalio.itelmobiledialer.service;

/** Unregisters and closes the SIP connection off the main thread; a second run finds nothing to do. */
class CleanupThread extends Thread {
    private final DialerService service;

    CleanupThread(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.sipProvider != null) {
            service.sipProvider.unregister();
            service.sipProvider.closeConnection();
        }
    }
}
