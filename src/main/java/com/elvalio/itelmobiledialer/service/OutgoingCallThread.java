/*
 * Thread that places a SIP call to one number off the calling thread; it does nothing when the
 * service has no provider yet.
 */
package com.elvalio.itelmobiledialer.service;

class OutgoingCallThread extends Thread {
    private final DialerService service;
    private final String number;

    OutgoingCallThread(DialerService service, String number) {
        this.service = service;
        this.number = number;
    }

    @Override
    public void run() {
        if (service.sipProvider != null) {
            service.sipProvider.call(number);
        }
    }
}
