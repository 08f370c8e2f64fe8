/*
 * Keeps the codec-config output instead of sending it, and puts the latest copy in front of each
 * key frame so a receiver can start decoding at any key frame. A key frame that arrives before any
 * config is sent unchanged.
 */
package com.elvalio.itelmobiledialer.video.encoding;

import android.content.Context;
import android.media.MediaCodec;

import com.elvalio.itelmobiledialer.video.controller.H264Controller;

/** H.264; the parameter sets go again before each key frame. */
public class H264Encoder extends Encoder {
	private H264ParameterSets parameterSets;

	public H264Encoder(int width, int height, Context context) {
		super(width, height, context, "video/avc", H264Controller.PAYLOAD_TYPE);
	}

	@Override
	protected void onEncoded(byte[] frame, int flags, long timeUs) {
		if ((flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
			parameterSets = new H264ParameterSets(frame);
		} else if ((flags & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0 && parameterSets != null) {
			send(parameterSets.prependTo(frame), timeUs);
		} else {
			send(frame, timeUs);
		}
	}
}
