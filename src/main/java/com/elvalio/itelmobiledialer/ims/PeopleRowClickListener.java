package com.elvalio.itelmobiledialer.ims;

import android.view.View;

/** A tap anywhere on a picker row ticks or unticks it. */
final class PeopleRowClickListener implements View.OnClickListener
{
    final ImsPeopleAdapter adapter;
    final ImsPeopleViewHolder holder;

    PeopleRowClickListener(ImsPeopleAdapter adapter, ImsPeopleViewHolder holder)
    {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        holder.selectionCheck.toggle();
    }
}
