/*
 * Runnable that starts a prepared activity intent from the service, so the launch can be posted to
 * a handler.
 */
package com.elvalio.itelmobiledialer.service;

import android.content.Intent;

class StartCallRunnable implements Runnable {
    private final DialerService service;
    private final Intent intent;

    StartCallRunnable(DialerService service, Intent intent) {
        this.service = service;
        this.intent = intent;
    }

    @Override
    public void run() {
        service.startActivity(intent);
    }
}
