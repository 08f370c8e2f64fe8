/*
 * Holds one history row's views and the conversation it shows; groupId is non-null for group rows,
 * which are then keyed by it instead of by number.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

final class ImsHistoryViewHolder
{
    TextView headerLabel;
    TextView nameText;
    TextView numberText;
    TextView timeText;
    TextView messageText;
    TextView notificationText;
    CheckBox selectCheck;
    ImageView typeImage;
    ImageView contactImage;
    LinearLayout contentLayout;
    LinearLayout headerLayout;
    String number;
    String groupId;
}
