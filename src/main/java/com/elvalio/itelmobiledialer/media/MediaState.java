/*
 * Holds one shared counter, raised by the call's send thread for each packet sent.
 */
package com.elvalio.itelmobiledialer.media;

public class MediaState {
	public static volatile int packetCount = 0;
}
