package com.elvalio.itelmobiledialer.phonebook;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** A touch or a drag on the side index jumps the list to the section under the finger. */
final class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
	private final ContactsFragment fragment;

	SideIndexGestureListener(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		ContactsFragment.touchY = e.getY();
		fragment.jumpToTouchedSection();
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return onDown(e2);
	}
}
