/*
 * Runnable that runs a blocking SIP register on the existing provider and does nothing while none
 * exists.
 */
package com.elvalio.itelmobiledialer.service;

class RegisterRunnable implements Runnable {
    private final DialerService service;

    RegisterRunnable(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.sipProvider != null) {
            service.sipProvider.register();
        }
    }
}
