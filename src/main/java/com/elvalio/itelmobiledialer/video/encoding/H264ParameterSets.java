package com.elvalio.itelmobiledialer.video.encoding;

/**
 * The H.264 encoder's parameter sets (SPS and PPS, its codec-config output). They go again in
 * front of every key frame, so that a receiver that lost them can still start decoding.
 */
public class H264ParameterSets {
	private final byte[] data;

	public H264ParameterSets(byte[] data) {
		this.data = data;
	}

	public byte[] prependTo(byte[] frame) {
		byte[] result = new byte[data.length + frame.length];
		System.arraycopy(data, 0, result, 0, data.length);
		System.arraycopy(frame, 0, result, data.length, frame.length);
		return result;
	}
}
