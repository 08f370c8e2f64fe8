/*
 * Opens the people selection screen from the chat options, offering every current member except
 * the user, whose number is read from the stored username. The result comes back to the activity
 * under request code 1002.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class RemovePeopleClickListener implements View.OnClickListener
{
    final SendMessageActivity activity;

    RemovePeopleClickListener(SendMessageActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // The options panel is hidden first, so it is already closed when the user comes back.
        activity.optionsLayout.setVisibility(View.GONE);
        Intent intent = new Intent(activity, IMSPeopleSelectionActivity.class);
        // The user leaves through the Leave option, so only the other members are offered.
        List<String> others = new ArrayList<String>(Arrays.asList(activity.selectedNumbers));
        others.remove(activity.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("username", ""));
        intent.putExtra("members", others.toArray(new String[0]));
        activity.startActivityForResult(intent, 1002);
    }
}
