/*
 * Hosts the IM screens by inflating the ims_tab layout; any fragments come from that layout.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

public final class ImsTabActivity extends FragmentActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ims_tab);
    }
}
