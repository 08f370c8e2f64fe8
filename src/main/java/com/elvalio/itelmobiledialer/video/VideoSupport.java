package com.elvalio.itelmobiledialer.video;

import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/** Whether this device can make video calls, and the video settings. */
public class VideoSupport {
    public static boolean enabled;
    /** Index into VideoBitrates.NAMES, as the video call screen reads it. */
    public static int bitrate = 2;

    /** Video calls need an H.264 encoder ("video/avc"). */
    public static boolean isSupported() {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase("video/avc")) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void loadSettings(SharedPreferences prefs) {
        bitrate = prefs.getInt("video_bitrate", 2);
    }
}
