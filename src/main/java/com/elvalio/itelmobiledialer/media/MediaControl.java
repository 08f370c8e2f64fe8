package com.elvalio.itelmobiledialer.media;

/** Control of the call's audio playback: the received audio frames played in this call. */
public class MediaControl {
	public static volatile int frameCount = 0;
}
