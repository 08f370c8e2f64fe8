/*
 * Builds the file transfer pad: each of four option views gets a MediaOptionClickListener carrying
 * a fixed key, which it hands to the host's pickMedia.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

public class FileTransferFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ims_file_transfer, container, false);
        // Keys 0 to 3 follow the FileOptionListener order, so changing a number here changes which
        // picker that option opens.
        view.findViewById(R.id.ft_photo).setOnClickListener(new MediaOptionClickListener(this, 0));
        view.findViewById(R.id.ft_video).setOnClickListener(new MediaOptionClickListener(this, 1));
        view.findViewById(R.id.ft_gallery).setOnClickListener(new MediaOptionClickListener(this, 2));
        view.findViewById(R.id.ft_file).setOnClickListener(new MediaOptionClickListener(this, 3));
        return view;
    }
}
