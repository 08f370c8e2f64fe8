/*
 * Forwards a tap on an emoticon cell to the pad fragment's host activity as the cell's grid
 * position.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;
import android.widget.AdapterView;

final class EmoticonClickListener implements AdapterView.OnItemClickListener
{
    final EmoPadFragment fragment;

    EmoticonClickListener(EmoPadFragment fragment)
    {
        this.fragment = fragment;
    }

    /**
     * The host must implement EmoticonListener or the cast throws; the position indexes
     * EmoticonFormatter.emoticons, which backs the grid.
     */
    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((EmoticonListener) fragment.getActivity()).onItemSelected(position);
    }
}
