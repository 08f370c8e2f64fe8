/*
 * Fills contact-selection rows from a cursor with a name, presence note, presence icon, picture
 * and unread badge, for IMSPeopleSelectionActivity. The selection lives in this adapter's list of
 * numbers, not in the row views, and the row click and checkbox listeners get the adapter so they
 * can change it. Pictures load through the activity's imageLoader. A number present in the
 * activity's static updatedNumbers is loaded with the true flag once and then removed from that
 * list.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.itelmobiledialer.util.EmoticonFormatter;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

import java.util.ArrayList;

final class ImsPeopleAdapter extends android.support.v4.widget.CursorAdapter {
    final IMSPeopleSelectionActivity activity;
    ArrayList selectedNumbers;

    public ImsPeopleAdapter(IMSPeopleSelectionActivity activity) {

        super(activity, null, false);
        selectedNumbers = null;
        this.activity = activity;
        selectedNumbers = new ArrayList();
    }

    /**
     * Returns the adapter's own list object, which starts empty in the constructor, not a copy.
     */
    public final ArrayList getSelectedNumbers() {
        return selectedNumbers;
    }

    @Override
    public final void bindView(View view, final Context context, Cursor cursor) {
        ImsPeopleViewHolder holder = (ImsPeopleViewHolder) view.getTag();
        final String number = cursor.getString(cursor
                .getColumnIndex("number"));
        int presenceState = cursor.getInt(cursor
                .getColumnIndex("presencestate"));
        String note = cursor.getString(cursor
                .getColumnIndex("presencenote"));
        String name = cursor.getString(cursor
                .getColumnIndex("name"));
        // A null or empty name falls back to showing the number.
        if (name == null || name.equals(""))
            holder.nameText.setText(number);
        else
            holder.nameText.setText(name);
        holder.statusText.setText(EmoticonFormatter.format(context, note));
        // Presence state 1 shows online, 3 away and 2 busy; any other value, including 0, shows
        // offline.
        if (presenceState == 1)
            holder.stateImage.setBackgroundResource(android.R.drawable.presence_online);
        else
        if (presenceState == 3)
            holder.stateImage.setBackgroundResource(android.R.drawable.presence_away);
        else
        if (presenceState == 2)
            holder.stateImage.setBackgroundResource(android.R.drawable.presence_busy);
        else
            holder.stateImage.setBackgroundResource(android.R.drawable.presence_offline);
        // The true flag is passed only on the first bind after the number was added to
        // updatedNumbers, because the number is removed right after.
        if (IMSPeopleSelectionActivity.updatedNumbers.contains(number)) {
            activity.imageLoader.loadImage(number, holder.contactImage, true);
            IMSPeopleSelectionActivity.updatedNumbers.remove(number);
        }
        else
        {
            activity.imageLoader.loadImage(number, holder.contactImage, false);
        }

        // A count of zero hides the badge; otherwise the badge shows the number, for example "4".
        int count = MessageDatabase.getInstance(activity).getUnreadCount(number);
        String unreadCount = String.valueOf(count);
        if (count > 0) {
            holder.notificationText.setVisibility(View.VISIBLE);
            holder.notificationText.setText(unreadCount);
        } else {
            holder.notificationText.setVisibility(View.GONE);
        }

        // A new click listener on each bind ties the recycled view to this holder.
        view.setOnClickListener(new PeopleRowClickListener(this, holder));

        // The checked state comes from selectedNumbers for this row's number, not from the
        // recycled view. This row's listener is set first, so the recycled view's listener does
        // not drop the number of the row it showed before.
        holder.selectionCheck.setOnCheckedChangeListener(new PeopleCheckListener(this, number));
        if (selectedNumbers.contains(number))
            holder.selectionCheck.setChecked(true);
        else
            holder.selectionCheck.setChecked(false);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.ims_contact_selection_row, null);
        final ImsPeopleViewHolder holder = new ImsPeopleViewHolder();
        holder.nameText = (TextView) view.findViewById(R.id.name);
        holder.stateImage = (ImageView) view.findViewById(R.id.state);
        holder.statusText = (TextView) view.findViewById(R.id.status);
        holder.notificationText = (TextView) view.findViewById(R.id.notification);
        holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
        holder.selectionCheck = (CheckBox) view.findViewById(R.id.checkBoxSelection);
        view.setTag(holder);
        return view;
    }
}
