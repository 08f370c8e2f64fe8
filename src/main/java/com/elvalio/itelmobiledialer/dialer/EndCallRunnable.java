/*
 * Finishes the call screen activity when run, for code that needs to end it through a Runnable.
 */
package com.elvalio.itelmobiledialer.dialer;

final class EndCallRunnable implements Runnable {

	final CallFrameGUIActivity activity;

	EndCallRunnable(CallFrameGUIActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		activity.finish();
	}
}
