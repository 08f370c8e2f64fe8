/*
 * Shows a call's elapsed time on the video screen. It runs a one-day CountDownTimer that ticks
 * every second and writes minutes and seconds into the activity's timerText.
 */
package com.elvalio.itelmobiledialer.video;

import java.util.Locale;

import android.os.CountDownTimer;

final class CallTimerTask extends CountDownTimer {
	private static final long DAY = 24 * 3600 * 1000L;

	final VideoCallFrameActivity activity;

	CallTimerTask(VideoCallFrameActivity activity) {
		super(DAY, 1000);
		this.activity = activity;
	}

	@Override
	public final void onTick(long millisUntilFinished) {
		// Elapsed time is the day minus the time remaining, rounded to the nearest second: 61,480
		// ms gives "01:01". Minutes do not wrap, so 3,700 s reads "61:40".
		long seconds = (DAY - millisUntilFinished + 500) / 1000;
		activity.timerText.setText(String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60));
	}

	@Override
	public final void onFinish() {
	}
}
