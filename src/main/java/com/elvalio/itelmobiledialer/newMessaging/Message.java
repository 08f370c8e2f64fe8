/*
 * Immutable value for one instant message. It holds the call ID, the sender and the other user,
 * the text, the group id, name and members, and a timestamp. The constructor sets all eight fields
 * once, and getters only read them.
 */
package com.elvalio.itelmobiledialer.newMessaging;

/** An instant message; groupId is "" for a one-to-one message, else the group's name and members go with it. */
public class Message {
    private final String callID;
    private final String fromUser;
    private final String user;
    private final String msgContent;
    private final String groupId;
    private final String groupName;
    private final String groupMembers;
    /**
     * Stored as a plain long; this class sets no unit or time zone for it.
     */
    private final long timeStamp;

    /**
     * Arguments are stored in order without checks; a null is kept as given, so any String getter
     * can return null.
     */
    public Message(String callID, String fromUser, String user, String msgContent, String groupId,
                   String groupName, String groupMembers, long timeStamp) {
        this.callID = callID;
        this.fromUser = fromUser;
        this.user = user;
        this.msgContent = msgContent;
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupMembers = groupMembers;
        this.timeStamp = timeStamp;
    }

    public String getCallID() {
        return callID;
    }

    public String getFromUser() {
        return fromUser;
    }

    public String getUser() {
        return user;
    }

    public String getMsgContent() {
        return msgContent;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getGroupMembers() {
        return groupMembers;
    }

    public long getTimeStamp() {
        return timeStamp;
    }
}
