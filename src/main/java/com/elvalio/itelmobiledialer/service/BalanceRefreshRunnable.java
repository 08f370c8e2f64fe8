/*
 * Runnable that calls DialerService.refreshBalance with its service, so a handler can schedule it.
 */
package com.elvalio.itelmobiledialer.service;

class BalanceRefreshRunnable implements Runnable {
    private final DialerService service;

    BalanceRefreshRunnable(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        DialerService.refreshBalance(service);
    }
}
