/*
 * Receives a Bundle with a contact's "name" and "_id" to show details.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;

public interface OnContactSelectedListener {
	void showDetails(Bundle bundle);
}
