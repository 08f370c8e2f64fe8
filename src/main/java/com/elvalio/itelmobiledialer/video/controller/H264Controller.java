/*
 * Receives H.264 video on the dynamic RTP payload type 96, the same value H264Encoder sends with.
 */
package com.elvalio.itelmobiledialer.video.controller;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

public class H264Controller extends VideoController {
	public static final int PAYLOAD_TYPE = 96;

	public H264Controller(VideoPlayer player) {
		super(player, PAYLOAD_TYPE);
	}
}
