/*
 * Gives the first phone number stored for a contact URI, taking the contact id from the URI's last
 * path segment. A null URI, or a contact with no numbers, gives null.
 */
package com.elvalio.itelmobiledialer.util;

import java.util.ArrayList;

import android.content.Context;
import android.net.Uri;

public class ContactNumberResolver {
    private static final ContactNumberResolver instance = new ContactNumberResolver();

    public static ContactNumberResolver getInstance() {
        return instance;
    }

    public String getNumber(Context context, Uri contactUri) {
        if (contactUri == null) {
            return null;
        }
        ArrayList numbers = ContactUtil.getPhoneNumbers(context, contactUri.getLastPathSegment());
        return numbers.isEmpty() ? null : (String) numbers.get(0);
    }
}
