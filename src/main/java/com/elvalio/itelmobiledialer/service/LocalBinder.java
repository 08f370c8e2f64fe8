package com.elvalio.itelmobiledialer.service;

import android.os.Binder;

/** Hands the running service to the screens that bind to it. */
public class LocalBinder extends Binder {
    private final DialerService service;

    LocalBinder(DialerService service) {
        this.service = service;
    }

    public DialerService getService() {
        return service;
    }
}
