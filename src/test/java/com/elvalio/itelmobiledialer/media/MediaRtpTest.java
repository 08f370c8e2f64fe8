package com.elvalio.itelmobiledialer.media;

import static org.junit.Assert.*;

import java.net.*;
import java.nio.*;
import java.util.Arrays;
import java.util.concurrent.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The call's audio on loopback: one end is the MediaController, the other a plain socket. */
@RunWith(RobolectricTestRunner.class)
public class MediaRtpTest {
	private final MediaController media = new MediaController(RuntimeEnvironment.getApplication());

	@After
	public void tearDown() {
		media.stopAudio();
	}

	@Test
	public void audioGoesBothWaysAndGapsCountAsMissing() throws Exception {
		// The microphone: 20 ms of a constant sample per read, as on a device.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] data, int offset, int size, boolean blocking) {
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
					return 0;
				}
				Arrays.fill(data, offset, offset + size, (short) 1000);
				return size;
			}
		});
		LinkedBlockingQueue<Short> played = new LinkedBlockingQueue<>();
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> played.add(ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).getShort()));
		InetAddress loopback = InetAddress.getLoopbackAddress();
		DatagramSocket peer = new DatagramSocket(0, loopback);
		peer.setSoTimeout(2000);
		DatagramSocket probe = new DatagramSocket(0, loopback);
		InetSocketAddress controller = new InetSocketAddress(loopback, probe.getLocalPort());
		probe.close();
		media.startAudio(controller.getPort(), (InetSocketAddress) peer.getLocalSocketAddress());

		// Sent: PCMU RTP, 160 samples each, one sequence number after the other.
		DatagramPacket in = new DatagramPacket(new byte[1500], 1500);
		peer.receive(in);
		byte[] first = Arrays.copyOf(in.getData(), in.getLength());
		peer.receive(in);
		assertEquals(172, in.getLength());
		assertEquals(0x80, first[1] | first[0] & 0xFF);
		assertEquals((byte) (first[3] + 1), in.getData()[3]);
		assertTrue(MediaState.packetCount > 0);

		// Sent back, the speaker plays what the microphone took (mu-law is within 3 %); gain level 3 doubles it.
		peer.send(new DatagramPacket(first, first.length, controller));
		assertEquals(1000, played.poll(2, TimeUnit.SECONDS), 30);
		media.setOutputGain(3);
		peer.send(new DatagramPacket(first, first.length, controller));
		assertEquals(2000, played.poll(2, TimeUnit.SECONDS), 60);

		// Muted, the packets go on, with silence (0xFF is mu-law zero), once those already sent are read.
		media.setMuted(true);
		for (int i = 0; i < 500 && in.getData()[100] != (byte) 0xFF; i++) {
			peer.receive(in);
		}
		assertEquals((byte) 0xFF, in.getData()[100]);

		// Sequence 7, 8, 9, 12 after a new start: four received, two missing.
		media.startAudio(controller.getPort(), (InetSocketAddress) peer.getLocalSocketAddress());
		for (int sequence : new int[] { 7, 8, 9, 12 }) {
			first[3] = (byte) sequence;
			peer.send(new DatagramPacket(first, first.length, controller));
			played.poll(2, TimeUnit.SECONDS);
		}
		assertEquals(4, MediaStats.getReceivedPacketCount());
		assertEquals(2, MediaStats.getMissingPacketCount());
		peer.close();
	}
}
