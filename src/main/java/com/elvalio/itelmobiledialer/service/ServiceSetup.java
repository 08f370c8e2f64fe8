package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.dialer.RootActivity;

/** Early setup in onCreate: the screens learn that the service runs again. */
class ServiceSetup {
    ServiceSetup(DialerService service) {
    }

    final void apply() {
        RootActivity.serviceStopped = false;
    }
}
