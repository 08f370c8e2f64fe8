/*
 * Reuses the incoming-call screen for a call the user places. It shows "calling", hides accept and
 * relabels decline as call end, and decline still sends "reject" to the dialer.
 */
package com.elvalio.itelmobiledialer.video;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

public class OutgoingVideoCallerAcitivity extends IncomingVideoCallAcitivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// statusText exists only after super.onCreate has run, so this must come after it.
		statusText.setText(getString(R.string.calling));
		findViewById(R.id.accept_button).setVisibility(View.GONE);
		((Button) findViewById(R.id.decline_button)).setText(R.string.call_end);
	}
}
