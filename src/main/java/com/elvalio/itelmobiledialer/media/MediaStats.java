package com.elvalio.itelmobiledialer.media;

/**
 * Counts the call's received RTP packets and the packets missing from their sequence numbers,
 * which the call screen turns into the link quality.
 */
public class MediaStats {
	private static int receivedPacketCount = 0;
	private static int missingPacketCount = 0;
	private static int lastSequence = -1;

	/** A new call starts from zero and from no sequence number. */
	public static synchronized void reset() {
		receivedPacketCount = 0;
		missingPacketCount = 0;
		lastSequence = -1;
	}

	/**
	 * Counts a received packet; the sequence numbers skipped since the last one count as missing.
	 * A packet older than the last one (late or repeated) only counts as received.
	 */
	public static synchronized void packetReceived(int sequence) {
		receivedPacketCount++;
		if (lastSequence >= 0) {
			int gap = (sequence - lastSequence - 1) & 0xFFFF;
			if (gap >= 0x8000) {
				return;
			}
			missingPacketCount += gap;
		}
		lastSequence = sequence;
	}

	public static synchronized int getReceivedPacketCount() {
		return receivedPacketCount;
	}

	public static synchronized int getMissingPacketCount() {
		return missingPacketCount;
	}

	public static synchronized void resetMissingPacketCount() {
		missingPacketCount = 0;
	}

	public static synchronized void resetReceivedPacketCount() {
		receivedPacketCount = 0;
	}
}
