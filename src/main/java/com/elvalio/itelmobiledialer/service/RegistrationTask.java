/*
 * Brings the SIP side up. Under DialerService.sharedLock it marks the service started, stamps the
 * registration time, creates the provider on first use and runs the blocking provision exchange.
 * Only a successful provision goes on to update the operator info, start top-up, point the
 * money-transfer session at the switch with the provisioned port, and register; after a failed
 * provision the status text set inside provision is all that changes.
 */
package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferSession;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/** Provisions, points the top-up and money-transfer clients at their servers, then registers; runs take turns. */
class RegistrationTask implements Runnable {
    private final DialerService service;

    RegistrationTask(DialerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        synchronized (DialerService.sharedLock) {
            DialerService.serviceStarted = true;
            service.lastRegisterTime = System.currentTimeMillis();
            if (service.sipProvider == null) {
                service.sipProvider = new SIPProvider(service);
            }
            if (service.sipProvider.provision()) {
                service.updateInfo(SIPProvider.getStunInfo().operatorName);
                service.startTopUp();
                MoneyTransferSession.serverAddress = service.getSwitchIp();
                MoneyTransferSession.serverPort = SIPProvider.getStunInfo().moneyTransferServerPort;
                service.sipProvider.register();
            }
        }
    }
}
