/*
 * Plays the device's default ringtone and runs a call's two-way voice stream over one UDP socket.
 * startAudio opens the socket, the recorder and the player, then starts two threads. The send
 * thread turns each 20 ms of microphone audio into one RTP packet, and the receive thread decodes
 * arriving packets into the player. Both threads read the volatile running, muted and gain fields,
 * so a change takes effect on the next packet. stopAudio clears running and closes the socket to
 * end both threads.
 */
package com.elvalio.itelmobiledialer.media;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Random;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.util.Log;

/** The ringtone, and the call's audio as RTP (PCMU, 8 kHz, 20 ms packets). */
public class MediaController {
	/**
	 * 160 samples at 8000 Hz is 20 ms, and one mu-law byte per sample gives a 160-byte payload
	 * after the 12-byte RTP header.
	 */
	static final int SAMPLES = 160;
	static final int HEADER = 12;

	private final Context context;
	private Ringtone ringtone;
	private volatile boolean muted = false;
	private volatile float inputGain = 1f, outputGain = 1f;

	private volatile boolean running = false;
	private DatagramSocket socket;
	private InetSocketAddress remote;
	private AudioRecord audioRecord;
	private AudioTrack audioTrack;
	private Thread sendThread, receiveThread;

	public MediaController(Context context) {
		this.context = context;
	}

	public final void startRingtone() {
		stopRingtone();
		ringtone = RingtoneManager.getRingtone(context,
				RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
		if (ringtone != null) {
			ringtone.play();
		}
	}

	public final void stopRingtone() {
		if (ringtone != null) {
			ringtone.stop();
			ringtone = null;
		}
	}

	public final void setMuted(boolean mute) {
		muted = mute;
	}

	/**
	 * Level 1 is unity gain and each step adds half: level 3 gives 2.0, and level 0 gives 0.5.
	 */
	public final void setInputGain(int level) {
		inputGain = 1f + (level - 1) * 0.5f;
	}

	public final void setOutputGain(int level) {
		outputGain = 1f + (level - 1) * 0.5f;
	}

	public final synchronized void startAudio(int localPort, InetSocketAddress remoteAddress)
			throws SocketException {
		stopAudio();
		socket = new DatagramSocket(localPort);
		remote = remoteAddress;
		MediaStats.reset();
		// The buffer is at least SAMPLES * 8 bytes, which is 640 16-bit samples or four 20 ms
		// packets, even when the platform minimum is smaller.
		int recordBuffer = Math.max(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT), SAMPLES * 8);
		audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION, 8000,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recordBuffer);
		int trackBuffer = Math.max(AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT), SAMPLES * 8);
		audioTrack = new AudioTrack(AudioManager.STREAM_VOICE_CALL, 8000, AudioFormat.CHANNEL_OUT_MONO,
				AudioFormat.ENCODING_PCM_16BIT, trackBuffer, AudioTrack.MODE_STREAM);
		running = true;
		audioRecord.startRecording();
		audioTrack.play();
		sendThread = new SendThread();
		receiveThread = new ReceiveThread();
		sendThread.start();
		receiveThread.start();
	}

	public final synchronized void stopAudio() {
		if (!running) {
			return;
		}
		// Clearing running first and then closing the socket unblocks any receive in progress, so
		// both loops end before the recorder and track are released.
		running = false;
		socket.close();
		try {
			sendThread.join(1000);
			receiveThread.join(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		audioRecord.stop();
		audioRecord.release();
		audioTrack.stop();
		audioTrack.release();
	}

	private class SendThread extends Thread {
		@Override
		public void run() {
			short[] samples = new short[SAMPLES];
			byte[] packet = new byte[HEADER + SAMPLES];
			// The sequence number, timestamp and SSRC start at random values, as RTP asks. Byte 1
			// stays zero, which means no marker and payload type 0.
			int sequence = new Random().nextInt(0x10000);
			int timestamp = new Random().nextInt();
			int ssrc = new Random().nextInt();
			packet[0] = (byte) 0x80; // version 2, payload type 0 (PCMU)
			for (int i = 0; i < 4; i++) {
				packet[8 + i] = (byte) (ssrc >> (24 - 8 * i));
			}
			while (running) {
				int read = audioRecord.read(samples, 0, SAMPLES);
				if (read <= 0) {
					continue;
				}
				packet[2] = (byte) (sequence >> 8);
				packet[3] = (byte) sequence;
				for (int i = 0; i < 4; i++) {
					packet[4 + i] = (byte) (timestamp >> (24 - 8 * i));
				}
				for (int i = 0; i < SAMPLES; i++) {
					// When muted, every byte is 0xFF, which ulawToLinear decodes to 0, so packets
					// keep flowing as silence.
					packet[HEADER + i] = muted ? (byte) 0xFF : linearToUlaw(samples[i] * inputGain);
				}
				try {
					socket.send(new DatagramPacket(packet, packet.length, remote));
					MediaState.packetCount++;
				} catch (IOException e) {
					if (running) {
						Log.e("MediaController", "send", e);
					}
				}
				// The sequence wraps from 65535 to 0, and the timestamp advances by one packet's
				// 160 sample clocks.
				sequence = (sequence + 1) & 0xFFFF;
				timestamp += SAMPLES;
			}
		}
	}

	private class ReceiveThread extends Thread {
		@Override
		public void run() {
			byte[] buffer = new byte[1500];
			byte[] pcm = new byte[2 * buffer.length];
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			while (running) {
				try {
					packet.setLength(buffer.length);
					socket.receive(packet);
				} catch (IOException e) {
					break;
				}
				// Drops packets with no payload, with an RTP version other than 2, or with a
				// payload type other than 0. The marker bit is ignored.
				if (packet.getLength() <= HEADER || (buffer[0] & 0xC0) != 0x80 || (buffer[1] & 0x7F) != 0) {
					continue;
				}
				MediaStats.packetReceived(((buffer[2] & 0xFF) << 8) | (buffer[3] & 0xFF));
				int count = packet.getLength() - HEADER;
				for (int i = 0; i < count; i++) {
					short sample = clip(ulawToLinear(buffer[HEADER + i]) * outputGain);
					pcm[2 * i] = (byte) sample;
					pcm[2 * i + 1] = (byte) (sample >> 8);
				}
				audioTrack.write(pcm, 0, 2 * count);
				MediaControl.frameCount++;
			}
		}
	}

	static short clip(float sample) {
		return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, sample));
	}

	/** G.711 mu-law. */
	static byte linearToUlaw(float value) {
		// Trace for an input of 1000: adding the bias gives 1132, whose highest set bit is bit 10,
		// so the exponent is 3. The mantissa is (1132 >> 6) & 15 = 1, and the inverted result is
		// 0xCE. ulawToLinear(0xCE) gives back 988.
		int sample = clip(value);
		int sign = (sample >> 8) & 0x80;
		if (sign != 0) {
			sample = -sample;
		}
		sample = Math.min(sample, 32635) + 0x84;
		int exponent = 7;
		for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) {
			exponent--;
		}
		int mantissa = (sample >> (exponent + 3)) & 0x0F;
		return (byte) ~(sign | (exponent << 4) | mantissa);
	}

	static int ulawToLinear(byte ulaw) {
		int value = ~ulaw & 0xFF;
		int sample = ((((value & 0x0F) << 3) + 0x84) << ((value & 0x70) >> 4)) - 0x84;
		return (value & 0x80) != 0 ? -sample : sample;
	}
}
