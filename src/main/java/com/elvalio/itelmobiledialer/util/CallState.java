package com.elvalio.itelmobiledialer.util;

/**
 * State of the VoIP call that {@code SIPProvider.callState} holds. {@code READY} is the idle state, in which
 * the call screens close themselves.
 */
public enum CallState {
    READY
}
