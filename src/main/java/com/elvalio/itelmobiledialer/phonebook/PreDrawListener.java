package com.elvalio.itelmobiledialer.phonebook;

import android.view.ViewTreeObserver;

/** Lets the contact list draw; the side index sizes itself. */
final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	PreDrawListener(ContactsFragment fragment) {
	}

	@Override
	public boolean onPreDraw() {
		return true;
	}
}
