package com.elvalio.itelmobiledialer.phonebook;

import android.view.MotionEvent;
import android.view.View;

/** Feeds the side index's touches to its gesture detector and hides the letter when the finger lifts. */
final class SideIndexTouchListener implements View.OnTouchListener {
	private final ContactsFragment fragment;

	SideIndexTouchListener(ContactsFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			fragment.scrollText.setVisibility(View.INVISIBLE);
		}
		return fragment.gestureDetector.onTouchEvent(event);
	}
}
