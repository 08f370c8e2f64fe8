/*
 * Thread that unregisters the SIP provider and then closes its connection, skipping both when the
 * service has none.
 */
package com.elvalio.itelmobiledialer.service;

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
