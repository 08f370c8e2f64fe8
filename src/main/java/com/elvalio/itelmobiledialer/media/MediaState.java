package com.elvalio.itelmobiledialer.media;

/** State of the call's audio: the RTP packets sent in this call. */
public class MediaState {
	public static volatile int packetCount = 0;
}
