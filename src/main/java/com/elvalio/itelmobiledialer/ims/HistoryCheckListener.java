/*
 * Keeps the history fragment's selection lists in step with one row's check box.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CompoundButton;

final class HistoryCheckListener implements CompoundButton.OnCheckedChangeListener
{
    final ImsHistoryAdapter adapter;
    final ImsHistoryViewHolder holder;

    HistoryCheckListener(ImsHistoryAdapter adapter, ImsHistoryViewHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }

    // The holder is read when the box changes: the row shown then is the one selected.
    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Group rows are keyed by group id in selectedGroupIds and other rows by number in
        // selectedNumbers; the delete button goes through both lists.
        java.util.ArrayList<String> selection = holder.groupId != null
                ? adapter.owner.selectedGroupIds : adapter.owner.selectedNumbers;
        String key = holder.groupId != null ? holder.groupId : holder.number;
        if (!isChecked) {
            selection.remove(key);
        } else if (!selection.contains(key)) {
            selection.add(key);
        }
    }
}
