/*
 * Binds each message row from the cursor and builds its view state: alignment and bubble from the
 * message type, an optional sender name, a file thumbnail or formatted text, a delivery or
 * transfer state, and a time. Sizes, placeholder bitmaps, the thumbnail loader and the name cache
 * all come from the activity, so the adapter shares state with SendMessageActivity rather than
 * holding its own.
 */
package com.elvalio.itelmobiledialer.ims;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.itelmobiledialer.util.EmoticonFormatter;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;

/** Chat bubbles: outgoing right, incoming left (sender named in groups), notices centred. */
final class MessageAdapter extends CursorAdapter
{
    final SendMessageActivity activity;

    MessageAdapter(SendMessageActivity activity)
    {
        // Starts with no cursor and no auto-requery; the message loader supplies and refreshes the
        // cursor.
        super(activity, null, false);
        this.activity = activity;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.ims_message_row, parent, false);
        // The holder is created once per inflated row, so bindView finds the views without
        // searching again.
        MessageViewHolder holder = new MessageViewHolder();
        holder.row = (LinearLayout) view;
        holder.bubble = (LinearLayout) view.findViewById(R.id.message_bubble);
        holder.senderText = (TextView) view.findViewById(R.id.message_sender);
        holder.messageText = (TextView) view.findViewById(R.id.message_text);
        holder.infoText = (TextView) view.findViewById(R.id.message_info);
        holder.fileImage = (ImageView) view.findViewById(R.id.message_image);
        view.setTag(holder);
        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        MessageViewHolder holder = (MessageViewHolder) view.getTag();
        // Columns are looked up by name, so the query only needs to include them, in any order.
        String number = cursor.getString(cursor.getColumnIndex("number"));
        String content = cursor.getString(cursor.getColumnIndex("messagecontent"));
        int type = cursor.getInt(cursor.getColumnIndex("messagetype"));
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        int status = cursor.getInt(cursor.getColumnIndex("deliverystatus"));
        // Null content becomes empty, so the prefix check and the formatter never get null.
        if (content == null) {
            content = "";
        }

        // Type 0 rows align right, type 1 rows align left, and any other type is centred with the
        // notice bubble.
        holder.row.setGravity(type == 0 ? Gravity.RIGHT : (type == 1 ? Gravity.LEFT : Gravity.CENTER_HORIZONTAL));
        holder.bubble.setBackgroundResource(type == 0 ? R.drawable.ims_bubble_out
                : (type == 1 ? R.drawable.ims_bubble_in : R.drawable.ims_bubble_notice));
        // The sender is shown only for incoming messages in a group; a recycled row otherwise has
        // it hidden again.
        if (SendMessageActivity.isGroup && type == 1) {
            holder.senderText.setVisibility(View.VISIBLE);
            holder.senderText.setText(senderName(number));
        } else {
            holder.senderText.setVisibility(View.GONE);
        }
        // A width of 0 or less leaves the text view's current maximum unchanged.
        if (activity.maxImageWidth > 0) {
            holder.messageText.setMaxWidth(activity.maxImageWidth);
        }

        String state = "";
        if (content.startsWith("[file]:")) {
            // The 7 characters of "[file]:" are removed, so "[file]:/sdcard/a/pic.jpg" gives the
            // path "/sdcard/a/pic.jpg" and the shown name "pic.jpg".
            String path = content.substring(7);
            holder.fileImage.setVisibility(View.VISIBLE);
            holder.fileImage.setLayoutParams(new LinearLayout.LayoutParams(activity.gridItemWidth, activity.gridItemWidth));
            showFileImage(holder.fileImage, path);
            holder.messageText.setText(path.substring(path.lastIndexOf('/') + 1));
            if (type == 0) {
                // Status 200 means success and 404 means failure; any other value counts as still
                // in progress.
                state = context.getString(status == 200 ? R.string.ft_sending_successful
                        : (status == 404 ? R.string.ft_sending_failed : R.string.ft_sending_ongoing));
            } else {
                state = context.getString(status == 200 ? R.string.ft_receiving_sucessful
                        : (status == 404 ? R.string.ft_receiving_failed : R.string.ft_receiving_ongoing));
            }
        } else {
            holder.fileImage.setVisibility(View.GONE);
            holder.messageText.setText(EmoticonFormatter.format(context, content));
            // Only outgoing text messages get a delivery state; incoming ones show just the time.
            if (type == 0) {
                state = context.getString(status == 200 ? R.string.message_delivered
                        : (status == 404 ? R.string.message_failed : R.string.message_sending));
            }
        }
        // Messages from today show a short time only; older ones show a short date and time.
        String time = DateUtils.isToday(date) ? DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date))
                : DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(new Date(date));
        // The state follows the time after two spaces, for example "10:42  delivered".
        holder.infoText.setText(state.length() == 0 ? time : time + "  " + state);
        // A new listener on every bind captures this row's own content and date, so recycled rows
        // never act on a previous message.
        holder.bubble.setOnLongClickListener(new MessageLongClickListener(activity, content, date));
    }

    /**
     * Looks the name up in the activity's cache, then in the contacts, and falls back to the
     * number. Whatever it finds, the number fallback included, is cached and reused until the map
     * changes.
     */
    private String senderName(String number) {
        String name = (String) activity.contactNames.get(number);
        if (name == null) {
            name = ContactUtil.getContactName(activity, number);
            if (name == null || name.length() == 0) {
                name = number;
            }
            activity.contactNames.put(number, name);
        }
        return name;
    }

    private void showFileImage(ImageView image, String path) {
        String lower = path.toLowerCase();
        // The extension is matched in lowercase, so "clip.MP4" counts as a video; only names
        // ending with one of the listed extensions match.
        boolean picture = lower.matches(".*\\.(jpe?g|png|gif|bmp|webp)$");
        boolean video = lower.matches(".*\\.(mp4|3gp|mkv|webm)$");
        // A thumbnail is loaded only for an existing picture or video file; otherwise a
        // placeholder chosen by kind is shown, with the generic file icon for anything else.
        if ((picture || video) && new File(path).exists()) {
            activity.thumbLoader.loadImage(path, image);
        } else {
            image.setImageBitmap(picture ? activity.placeholderMediumBitmap
                    : (video ? activity.videoPlaceholderBitmap : activity.fileIconBitmap));
        }
    }
}
