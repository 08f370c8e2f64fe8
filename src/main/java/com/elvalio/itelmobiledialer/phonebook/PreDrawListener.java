package com.elvalio.itelmobiledialer.phonebook;

import android.view.ViewTreeObserver;

/**
 * Lets the contact list draw. The side index needs no sizing here: it spreads its letters over its
 * own height, which ContactsFragment.c() reads at touch time.
 */
final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
	PreDrawListener(ContactsFragment fragment) {
	}

	@Override
	public boolean onPreDraw() {
		return true;
	}
}
