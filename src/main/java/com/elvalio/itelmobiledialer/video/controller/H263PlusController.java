/*
 * Receives video on the dynamic RTP payload type 97, the same value H263Encoder puts on its
 * packets.
 */
package com.elvalio.itelmobiledialer.video.controller;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

public class H263PlusController extends VideoController {
	public static final int PAYLOAD_TYPE = 97;

	public H263PlusController(VideoPlayer player) {
		super(player, PAYLOAD_TYPE);
	}
}
