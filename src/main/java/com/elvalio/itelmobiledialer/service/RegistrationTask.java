package com.elvalio.itelmobiledialer.service;

import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferSession;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

/**
 * Provisions with the operator code, points the top-up and money-transfer clients at the provisioned
 * servers, then registers. Runs on its own thread each time registration starts;
 * overlapping runs take turns.
 */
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
