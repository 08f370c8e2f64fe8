package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;

/** The dial pad. */
public class ITelMobileDialerGUI extends Activity {
    /** The operator's title, shown on the dial pad and the chat screens. */
    public static String titleText;
}
