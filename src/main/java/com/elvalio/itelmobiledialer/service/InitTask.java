/*
 * AsyncTask that runs the service's addAccount on a background thread and returns no result.
 */
package com.elvalio.itelmobiledialer.service;

import android.os.AsyncTask;

class InitTask extends AsyncTask<Void, Void, Void> {
    private final DialerService service;

    InitTask(DialerService service) {
        this.service = service;
    }

    @Override
    protected Void doInBackground(Void... params) {
        service.addAccount();
        return null;
    }
}
