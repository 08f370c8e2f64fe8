package com.elvalio.itelmobiledialer.database;

/** The native call that the call-log observer waits for: number called, start time and type (3 = call-through). */
public class NativeCall {
    public String number;
    public long time;
    public int type;
}
