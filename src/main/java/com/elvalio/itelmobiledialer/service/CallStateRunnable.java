package com.elvalio.itelmobiledialer.service;

/** Shows a call-state text from the signalling on the call screens. */
class CallStateRunnable implements Runnable {
    private final DialerService service;
    private final String action;

    CallStateRunnable(DialerService service, String action) {
        this.service = service;
        this.action = action;
    }

    @Override
    public void run() {
        service.displayStatus(action);
    }
}
