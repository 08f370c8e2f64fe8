/*
 * start binds a UDP socket to the shared localPort and runs a receive thread on it. close closes
 * that socket, so the blocked receive throws and the thread returns. Packets are grouped into a
 * frame by their shared timestamp, and the packet with the marker bit completes the frame.
 */
package com.elvalio.itelmobiledialer.video.controller;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Arrays;

import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

/** Receives the remote video as RTP; whole frames go to the player, a frame missing a packet is dropped. */
public abstract class VideoController {
	/**
	 * Shared by every controller, and Encoder.send reads remoteAddress. Both are volatile so that
	 * a write on one thread is seen on others. A port of 0 lets the system pick a free port.
	 */
	public static volatile int localPort = 0;
	public static volatile InetSocketAddress remoteAddress;

	private final VideoPlayer player;
	private final int payloadType;
	private DatagramSocket socket;

	protected VideoController(VideoPlayer player, int payloadType) {
		this.player = player;
		this.payloadType = payloadType;
	}

	public void start() throws SocketException {
		socket = new DatagramSocket(localPort);
		new ReceiveThread(socket).start();
	}

	public void close() {
		if (socket != null) {
			socket.close();
		}
	}

	private class ReceiveThread extends Thread {
		private final DatagramSocket socket;

		ReceiveThread(DatagramSocket socket) {
			this.socket = socket;
		}

		@Override
		public void run() {
			byte[] buffer = new byte[2048];
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			byte[] frame = new byte[65536];
			int length = 0;
			int expected = -1;
			long frameTime = -1;
			boolean broken = false;
			while (true) {
				try {
					packet.setLength(buffer.length);
					socket.receive(packet);
				} catch (IOException e) {
					return;
				}
				// The low four bits count 4-byte CSRC entries after the fixed 12 bytes, so a first
				// byte of 0x82 means a 20-byte header. Packets shorter than that, not version 2,
				// or of another payload type are skipped.
				int header = 12 + 4 * (buffer[0] & 0x0F);
				if (packet.getLength() < header || (buffer[0] & 0xC0) != 0x80
						|| (buffer[1] & 0x7F) != payloadType) {
					continue;
				}
				int sequence = ((buffer[2] & 0xFF) << 8) | (buffer[3] & 0xFF);
				long time = ((buffer[4] & 0xFFL) << 24) | ((buffer[5] & 0xFF) << 16) | ((buffer[6] & 0xFF) << 8)
						| (buffer[7] & 0xFF);
				// A new timestamp before the marker means the end of the last frame was lost.
				if (time != frameTime) {
					length = 0;
					// A new frame is broken if its first packet does not follow the last one seen;
					// expected is -1 before any packet, so the first frame is not checked.
					broken = expected >= 0 && sequence != expected;
					frameTime = time;
				} else if (sequence != expected) {
					broken = true;
				}
				// Sequence numbers wrap at 16 bits, so 0 follows 65535.
				expected = (sequence + 1) & 0xFFFF;
				int payload = packet.getLength() - header;
				// Grows the buffer to twice what is needed: 65,000 bytes held plus a 1,400-byte
				// payload gives 132,800.
				if (length + payload > frame.length) {
					frame = Arrays.copyOf(frame, 2 * (length + payload));
				}
				System.arraycopy(buffer, header, frame, length, payload);
				length += payload;
				// frameTime is reset to -1, so the next packet always starts a new frame. The
				// frame array is reused, so the player must copy the bytes before the next frame
				// arrives, as BufferedVideoPlayer does.
				if ((buffer[1] & 0x80) != 0) {
					// A broken frame is thrown away; a whole frame's time goes out in
					// microseconds, with 90,000 ticks becoming 1,000,000.
					if (!broken) {
						// RTP video time is in 90 kHz units.
						player.playFrame(frame, length, time * 100 / 9);
					}
					length = 0;
					frameTime = -1;
				}
			}
		}
	}
}
