package com.elvalio.itelmobiledialer.phonebook;

import android.view.GestureDetector;

/** Gestures on the contact list itself; none is acted on. */
final class ContactsGestureListener extends GestureDetector.SimpleOnGestureListener {

	ContactsGestureListener(ContactsFragment fragment) {
	}
}
