/*
 * Plays short key tones on the DTMF audio stream at volume 80 of ToneGenerator's 0–100 range. It
 * creates one generator on first use, reuses it afterwards, and plays each tone for 150 ms.
 */
package com.elvalio.itelmobiledialer.util;

import android.media.AudioManager;
import android.media.ToneGenerator;

public class DtmfPlayer {
	private ToneGenerator toneGenerator;

	public void playTone(int tone) {
		if (toneGenerator == null) {
			toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
		}
		toneGenerator.startTone(tone, 150);
	}
}
