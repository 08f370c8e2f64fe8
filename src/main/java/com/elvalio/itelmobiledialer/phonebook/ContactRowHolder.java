/*
 * Caches a contact row's child views; newView fills it, bindView reads it.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.widget.ImageView;
import android.widget.TextView;

final class ContactRowHolder {
	TextView header;
	TextView nameView;
	ImageView callFreeIcon;
	ImageView presenceIcon;
	ImageView contactImage;
}
