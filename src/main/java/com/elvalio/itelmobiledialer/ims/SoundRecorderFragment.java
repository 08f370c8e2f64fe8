/*
 * Records voice notes from the microphone into AMR files and passes each finished file to the host
 * activity, which must implement AudioFileListener. The record button calls startRecording or
 * stopRecording depending on whether recorder is set, so a non-null recorder is the only sign that
 * recording is under way. Stopping either hands the file path on or deletes the file. Pausing the
 * fragment stops any recording in progress and deletes it.
 */
package com.elvalio.itelmobiledialer.ims;

import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

import java.io.File;

public class SoundRecorderFragment extends Fragment
{
    /**
     * Non-null only between a successful start and the next stop; path names the latest
     * recording's file.
     */
    MediaRecorder recorder;
    String path;
    Button recordButton;
    TextView statusText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ims_sound_recorder, container, false);
        recordButton = (Button) view.findViewById(R.id.record_button);
        statusText = (TextView) view.findViewById(R.id.record_status);
        recordButton.setOnClickListener(new RecordClickListener(this));
        return view;
    }

    final void startRecording() {
        // Uses the app's external music folder and falls back to internal storage when external
        // storage is not available.
        File dir = getActivity().getExternalFilesDir(Environment.DIRECTORY_MUSIC);
        if (dir == null) {
            dir = getActivity().getFilesDir();
        }
        dir.mkdirs();
        path = new File(dir, "AUDIO_" + System.currentTimeMillis() + ".amr").getAbsolutePath();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(path);
        try {
            recorder.prepare();
            recorder.start();
            recordButton.setText(R.string.stop_and_send);
            statusText.setText(R.string.recording);
        } catch (Exception e) {
            Log.e("MobileDialer", "Recording failed " + e);
            recorder.release();
            recorder = null;
            statusText.setText(R.string.something_went_wrong);
        }
    }

    final void stopRecording(boolean send) {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop throws when no valid audio was captured, for example after a very short press,
            // so that file is deleted instead of sent.
            send = false;
        }
        recorder.release();
        recorder = null;
        recordButton.setText(R.string.record);
        statusText.setText("");
        if (send) {
            ((AudioFileListener) getActivity()).onAudioFileSelected(path);
        } else {
            new File(path).delete();
        }
    }

    @Override
    public void onPause() {
        stopRecording(false);
        super.onPause();
    }
}
