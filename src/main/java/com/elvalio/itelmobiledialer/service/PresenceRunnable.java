/*
 * Runnable that publishes a given presence status together with the stored note; without a
 * provider it does nothing. The publish itself is queued on the provider's worker.
 */
package com.elvalio.itelmobiledialer.service;

class PresenceRunnable implements Runnable {
    private final DialerService service;
    private final String cmd;

    PresenceRunnable(DialerService service, String cmd) {
        this.service = service;
        this.cmd = cmd;
    }

    @Override
    public void run() {
        if (service.sipProvider != null) {
            service.sipProvider.publishPresence(cmd, service.prefs.getString("presence_note", ""));
        }
    }
}
