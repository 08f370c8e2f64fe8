package com.elvalio.itelmobiledialer.service;

class SipTaskRunnable implements Runnable {
    private final DialerService service;

    SipTaskRunnable(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.sipProvider != null) {
            service.sipProvider.register();
        }
    }
}
