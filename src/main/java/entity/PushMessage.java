/*
 * Plain get and set fields let message handlers read one message's metadata and payload in a
 * single object. data is an untyped Map, so readers cast its keys and values themselves.
 * notification stays null for a message with no notification part; otherwise it holds a builder
 * together with the id and tag it belongs to.
 */
package entity;

import androidx.core.app.NotificationCompat;

import java.util.Map;

/**
 * A received push message: the FCM metadata, its data and, when it has a notification part, the
 * notification built for it. Int fields start at 0 and references at null until set.
 */
public class PushMessage {
    private String senderId;
    private String from;
    private String collapseKey;
    private String messageId;
    private String messageType;
    /**
     * A long, unlike ttl and the two priorities, which are ints.
     */
    private long sentTime;
    private int ttl;
    /**
     * Both priorities are stored side by side, and nothing here compares or orders them.
     */
    private int originalPriority;
    private int priority;
    /**
     * Raw Map type: its keys and values can be anything, so readers must cast them.
     */
    private Map data;
    private NotificationHolder notification;

    public String getSenderId() {
        return senderId;
    }

    public void setSenderId(String senderId) {
        this.senderId = senderId;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getCollapseKey() {
        return collapseKey;
    }

    public void setCollapseKey(String collapseKey) {
        this.collapseKey = collapseKey;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public String getMessageType() {
        return messageType;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public int getTtl() {
        return ttl;
    }

    public void setTtl(int ttl) {
        this.ttl = ttl;
    }

    public int getOriginalPriority() {
        return originalPriority;
    }

    public void setOriginalPriority(int originalPriority) {
        this.originalPriority = originalPriority;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public Map getData() {
        return data;
    }

    public void setData(Map data) {
        this.data = data;
    }

    public NotificationHolder getNotification() {
        return notification;
    }

    public void setNotification(NotificationHolder notification) {
        this.notification = notification;
    }

    /**
     * Id, tag and builder are final, but the NotificationCompat.Builder itself stays mutable and
     * shared.
     */
    public static class NotificationHolder {
        /**
         * The builder reference cannot change, but the holder is not needed to change its
         * contents.
         */
        public final NotificationCompat.Builder builder;
        public final int notificationId;
        public final String tag;

        /**
         * Arguments come in the order id, tag, builder, which differs from the field order; none
         * of them is checked.
         */
        public NotificationHolder(int notificationId, String tag, NotificationCompat.Builder builder) {
            this.notificationId = notificationId;
            this.tag = tag;
            this.builder = builder;
        }
    }
}
