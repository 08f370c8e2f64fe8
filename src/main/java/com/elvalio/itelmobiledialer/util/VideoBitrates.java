package com.elvalio.itelmobiledialer.util;

/** The "video_bitrate" setting is an index into these. */
public class VideoBitrates {
	public static final String[] NAMES = { "1024 kbps", "512 kbps", "256 kbps", "128 kbps" };
	public static final int[] VALUES = { 1024000, 512000, 256000, 128000 };
}
