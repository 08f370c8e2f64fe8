/*
 * Thread that publishes the stored presence status and note again, defaulting to "available" and
 * an empty note. It sends nothing unless a provider exists, registration succeeded and
 * provisioning enabled presence.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/** Publishes the own presence again; the switch answers with the contacts' states. */
class PresenceRepublishThread extends Thread {
    private final DialerService service;

    PresenceRepublishThread(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        if (service.sipProvider != null && SIPProvider.registered && SIPProvider.presenceEnabled) {
            service.sipProvider.publishPresence(service.prefs.getString("presence_status", "available"),
                    service.prefs.getString("presence_note", ""));
        }
    }
}
