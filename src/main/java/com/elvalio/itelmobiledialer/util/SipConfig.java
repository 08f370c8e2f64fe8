package com.elvalio.itelmobiledialer.util;

/** SIP settings holder, shared through DialerService.sipConfig. */
public class SipConfig {
}
