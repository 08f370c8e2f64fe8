package com.elvalio.itelmobiledialer.database;

/** direction 0 outgoing, 1 incoming; groupId "" for one-to-one; status -1 pending, 200 delivered, 404 failed. */
public class ChatMessage {
    public String content;
    public String number;
    public int status;
    public long timestamp;
    public int direction;
    public String groupId = "";
    public int read;
    public String callId;
}
