/*
 * A plain holder pairing a contact id and number with a presence state and note; the fields are
 * public and nothing is checked.
 */
package com.elvalio.itelmobiledialer.data;

public class PresenceInfo {
    public int contactId;
    public String number;
    public int presenceState;
    public String presenceNote;
}
