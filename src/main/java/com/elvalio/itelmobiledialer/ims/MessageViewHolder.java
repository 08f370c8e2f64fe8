/*
 * Holds the views of one message row: the row and bubble layouts, three text views and a file
 * image.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class MessageViewHolder
{
    LinearLayout row, bubble;
    TextView senderText, messageText, infoText;
    ImageView fileImage;
}
