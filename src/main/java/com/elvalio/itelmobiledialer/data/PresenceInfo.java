package com.elvalio.itelmobiledialer.data;

/** The IM presence of one contact of the address book. */
public class PresenceInfo {
    public int contactId;
    public String number;
    public int presenceState;
    public String presenceNote;
}
