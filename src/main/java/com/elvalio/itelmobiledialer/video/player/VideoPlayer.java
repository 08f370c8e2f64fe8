/*
 * Decodes compressed video frames onto a display surface with a MediaCodec. The codec is created
 * lazily on the first decode from the type chosen at construction and the frame size and surface
 * set before that call, so later size or surface changes only apply after release. Subclasses
 * decide when decode runs. decode and release share the decoder under the object's lock, so a
 * release between frames makes the next decode build a new decoder.
 */
package com.elvalio.itelmobiledialer.video.player;

import java.io.IOException;
import java.nio.ByteBuffer;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;

/** Decodes the remote video's frames onto the rendering surface. */
public abstract class VideoPlayer {
	protected final Context context;
	private final String mime;
	private int width = 320, height = 240;
	private RenderingSurface surface;
	private MediaCodec decoder;
	private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

	protected VideoPlayer(int codec, Context context) {
		this.context = context;
		// Codec 264 selects H.264 (video/avc); any other value falls back to H.263 (video/3gpp).
		this.mime = codec == 264 ? "video/avc" : "video/3gpp";
	}

	public void setFrameSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public void setSurface(RenderingSurface surface) {
		this.surface = surface;
	}

	public abstract void playFrame(byte[] frame, int length, long timeUs);

	public abstract void stopPlaying();

	public synchronized void release() {
		if (decoder != null) {
			decoder.release();
			decoder = null;
		}
	}

	protected final synchronized void decode(byte[] frame, int length, long timeUs) throws IOException {
		if (decoder == null) {
			decoder = MediaCodec.createDecoderByType(mime);
			decoder.configure(MediaFormat.createVideoFormat(mime, width, height),
					surface == null ? null : surface.getSurface(), null, 0);
			decoder.start();
		}
		// Waits up to 10 ms for a free input buffer; if none comes free, this frame is not queued.
		int input = decoder.dequeueInputBuffer(10000);
		if (input >= 0) {
			ByteBuffer buffer = decoder.getInputBuffer(input);
			buffer.clear();
			buffer.put(frame, 0, length);
			decoder.queueInputBuffer(input, 0, length, timeUs, 0);
		}
		int output;
		// Drains every output that is ready without waiting. Negative status codes such as format
		// changes are skipped, and each decoded buffer is rendered to the surface.
		while ((output = decoder.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
			if (output >= 0) {
				decoder.releaseOutputBuffer(output, true);
			}
		}
	}
}
