package com.elvalio.itelmobiledialer.phonebook;

import android.widget.ImageView;
import android.widget.TextView;

/** The views of one contact row, kept as the row's tag. */
final class ContactRowHolder {
	TextView header;
	TextView nameView;
	ImageView callFreeIcon;
	ImageView presenceIcon;
	ImageView contactImage;
}
