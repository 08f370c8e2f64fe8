package com.elvalio.itelmobiledialer.ims;

/** Starts picking a file to send: 0 photo, 1 video, 2 gallery image, 3 any file. */
public interface FileOptionListener {
    void pickMedia(int key);
}
