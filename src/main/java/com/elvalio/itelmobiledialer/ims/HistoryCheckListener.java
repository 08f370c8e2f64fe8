package com.elvalio.itelmobiledialer.ims;

import android.widget.CompoundButton;

/**
 * Keeps the row's conversation in the fragment's selection while its box is ticked: the group id
 * for a group row, the number otherwise. The holder is read when the box changes, so the row it
 * shows at that moment is the one selected.
 */
final class HistoryCheckListener implements CompoundButton.OnCheckedChangeListener
{
    final ImsHistoryAdapter adapter;
    final ImsHistoryViewHolder holder;

    HistoryCheckListener(ImsHistoryAdapter adapter, ImsHistoryViewHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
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
