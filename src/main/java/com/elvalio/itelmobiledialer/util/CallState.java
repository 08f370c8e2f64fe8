package com.elvalio.itelmobiledialer.util;

/**
 * State of the VoIP call that {@code SIPProvider.callState} holds. {@code READY} is the idle state, in which
 * the call screens close themselves. RINGING is an incoming call not yet answered, CALLING an outgoing one,
 * IN_CALL a connected call; the ordinal is the number that {@code getCallState()} gives.
 */
public enum CallState {
    READY, RINGING, CALLING, IN_CALL
}
