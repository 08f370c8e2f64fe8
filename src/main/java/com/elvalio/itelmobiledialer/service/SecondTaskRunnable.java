package com.elvalio.itelmobiledialer.service;

class SecondTaskRunnable implements Runnable {
    private final DialerService service;

    SecondTaskRunnable(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        DialerService.refreshBalance(service);
    }
}
