package com.elvalio.itelmobiledialer.video.controller;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

/** Receives H.263 (RFC 2190's static payload type 34). */
public class H263Controller extends VideoController {
	public static final int PAYLOAD_TYPE = 34;

	public H263Controller(VideoPlayer player) {
		super(player, PAYLOAD_TYPE);
	}
}
