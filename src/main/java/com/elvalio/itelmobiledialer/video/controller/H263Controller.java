/*
 * Receives H.263 video on RTP payload type 34, the static type RTP assigns to H.263.
 */
package com.elvalio.itelmobiledialer.video.controller;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

public class H263Controller extends VideoController {
	public static final int PAYLOAD_TYPE = 34;

	public H263Controller(VideoPlayer player) {
		super(player, PAYLOAD_TYPE);
	}
}
