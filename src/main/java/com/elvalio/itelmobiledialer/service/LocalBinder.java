/*
 * Binder that only carries the DialerService it was built with, returned by getService.
 */
package com.elvalio.itelmobiledialer.service;

import android.os.Binder;

public class LocalBinder extends Binder {
    private final DialerService service;

    LocalBinder(DialerService service) {
        this.service = service;
    }

    public DialerService getService() {
        return service;
    }
}
