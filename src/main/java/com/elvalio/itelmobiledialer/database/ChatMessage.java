package com.elvalio.itelmobiledialer.database;

/**
 * One instant message as it is stored and sent. direction 0 is outgoing, 1 incoming; groupId is
 * "" for a one-to-one message; status -1 is pending, 200 delivered, 404 failed.
 */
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
