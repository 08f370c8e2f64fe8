/*
 * Fills a sectioned list of top-up log entries from a cursor, with header rows between sections.
 * getView picks a layout by view type. Type 0 is a log row bound from the cursor row mapped
 * through sectionOffsets. Any other type is a header whose text comes from sectionHeaders. Views
 * are reused through a LogViewHolder tag, and updateCursor swaps the data and refreshes the list.
 */
package com.elvalio.itelmobiledialer.topup;

import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.ContactUtil;
import com.elvalio.mobiledialer.asiya_talk.apps_32721.R;

import java.text.DateFormat;
import java.util.Date;

final class TopUpLogAdapter extends SectionedCursorAdapter
{
  final TopUpLogReportActivity activity;

  public TopUpLogAdapter(TopUpLogReportActivity activity, String sectionColumn)
  {
    // There is no cursor at construction; updateCursor supplies one.
    super(null, sectionColumn);
    this.activity = activity;
  }

  public final View getView(int position, View convertView, ViewGroup parent)
  {
    int viewType = getItemViewType(position);
    // With an empty cursor nothing is bound, and convertView is returned as passed.
    if (cursor.getCount() > 0)
      if (viewType == 0)
      {
        LogViewHolder holder;
        // A new item view is inflated, and its child views are cached in a holder set as the
        // view's tag.
        if (convertView == null)
        {
          convertView = activity.getLayoutInflater().inflate(R.layout.mtu_log_items, null);
          holder = new LogViewHolder();
          holder.viewType = viewType;
          holder.nameText = ((TextView)convertView.findViewById(R.id.pcl_name));
          holder.typeImage = ((ImageView)convertView.findViewById(R.id.pcl_type));
          holder.numberText = ((TextView)convertView.findViewById(R.id.pcl_number));
          holder.dateText = ((TextView)convertView.findViewById(R.id.pcl_time));
          holder.contactImage = ((ImageView)convertView.findViewById(R.id.contact_image));
          holder.amountText = ((TextView)convertView.findViewById(R.id.pcl_duration));
          convertView.setTag(holder);
        }
        else
        {
          holder = (LogViewHolder)convertView.getTag();
          // When a recycled view's holder records another view type, its view references are
          // looked up again.
          if (holder.viewType != viewType)
          {
            holder.viewType = viewType;
            holder.nameText = ((TextView)convertView.findViewById(R.id.pcl_name));
            holder.typeImage = ((ImageView)convertView.findViewById(R.id.pcl_type));
            holder.numberText = ((TextView)convertView.findViewById(R.id.pcl_number));
            holder.dateText = ((TextView)convertView.findViewById(R.id.pcl_time));
            holder.contactImage = ((ImageView)convertView.findViewById(R.id.contact_image));
            holder.amountText = ((TextView)convertView.findViewById(R.id.pcl_duration));
          }
        }
        // skip the header rows that come before this position
        cursor.moveToPosition(position - ((Integer)sectionOffsets.get(position)).intValue());
        String number = cursor.getString(cursor.getColumnIndex("number"));
        String amount = cursor.getString(cursor.getColumnIndex("amount"));
        int status = cursor.getInt(cursor.getColumnIndex("status"));
        long date = cursor.getLong(cursor.getColumnIndex("date"));
        String contactName = ContactUtil.getContactName(activity, number);
        // With no contact name, the number takes the name slot and the number slot shows the
        // unknown label.
        if ((contactName == null) || (contactName.equals("")))
        {
          holder.nameText.setText(number);
          holder.numberText.setText(R.string.unknown);
        }
        else
        {
          holder.nameText.setText(contactName);
          holder.numberText.setText(number);
        }
        // Only a short time of day is shown. The header gives the date.
        holder.dateText.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(date)));
        // Status 1 selects ic_mtu_success, 0 selects ic_mtu_failure, and any other value selects
        // ic_mtu_pending.
        if (status == 1)
          holder.typeImage.setBackgroundResource(R.drawable.ic_mtu_success);
        else if (status == 0)
          holder.typeImage.setBackgroundResource(R.drawable.ic_mtu_failure);
        else
          holder.typeImage.setBackgroundResource(R.drawable.ic_mtu_pending);
        // Without a contact photo, a placeholder image is shown.
        Uri photoUri = ContactUtil.getContactPhotoUri(activity, number);
        if (photoUri == null)
          holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        else
          holder.contactImage.setImageURI(photoUri);
        // The amount follows the localized label after a colon.
        holder.amountText.setText(activity.getString(R.string.amount) + ": " + amount);
        // The log entry's row id is kept on the holder.
        holder.rowId = cursor.getLong(cursor.getColumnIndex("_id"));
      }
      else
      {
        LogViewHolder holder;
        if (convertView == null)
        {
          // Header rows use their own layout, which holds only a text view.
          convertView = activity.getLayoutInflater().inflate(R.layout.mtu_log_header, null);
          holder = new LogViewHolder();
          holder.viewType = viewType;
          holder.dateText = ((TextView)convertView.findViewById(R.id.pcl_header));
          convertView.setTag(holder);
        }
        else
        {
          holder = (LogViewHolder)convertView.getTag();
          if (holder.viewType != viewType)
          {
            holder.viewType = viewType;
            holder.dateText = ((TextView)convertView.findViewById(R.id.pcl_header));
          }
        }
        // The header text is looked up by list position, not by cursor row.
        holder.dateText.setText((CharSequence)sectionHeaders.get(Integer.valueOf(position)));
      }
    return convertView;
  }

  public final void updateCursor(Cursor newCursor)
  {
    // Sections are built on the date column.
    super.setCursor(newCursor, "date");
    // notifyDataSetChanged then redraws the list with the new rows.
    notifyDataSetChanged();
  }
}
