/*
 * Sets the dial-pad drawer handle to the "close" icon when the DTMF drawer opens. It is the mirror
 * of DialpadDrawerCloseListener, which sets the "open" icon.
 */
package com.elvalio.itelmobiledialer.dialer;

import com.elvalio.itelmobiledialer.customview.DrawerStateListener;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

final class DialpadDrawerOpenListener implements DrawerStateListener {

	final CallFrameGUIActivity activity;

	DialpadDrawerOpenListener(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onDrawerOpened() {
		activity.handleImage.setImageResource(R.drawable.ic_callframe_dtmfpad_close);
	}
}
