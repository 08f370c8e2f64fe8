/*
 * Holds the views of one row in the people selection list.
 */
package com.elvalio.itelmobiledialer.ims;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class ImsPeopleViewHolder
{
    TextView nameText;
    TextView statusText;
    TextView notificationText;
    ImageView stateImage;
    ImageView contactImage;
    CheckBox selectionCheck;
}
