package com.elvalio.itelmobiledialer.media;

/** The call's received RTP packets, and those missing from their sequence numbers. */
public class MediaStats {
	private static int receivedPacketCount = 0;
	private static int missingPacketCount = 0;
	private static int lastSequence = -1;

	public static synchronized void reset() {
		receivedPacketCount = 0;
		missingPacketCount = 0;
		lastSequence = -1;
	}

	/** A late or repeated packet counts as received only. */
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
