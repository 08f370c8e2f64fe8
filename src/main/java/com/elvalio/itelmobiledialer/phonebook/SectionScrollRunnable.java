package com.elvalio.itelmobiledialer.phonebook;

/** Shows the letter of the section the list jumped to. */
final class SectionScrollRunnable implements Runnable {
	private final ContactsFragment fragment;
	private final String text;

	SectionScrollRunnable(ContactsFragment fragment, String text) {
		this.fragment = fragment;
		this.text = text;
	}

	@Override
	public void run() {
		fragment.scrollText.setText(text);
	}
}
