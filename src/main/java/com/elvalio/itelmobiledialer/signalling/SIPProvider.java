package com.elvalio.itelmobiledialer.signalling;

import java.net.DatagramSocket;

import com.elvalio.itelmobiledialer.util.CallState;

/** The SIP client of the dialer: SIP/2.0 over UDP to the operator's switch. */
public class SIPProvider {
    public static volatile boolean registered;
    public static volatile boolean published;
    public static volatile boolean presenceEnabled;
    public static volatile boolean callInProgress;
    public static volatile CallState callState = CallState.READY;
    public static DatagramSocket sipSocket;
    private static StunInfo stunInfo = new StunInfo();
    private static int codecType = 264;

    public static StunInfo getStunInfo() {
        return stunInfo;
    }

    public static StunInfo getConfiguration() {
        return getStunInfo();
    }

    public static StunInfo getConfig() {
        return getConfiguration();
    }

    public static StunInfo getSettings() {
        return getStunInfo();
    }

    public static int getCodecType() {
        return codecType;
    }
}
