/*
 * Encodes H.263 through Android's "video/3gpp" encoder and sends it as RTP payload type 97, the
 * value H263PlusController uses.
 */
package com.elvalio.itelmobiledialer.video.encoding;

import android.content.Context;

import com.elvalio.itelmobiledialer.video.controller.H263PlusController;

public class H263Encoder extends Encoder {

	public H263Encoder(int width, int height, Context context) {
		super(width, height, context, "video/3gpp", H263PlusController.PAYLOAD_TYPE);
	}
}
