package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;

/** The host of the contact lists; the bundle holds the contact's "name" and "_id" (a long). */
public interface OnContactSelectedListener {
	void showDetails(Bundle bundle);
}
