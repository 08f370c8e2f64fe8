/*
 * Keeps the adapter's selectedNumbers list in step with one person's checkbox: checking the box
 * adds that row's number, and unchecking it removes the number.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CompoundButton;

final class PeopleCheckListener implements CompoundButton.OnCheckedChangeListener
{
    final ImsPeopleAdapter adapter;
    final String number;

    PeopleCheckListener(ImsPeopleAdapter adapter, String number)
    {
        this.adapter = adapter;
        this.number = number;
    }

    @Override
    public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
        if (!isChecked) {
            adapter.selectedNumbers.remove(number);
        } else if (!adapter.selectedNumbers.contains(number)) {
            adapter.selectedNumbers.add(number);
        }
    }
}
