package com.elvalio.itelmobiledialer.phonebook;

/** The parent of the contact lists, told which page of the pager is showing. */
public interface OnContactClickedListener {
	void onPageSelected(int position);
}
