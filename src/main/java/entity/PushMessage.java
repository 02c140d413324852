package entity;

import androidx.core.app.NotificationCompat;

import java.util.Map;

/**
 * Mutable payload. Int fields start at 0 and references at null until set.
 */
public class PushMessage {
    private String title;
    private String body;
    private String tag;
    private String imageUrl;
    private int icon;
    private int color;
    private int priority;
    private String channelId;
    private long timestamp;
    private Map extras;
    private NotificationHolder notification;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setExtras(Map extras) {
        this.extras = extras;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setNotification(NotificationHolder notification) {
        this.notification = notification;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /**
     * Id, tag and builder are final, but the NotificationCompat.Builder itself stays mutable and
     * shared. Its tag is separate from PushMessage.tag, and nothing here keeps the two
     * equal.
     */
    public static class NotificationHolder {
        public final NotificationCompat.Builder builder;
        public final int notificationId;
        public final String tag;

        public NotificationHolder(int notificationId, String tag, NotificationCompat.Builder builder) {
            this.notificationId = notificationId;
            this.tag = tag;
            this.builder = builder;
        }
    }
}
