/*
 * Holds one shared counter, raised by the call's receive thread for each packet it plays.
 */
package com.elvalio.itelmobiledialer.media;

public class MediaControl {
	public static volatile int frameCount = 0;
}
