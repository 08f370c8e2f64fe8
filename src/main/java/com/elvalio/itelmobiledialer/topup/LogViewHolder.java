/*
 * Keeps a log row's views, its view type and its database row id together for reuse.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.ImageView;
import android.widget.TextView;

final class LogViewHolder
{
  int viewType;
  TextView nameText;
  TextView numberText;
  TextView dateText;
  TextView amountText;
  ImageView typeImage;
  ImageView contactImage;
  long rowId;
}
