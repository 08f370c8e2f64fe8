package com.elvalio.itelmobiledialer.service;

/** The call button while a call is up: answers the call that rings. */
class ActiveCallThread extends Thread {
    private final DialerService service;

    ActiveCallThread(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.sipProvider.acceptCall();
    }
}
