/*
 * Sets the dial-pad drawer handle to the "open" icon when the DTMF drawer closes. It is the mirror
 * of DialpadDrawerOpenListener, which sets the "close" icon.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.DrawerCloseListener;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class DialpadDrawerCloseListener implements DrawerCloseListener {

	final CallFrameGUIActivity activity;

	DialpadDrawerCloseListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDrawerClosed() {
		activity.handleImage.setImageResource(R.drawable.ic_callframe_dtmfpad_open);
	}
}
