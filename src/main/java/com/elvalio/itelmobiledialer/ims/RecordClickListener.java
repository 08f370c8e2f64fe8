/*
 * Makes the record button a toggle: with no recorder active it starts recording, and otherwise it
 * stops the recording and sends it.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class RecordClickListener implements View.OnClickListener
{
    final SoundRecorderFragment fragment;

    RecordClickListener(SoundRecorderFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        if (fragment.recorder == null) {
            fragment.startRecording();
        } else {
            fragment.stopRecording(true);
        }
    }
}
