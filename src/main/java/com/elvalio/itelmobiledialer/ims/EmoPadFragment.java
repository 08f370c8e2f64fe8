/*
 * Shows every emoticon in EmoticonFormatter as a grid. A tap goes through EmoticonClickListener to
 * the host activity, which must implement EmoticonListener.
 */
package com.elvalio.itelmobiledialer.ims;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

public class EmoPadFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        GridView grid = (GridView) inflater.inflate(R.layout.ims_emo_pad, container, false);
        grid.setAdapter(new EmoticonGridAdapter(getActivity()));
        grid.setOnItemClickListener(new EmoticonClickListener(this));
        return grid;
    }
}
