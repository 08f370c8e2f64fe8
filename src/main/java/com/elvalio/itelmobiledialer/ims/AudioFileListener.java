package com.elvalio.itelmobiledialer.ims;

/** Receives the file of a finished sound recording. */
public interface AudioFileListener {
    void onAudioFileSelected(String path);
}
