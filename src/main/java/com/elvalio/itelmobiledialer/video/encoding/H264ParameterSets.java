/*
 * Keeps codec-config bytes and returns them followed by a frame in a new array, so 20 bytes before
 * 5,000 give 5,020.
 */
package com.elvalio.itelmobiledialer.video.encoding;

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
