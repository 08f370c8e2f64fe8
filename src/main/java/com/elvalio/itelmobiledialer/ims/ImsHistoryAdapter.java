/*
 * Binds rows of a message-history cursor to list items for its owning ImsHistoryFragment, and
 * reads and writes that fragment's fields directly: scroll position, selection mode, the selected
 * numbers and group ids, the page limit, and the name and image caches that the constructor
 * creates. newView inflates a row and stores an ImsHistoryViewHolder in the view tag, and bindView
 * reads that holder back and fills it from the cursor's current row. Binding the row at pageLimit
 * - 1 restarts loader 0 while allLoaded is false, so more rows load as the list scrolls. Each bind
 * also queries MessageDatabase for group names, member counts and unread counts.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.itelmobiledialer.util.EmoticonFormatter;
import com.elvalio.itelmobiledialer.database.MessageDatabase;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

final class ImsHistoryAdapter extends android.support.v4.widget.CursorAdapter {
    final ImsHistoryFragment owner;

    public ImsHistoryAdapter(ImsHistoryFragment fragment)
    {
        // The adapter starts with no cursor, and the false flag turns off auto-requery.
        super(fragment.getActivity(), null, false) ;
        owner = fragment ;

        // Both caches are keyed by phone number and are replaced each time an adapter is built, so
        // lookups made by an earlier adapter are dropped.
        fragment.nameCache = new HashMap<String, String>() ;
        fragment.imageCache = new HashMap<String, Bitmap>() ;
    }

    @Override
    public final void bindView(View view, final Context context, Cursor cursor)
    {
        final ImsHistoryViewHolder holder = (ImsHistoryViewHolder) view
                .getTag();

        // Each bind overwrites the owner's scrollPosition and scrollTop with the first visible
        // position and the top child's pixel offset; with no child laid out yet, the offset is 0.
        owner.scrollPosition = owner.listView.getFirstVisiblePosition();

        View v = owner.listView.getChildAt(0);

        owner.scrollTop = (v == null) ? 0 : v.getTop(); 

        // Outside selection mode the checkbox is hidden and cleared; its tick is set again from
        // the selection sets further down.
        if (owner.selectionMode)
        {
            holder.selectCheck.setVisibility(View.VISIBLE);
        }
        else
        {
            holder.selectCheck.setVisibility(View.GONE);
            holder.selectCheck.setChecked(false);
        }

        // When the row at index pageLimit - 1 is bound and not everything is loaded, loader 0
        // restarts with the owner as callbacks; for example, with pageLimit 20, binding position
        // 19 asks for more rows.
        if (cursor.getPosition() == owner.pageLimit - 1 && owner.allLoaded == false)
            owner.getLoaderManager().restartLoader(0, null, owner);

        String number = cursor.getString(cursor
                .getColumnIndex("number"));
        String messageContent = cursor.getString(cursor
                .getColumnIndex("messagecontent"));
        int messageType = cursor.getInt(cursor
                .getColumnIndex("messagetype"));
        long messageTime = cursor.getLong(cursor
                .getColumnIndex("date"));
        final long rowId = cursor.getLong(cursor
                .getColumnIndex("_id"));
        String groupId = cursor.getString(cursor
                .getColumnIndex("groupid"));
        final int status = cursor.getInt(cursor
                .getColumnIndex("deliverystatus"));
        final int position = cursor.getPosition();

        // A day header shows when this row's day, formatted as "dd, MMM yyyy", differs from the
        // previous row's day, or when there is no previous row: at position 0, moveToPosition(-1)
        // returns false and previousHeader stays empty.
        String currentHeader = "";
        String previousHeader = "";

        DateFormat format = new SimpleDateFormat(
                "dd, MMM yyyy");
        currentHeader = format.format(Long.valueOf(cursor.getLong(cursor
                .getColumnIndex("date"))));

        if (cursor.moveToPosition(position - 1)) {
            previousHeader = format.format(Long.valueOf(cursor.getLong(cursor
                    .getColumnIndex("date"))));
        }

        // The look at the previous row moved the cursor, so it is put back on the row being bound.
        cursor.moveToPosition(position);

        boolean showHeader = false;
        if ((previousHeader.equalsIgnoreCase("") || !currentHeader
                .equalsIgnoreCase(previousHeader))) {
            showHeader = true;
        } 

        if (showHeader) {
            holder.headerLayout.setVisibility(View.VISIBLE);
            String headerText = "";

            DateFormat dtFormat = new SimpleDateFormat(
                    "dd, MMM yyyy");

            headerText = dtFormat.format(messageTime);

            // The header becomes "today" or "yesterday" when it matches the current date, or the
            // date 24 hours before now, in the same format.
            if (headerText.equals(dtFormat.format(new Date())))
                headerText = owner.getString(R.string.today);
            else if (headerText.equals(dtFormat.format(new Date(System.currentTimeMillis()
                    - (1000 * 60 * 60 * 24)))))
                headerText = owner.getString(R.string.yesterday);

            holder.headerLabel.setText(headerText);
        } else {
            holder.headerLayout.setVisibility(View.GONE);
        }

        holder.number = number;
        holder.groupId = groupId;

        // The tick follows the owner's selection sets, matched by this row's number or its group
        // id.
        if (owner.selectedNumbers.contains(holder.number) || owner.selectedGroupIds.contains(holder.groupId)) {
            holder.selectCheck.setChecked(true);
        }
        else {
            holder.selectCheck.setChecked(false);
        }

        String convertedTime = DateFormat.getTimeInstance(DateFormat.SHORT)
                .format(new Date(messageTime));

        holder.timeText.setText(convertedTime);

        // Types 1 and 2 both show the incoming icon and type 0 the outgoing icon; any other value
        // leaves the background from the recycled row's previous bind.
        if (messageType == 1) {
            holder.typeImage.setBackgroundResource(R.drawable.ims_incoming);
        } else if (messageType == 0) {
            holder.typeImage.setBackgroundResource(R.drawable.ims_outgoing);
        }
        else if (messageType == 2) {
            holder.typeImage.setBackgroundResource(R.drawable.ims_incoming);
        }

        String name;

        // Get name using the hashmap of numbers/contacts
        if (owner.nameCache.containsKey(number) == false)
        {
            name = ContactUtil.getContactName(owner.getActivity(), number);
            owner.nameCache.put(number, name) ;
        }
        else
        {
            name = owner.nameCache.get(number) ;
        }

        // Show group info, or the contact name and number. If the name is
        // not available show the number and an "unknown" label
        if (groupId != null) {
            // A non-null groupId takes precedence over any contact name, and the second line shows
            // the member count; three members give "3 Participants".
            String groupName = MessageDatabase.getInstance(owner.getActivity()).getGroupName(groupId);
            String[] userList = MessageDatabase.getInstance(owner.getActivity())
                    .getGroupMembers(groupId);
            holder.nameText.setText(groupName);
            holder.numberText.setText(userList.length + " Participants");
        } else if (name == null || name.equals("")) {
            holder.nameText.setText(number);
            holder.numberText.setText(owner.getString(R.string.unknown));
        } else {
            holder.nameText.setText(name);
            holder.numberText.setText(number);
        }

        Bitmap bitmap = null;

        // Pictures are cached like names: they load at 96 by 96, and a null result is stored, so a
        // missing picture is not retried while this cache lives.
        if (owner.imageCache.containsKey(number) == false)
        {
            bitmap = ContactImageLoader.loadContactBitmap(context, number, 96, 96) ;
            owner.imageCache.put(number, bitmap) ;
        }
        else
        {
            bitmap = owner.imageCache.get(number) ;
        }

        if (groupId != null) {
            holder.contactImage.setImageResource(R.drawable.ic_action_group);
        } else if (bitmap == null) {
            holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            holder.contactImage.setImageBitmap(bitmap);
        }

        TextView displayTextView = holder.messageText;
        // Text starting with "[file]:" shows a transfer status instead of content. For outgoing
        // (type 0), 200 means sent, 404 failed, and anything else ongoing. For incoming (type 1),
        // 200 means received, 1000 ongoing, and 404 failed. Other incoming statuses and other
        // types leave the text as the recycled row had it.
        if (messageContent.startsWith("[file]:")) {
            if (messageType == 0) {
                if (status == 200) {
                    displayTextView.setText(R.string.ft_sending_successful);
                } else if (status == 404) {
                    displayTextView.setText(R.string.ft_sending_failed);
                } else {
                    displayTextView.setText(R.string.ft_sending_ongoing);
                }
            } else if (messageType == 1) {
                if (status == 200) {
                    displayTextView.setText(R.string.ft_receiving_sucessful);
                } else if (status == 1000) {
                    displayTextView.setText(R.string.ft_receiving_ongoing);
                } else if (status == 404) {
                    displayTextView.setText(R.string.ft_receiving_failed);
                }
            }
        } else
        {
            displayTextView.setText(EmoticonFormatter.format(owner.getActivity(), messageContent)) ;
        }

        // Unread messages are counted per number for one-to-one rows and per group for group rows;
        // a count of zero hides the badge.
        int count = 0;

        if (groupId == null) {
            count = MessageDatabase.getInstance(owner.getActivity()).getUnreadCount(
                    number);
        } else {
            count = MessageDatabase.getInstance(owner.getActivity()).getGroupUnreadCount(
                    groupId);
        }

        if (count > 0) {
            holder.notificationText.setVisibility(View.VISIBLE);
            holder.notificationText.setText(String.valueOf(count));
        } else {
            holder.notificationText.setVisibility(View.GONE);
        }

        // The listeners are replaced on every bind so they carry this row's id, group and number;
        // the check listener reads them from the holder, which the ticks above already follow.
        holder.contentLayout.setOnClickListener(new HistoryItemClickListener(this, rowId, groupId, number));

        holder.selectCheck.setOnCheckedChangeListener(new HistoryCheckListener(this, holder));
    }

    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The row is inflated without a parent, and each child view is looked up once here and
        // kept in the tagged holder for bindView to reuse.
        View view = owner.getLayoutInflater(owner.savedState).inflate(
                R.layout.ims_history_items, null);
        final ImsHistoryViewHolder holder = new ImsHistoryViewHolder();
        holder.headerLabel = (TextView) view.findViewById(R.id.pcl_header);
        holder.selectCheck = (CheckBox) view.findViewById(R.id.item_select);

        holder.nameText = (TextView) view.findViewById(R.id.pcl_name);
        holder.typeImage = (ImageView) view.findViewById(R.id.pcl_type);
        holder.numberText = (TextView) view.findViewById(R.id.pcl_number);
        holder.timeText = (TextView) view.findViewById(R.id.pcl_time);
        holder.contactImage = (ImageView) view.findViewById(R.id.contact_image);
        holder.messageText = (TextView) view.findViewById(R.id.pcl_duration);
        holder.notificationText = (TextView) view.findViewById(R.id.notification);
        holder.contentLayout = (LinearLayout) view.findViewById(R.id.pcl_content);
        holder.headerLayout = (LinearLayout) view.findViewById(R.id.header);
        view.setTag(holder);
        return view;
    }

    @Override
    public final boolean areAllItemsEnabled() {
        return false;
    }
}
