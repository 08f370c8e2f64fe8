package com.elvalio.itelmobiledialer.service;

import android.database.ContentObserver;

/** The address book changed: the contacts' presence is fetched again. */
class ContactsObserver extends ContentObserver {
    private final DialerService service;

    ContactsObserver(DialerService service) {
        super(null);
        this.service = service;
    }

    @Override
    public void onChange(boolean selfChange) {
        DialerService.republishPresence(service);
    }
}
