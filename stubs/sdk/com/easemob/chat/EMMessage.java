// Stand-in for com.easemob.chat.EMMessage (Easemob chat SDK 2.x, not served by any registry): one
// chat message with its sender, recipient, body and string/boolean/int attributes.
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class EMMessage {

    public enum Type {TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD}

    public enum ChatType {Chat, GroupChat, ChatRoom}

    public enum Direct {SEND, RECEIVE}

    public enum Status {SUCCESS, FAIL, INPROGRESS, CREATE}

    public Direct direct;
    public Status status = Status.CREATE;
    /** a read receipt was sent (received messages) or arrived (sent messages) */
    public boolean isAcked;

    Type type;
    ChatType chatType = ChatType.Chat;
    MessageBody body;
    String msgId = UUID.randomUUID().toString();
    String from;
    String to;
    long msgTime;
    boolean unread;
    final Map<String, Object> attributes = new HashMap<String, Object>();

    EMMessage(Type type) {
        this.type = type;
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage msg = new EMMessage(type);
        msg.direct = Direct.SEND;
        msg.from = EMChatManager.getInstance().getCurrentUser();
        msg.msgTime = System.currentTimeMillis();
        return msg;
    }

    public static EMMessage createReceiveMessage(Type type) {
        EMMessage msg = new EMMessage(type);
        msg.direct = Direct.RECEIVE;
        msg.to = EMChatManager.getInstance().getCurrentUser();
        msg.msgTime = System.currentTimeMillis();
        msg.unread = true;
        return msg;
    }

    public Type getType() {
        return type;
    }

    public MessageBody getBody() {
        return body;
    }

    public void addBody(MessageBody body) {
        this.body = body;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setReceipt(String to) {
        this.to = to;
    }

    /**
     * The other side of a one-to-one chat (recipient of a sent message, sender of a received
     * one), or the group for a group message: the name of the conversation the message is in.
     */
    public String getUserName() {
        if (chatType != ChatType.Chat || direct == Direct.SEND) {
            return to;
        }
        return from;
    }

    public long getMsgTime() {
        return msgTime;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }

    public boolean isUnread() {
        return unread;
    }

    public void setUnread(boolean unread) {
        this.unread = unread;
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, boolean value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    public String getStringAttribute(String key, String defaultValue) {
        Object value = attributes.get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public boolean getBooleanAttribute(String key, boolean defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public int getIntAttribute(String key, int defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    EMMessage copy() {
        EMMessage msg = new EMMessage(type);
        msg.direct = direct;
        msg.status = status;
        msg.isAcked = isAcked;
        msg.chatType = chatType;
        msg.body = body;
        msg.msgId = msgId;
        msg.from = from;
        msg.to = to;
        msg.msgTime = msgTime;
        msg.unread = unread;
        msg.attributes.putAll(attributes);
        return msg;
    }

    @Override
    public String toString() {
        return "msg{from:" + from + ", to:" + to + " body:" + body + "}";
    }
}
