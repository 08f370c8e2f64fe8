/*
 * Shows a video call request with the caller's contact name, or the bare number when no contact is
 * found. The buttons report to the dialer as a local broadcast with a "from_call" extra. Replies
 * arrive on another local action through VideoRequestReceiver, which is registered in onCreate and
 * unregistered in onDestroy. An accept, local or remote, opens VideoCallFrameActivity with this
 * screen's extras and closes this screen.
 */
package com.elvalio.itelmobiledialer.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

public class IncomingVideoCallAcitivity extends Activity {
	/**
	 * Package-private so the receiver and the outgoing-call subclass can rewrite the status line.
	 */
	TextView statusText;
	private BroadcastReceiver dialerReceiver = new VideoRequestReceiver(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_call_request);
		statusText = (TextView) findViewById(R.id.statustview);
		statusText.setText(getString(R.string.incoming_video_call));
		String number = getIntent().getStringExtra("number");
		String name = ContactUtil.getContactName(this, number);
		((TextView) findViewById(R.id.nametview)).setText(name == null ? number : name);
		LocalBroadcastManager.getInstance(this).registerReceiver(dialerReceiver,
				new IntentFilter("com.elvalio.dialer.broadcastfromdialer"));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.accept_button:
			sendToDialer("from_call", "accept");
			openVideoScreen();
			break;
		case R.id.decline_button:
			sendToDialer("from_call", "reject");
			finish();
			break;
		default:
			break;
		}
	}

	final void openVideoScreen() {
		Intent it = new Intent(this, VideoCallFrameActivity.class);
		// Copies every extra of the launching intent, including "number". codec_type is set from
		// SIPProvider, as a string, only when the launcher did not provide one.
		it.putExtras(getIntent());
		if (it.getStringExtra("codec_type") == null) {
			it.putExtra("codec_type", "" + SIPProvider.getCodecType());
		}
		startActivity(it);
		finish();
	}

	final void sendToDialer(String key, String value) {
		Intent i = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		i.putExtra(key, value);
		LocalBroadcastManager.getInstance(this).sendBroadcast(i);
	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(this).unregisterReceiver(dialerReceiver);
		super.onDestroy();
	}
}
