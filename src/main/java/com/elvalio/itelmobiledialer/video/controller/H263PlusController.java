package com.elvalio.itelmobiledialer.video.controller;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

/** Receives H.263-1998 (the SDP's H263-1998, payload type 97). */
public class H263PlusController extends VideoController {
	public static final int PAYLOAD_TYPE = 97;

	public H263PlusController(VideoPlayer player) {
		super(player, PAYLOAD_TYPE);
	}
}
