/*
 * Callback that receives the path of a chosen audio file.
 */
package com.elvalio.itelmobiledialer.ims;

public interface AudioFileListener {
    void onAudioFileSelected(String path);
}
