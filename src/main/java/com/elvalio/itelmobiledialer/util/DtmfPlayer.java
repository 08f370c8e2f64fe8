package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

/** Plays the key tones of the call screen's dial pad. */
public class DtmfPlayer {
	private ToneGenerator toneGenerator;

	/**
	 * The tone numbers are ToneGenerator's: 0 to 9 for the digits, 10 for star and 11 for hash.
	 */
	public void playTone(int tone) {
		if (toneGenerator == null) {
			toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
		}
		toneGenerator.startTone(tone, 150);
	}
}
