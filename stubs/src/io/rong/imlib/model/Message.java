/*
 * Stand-in for RongCloud IM's Message (the SDK is not served here): one message of a conversation,
 * with its sender, content and time.
 */
package io.rong.imlib.model;

public class Message {

    private final String senderUserId;
    private final MessageContent content;
    private final long sentTime;

    public Message(String senderUserId, MessageContent content, long sentTime) {
        this.senderUserId = senderUserId;
        this.content = content;
        this.sentTime = sentTime;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }

    public long getSentTime() {
        return sentTime;
    }
}
