/*
 * Runnable that passes its stored action string to the service's displayStatus when a handler runs
 * it.
 */
package com.elvalio.itelmobiledialer.service;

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
