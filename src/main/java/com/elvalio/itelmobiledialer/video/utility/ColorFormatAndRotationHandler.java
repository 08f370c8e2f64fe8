/*
 * Converts a camera NV21 frame into an encoder's YUV 4:2:0 layout while turning it by the shared
 * rotation. The dimensions must be set beforehand. selectColorFormat returns planar I420 if any
 * encoder for the mime lists it, otherwise semi-planar NV12. convert copies luma and then chroma
 * through a single index mapping per rotation.
 */
package com.elvalio.itelmobiledialer.video.utility;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/** Turns the camera's NV21 frames upright and into the encoder's color format (I420 or NV12). */
public final class ColorFormatAndRotationHandler {
	private static int width = 320, height = 240;
	/** Degrees clockwise. */
	public static volatile int rotation = 0;

	/**
	 * Takes height first; convert reads both values afresh on each call, so they must match the
	 * incoming frames.
	 */
	public static void setDimensions(int height, int width) {
		ColorFormatAndRotationHandler.height = height;
		ColorFormatAndRotationHandler.width = width;
	}

	public static int selectColorFormat(String mime) {
		for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
			if (info.isEncoder() && java.util.Arrays.asList(info.getSupportedTypes()).contains(mime)) {
				for (int format : info.getCapabilitiesForType(mime).colorFormats) {
					if (format == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar) {
						return format;
					}
				}
			}
		}
		// Used when no encoder for the mime lists the planar format.
		return MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
	}

	public static byte[] convert(byte[] nv21, int colorFormat) {
		int w = width, h = height, r = rotation;
		// A 90 or 270 degree turn swaps the sides, so a 320x240 frame becomes rows of 240.
		int outWidth = r % 180 == 0 ? w : h;
		byte[] out = new byte[w * h * 3 / 2];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				out[index(x, y, w, h, r, outWidth)] = nv21[y * w + x];
			}
		}
		// NV21 keeps V before U in each pair of the half-size chroma plane.
		boolean planar = colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
		int chroma = w * h;
		for (int y = 0; y < h / 2; y++) {
			for (int x = 0; x < w / 2; x++) {
				byte v = nv21[chroma + y * w + 2 * x];
				byte u = nv21[chroma + y * w + 2 * x + 1];
				if (planar) {
					// Each chroma sample covers 2x2 pixels, so the same mapping runs on the
					// half-size grid. Planar output puts U at chroma+i and V a quarter plane
					// later; semi-planar output interleaves U then V.
					int i = index(x, y, w / 2, h / 2, r, outWidth / 2);
					out[chroma + i] = u;
					out[chroma + chroma / 4 + i] = v;
				} else {
					int i = 2 * index(x, y, w / 2, h / 2, r, outWidth / 2);
					out[chroma + i] = u;
					out[chroma + i + 1] = v;
				}
			}
		}
		return out;
	}

	private static int index(int x, int y, int w, int h, int r, int outWidth) {
		switch (r) {
		case 90:
			// Input (x, y) lands in row x at column h-1-y. For example, with w=4, h=2 and
			// outWidth=2, pixel (0,0) goes to index 0*2+1 = 1.
			return x * outWidth + (h - 1 - y);
		case 180:
			return (h - 1 - y) * outWidth + (w - 1 - x);
		case 270:
			return (w - 1 - x) * outWidth + y;
		default:
			return y * outWidth + x;
		}
	}
}
