package com.elvalio.itelmobiledialer.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/** Follows the native (GSM) call: when the call-through call ends, direct dialling is normal again. */
class CallStateListener extends PhoneStateListener {
    CallStateListener(DialerService service) {
    }

    @Override
    public void onCallStateChanged(int state, String number) {
        if (state == TelephonyManager.CALL_STATE_IDLE && DialerService.callThroughActive) {
            DialerService.callThroughActive = false;
            DialerService.directDialAllowed = true;
            DialerService.callEnded = true;
        }
    }
}
