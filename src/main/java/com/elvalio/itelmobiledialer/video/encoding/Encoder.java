/*
 * Wraps a MediaCodec encoder that takes NV21 camera frames and sends each encoded frame over UDP
 * as RTP. The calls go in the order startEncoding, encodeFrame for each frame, stopEncoding,
 * release. encodeFrame does nothing before startEncoding or after release. Subclasses set the MIME
 * and payload types and may override onEncoded to change what reaches send.
 */
package com.elvalio.itelmobiledialer.video.encoding;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Random;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.elvalio.itelmobiledialer.util.VideoBitrates;
import com.elvalio.itelmobiledialer.video.controller.VideoController;
import com.elvalio.itelmobiledialer.video.utility.ColorFormatAndRotationHandler;

/** Encodes the camera's frames and sends each as RTP to VideoController.remoteAddress. */
public abstract class Encoder {
	/**
	 * With the 12-byte header, each packet stays within the 1,500-byte Ethernet MTU.
	 */
	static final int MAX_PAYLOAD = 1400;

	private final int width, height;
	private final String mime;
	private final int payloadType;
	private final int bitrate;
	private long startTime;
	private MediaCodec codec;
	private int colorFormat;
	private DatagramSocket socket;
	/**
	 * Sequence numbers start at a random 16-bit value, and the random SSRC stays fixed for this
	 * encoder.
	 */
	private int sequence = new Random().nextInt(0x10000);
	private final int ssrc = new Random().nextInt();
	private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

	protected Encoder(int width, int height, Context context, String mime, int payloadType) {
		this.width = width;
		this.height = height;
		this.mime = mime;
		this.payloadType = payloadType;
		// The stored value is an index into VideoBitrates.VALUES; with no setting, index 2 gives
		// 256,000 bit/s.
		this.bitrate = VideoBitrates.VALUES[context.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getInt(
				"video_bitrate", 2)];
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public synchronized void startEncoding() throws IOException {
		colorFormat = ColorFormatAndRotationHandler.selectColorFormat(mime);
		// A camera turned 90 or 270 degrees swaps the sides, so 640 × 480 becomes a 480 × 640
		// encoder.
		boolean turned = ColorFormatAndRotationHandler.rotation % 180 != 0;
		MediaFormat format = MediaFormat.createVideoFormat(mime, turned ? height : width, turned ? width : height);
		format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, 15);
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 2);
		codec = MediaCodec.createEncoderByType(mime);
		codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		codec.start();
		socket = new DatagramSocket();
	}

	public synchronized void encodeFrame(byte[] nv21) {
		if (codec == null) {
			return;
		}
		// Waits up to 10 ms for an input buffer. If none is free the camera frame is dropped, but
		// the output is still drained below.
		int input = codec.dequeueInputBuffer(10000);
		if (input >= 0) {
			byte[] data = ColorFormatAndRotationHandler.convert(nv21, colorFormat);
			ByteBuffer buffer = codec.getInputBuffer(input);
			buffer.clear();
			buffer.put(data);
			// Timestamps are microseconds since startTime, so setStartTime expects a value on the
			// same System.nanoTime()/1000 clock.
			codec.queueInputBuffer(input, 0, data.length, System.nanoTime() / 1000 - startTime, 0);
		}
		int output;
		// Drains every ready output until the codec reports none; negative status codes such as a
		// format change are skipped.
		while ((output = codec.dequeueOutputBuffer(info, 0)) != MediaCodec.INFO_TRY_AGAIN_LATER) {
			if (output >= 0) {
				ByteBuffer buffer = codec.getOutputBuffer(output);
				// The bytes are copied and the buffer is released before onEncoded, so the codec
				// can refill it while the frame is being sent.
				byte[] frame = new byte[info.size];
				buffer.position(info.offset);
				buffer.get(frame);
				codec.releaseOutputBuffer(output, false);
				onEncoded(frame, info.flags, info.presentationTimeUs);
			}
		}
	}

	protected void onEncoded(byte[] frame, int flags, long timeUs) {
		send(frame, timeUs);
	}

	protected final void send(byte[] frame, long timeUs) {
		InetSocketAddress remote = VideoController.remoteAddress;
		if (remote == null) {
			return;
		}
		// Converts microseconds to 90 kHz ticks, so 1,000,000 µs gives 90,000; the byte casts
		// below keep only the low 32 bits.
		long time = timeUs * 9 / 100; // 90 kHz
		// Splits the frame into 1,400-byte packets that share one timestamp: 3,000 bytes go out as
		// 1,400, 1,400 and 200. Only the last carries the marker bit, which is how VideoController
		// finds the end of a frame. An empty frame still sends one header-only packet.
		for (int offset = 0; offset < frame.length || offset == 0; offset += MAX_PAYLOAD) {
			int length = Math.min(MAX_PAYLOAD, frame.length - offset);
			boolean last = offset + length >= frame.length;
			byte[] packet = new byte[12 + length];
			// Version 2 with no padding, extension or CSRC, so the receiver reads exactly a
			// 12-byte header.
			packet[0] = (byte) 0x80;
			packet[1] = (byte) (payloadType | (last ? 0x80 : 0));
			packet[2] = (byte) (sequence >> 8);
			packet[3] = (byte) sequence;
			for (int i = 0; i < 4; i++) {
				packet[4 + i] = (byte) (time >> (24 - 8 * i));
				packet[8 + i] = (byte) (ssrc >> (24 - 8 * i));
			}
			System.arraycopy(frame, offset, packet, 12, length);
			sequence = (sequence + 1) & 0xFFFF;
			try {
				socket.send(new DatagramPacket(packet, packet.length, remote));
			} catch (IOException e) {
				Log.e("Encoder", "send", e);
			}
			if (last) {
				break;
			}
		}
	}

	public synchronized void stopEncoding() {
		if (codec != null) {
			codec.stop();
		}
	}

	public synchronized void release() {
		if (codec != null) {
			// Setting codec to null makes later encodeFrame calls return at once.
			codec.release();
			codec = null;
		}
		if (socket != null) {
			socket.close();
		}
	}
}
