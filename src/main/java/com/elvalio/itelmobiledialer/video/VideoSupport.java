package com.elvalio.itelmobiledialer.video;

import android.content.SharedPreferences;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

/** Whether this device can make video calls. */
public class VideoSupport {
    public static boolean enabled;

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

    /** The encoder reads the setting itself. */
    public static void loadSettings(SharedPreferences prefs) {
    }
}
