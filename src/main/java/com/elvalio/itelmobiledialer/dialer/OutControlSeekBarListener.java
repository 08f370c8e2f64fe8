/*
 * Adds nothing: the parent tells the in and out bars apart by view id.
 */
package com.elvalio.itelmobiledialer.dialer;

final class OutControlSeekBarListener extends InControlSeekBarListener {

	OutControlSeekBarListener(CallFrameGUIActivity activity) {
		super(activity);
	}
}
