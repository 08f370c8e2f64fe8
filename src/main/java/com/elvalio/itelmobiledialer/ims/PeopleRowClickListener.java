/*
 * Lets a tap anywhere on a people row flip that row's checkbox. Toggling the box fires its
 * checked-change listener.
 */
package com.elvalio.itelmobiledialer.ims;

import android.view.View;

final class PeopleRowClickListener implements View.OnClickListener
{
    final ImsPeopleViewHolder holder;

    PeopleRowClickListener(ImsPeopleAdapter adapter, ImsPeopleViewHolder holder)
    {
        this.holder = holder;
    }

    @Override
    public final void onClick(View view) {
        holder.selectionCheck.toggle();
    }
}
