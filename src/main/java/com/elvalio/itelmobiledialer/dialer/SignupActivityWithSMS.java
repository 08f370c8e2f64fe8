package com.elvalio.itelmobiledialer.dialer;

/** Signup where the phone number is also sent by SMS to the operator's first signup number. */
public class SignupActivityWithSMS extends SignupActivity {
    public SignupActivityWithSMS() {
        requestKey = "signupsms";
    }
}
