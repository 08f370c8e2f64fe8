package com.elvalio.itelmobiledialer.util;

/** SIPProvider.callState; READY is idle; the ordinal is what getCallState() gives. */
public enum CallState {
    READY, RINGING, CALLING, IN_CALL
}
