/*
 * Plain Handler bound to the given Looper, adding no behaviour of its own.
 */
package com.elvalio.itelmobiledialer.service;

import android.os.Handler;
import android.os.Looper;

class ServiceHandler extends Handler {
    ServiceHandler(Looper looper) {
        super(looper);
    }
}
