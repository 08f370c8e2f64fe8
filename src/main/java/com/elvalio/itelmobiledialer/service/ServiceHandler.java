package com.elvalio.itelmobiledialer.service;

import android.os.Handler;
import android.os.Looper;

/** Runs the service's tasks one at a time on its background thread. */
class ServiceHandler extends Handler {
    ServiceHandler(Looper looper) {
        super(looper);
    }
}
