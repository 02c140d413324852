// Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging, served only as an AAR):
// reads a message from the Bundle the messaging service is given, in the FCM wire keys
// ("google.*" metadata, "gcm.n.*" notification part, every other key is data).
package com.google.firebase.messaging;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import org.json.JSONArray;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    public static final int PRIORITY_UNKNOWN = 0;
    public static final int PRIORITY_HIGH = 1;
    public static final int PRIORITY_NORMAL = 2;

    private final Bundle bundle;
    private Notification notification;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public String getFrom() {
        return bundle.getString("from");
    }

    public String getSenderId() {
        return bundle.getString("google.c.sender.id");
    }

    public String getCollapseKey() {
        return bundle.getString("collapse_key");
    }

    public String getMessageId() {
        String id = bundle.getString("google.message_id");
        return id == null ? bundle.getString("message_id") : id;
    }

    public String getMessageType() {
        return bundle.getString("message_type");
    }

    public long getSentTime() {
        return parseLong(bundle.getString("google.sent_time"), 0L);
    }

    public int getTtl() {
        return (int) parseLong(bundle.getString("google.ttl"), 0L);
    }

    public int getOriginalPriority() {
        return priority(bundle.getString("google.original_priority", bundle.getString("google.priority")));
    }

    public int getPriority() {
        return priority(bundle.getString("google.delivered_priority", bundle.getString("google.priority")));
    }

    /**
     * Null unless the message has a notification part (a "gcm.n.*" key).
     */
    public Notification getNotification() {
        // Any "gcm.n." key is enough here, whereas firebase-messaging builds a Notification only
        // when "gcm.n.e" is "1"; keys with the older "gcm.notification." prefix are not read by
        // this stub at all.
        if (notification == null) {
            for (String key : bundle.keySet()) {
                if (key.startsWith("gcm.n.")) {
                    notification = new Notification(bundle);
                    break;
                }
            }
        }
        return notification;
    }

    private static int priority(String value) {
        return "high".equals(value) ? PRIORITY_HIGH : "normal".equals(value) ? PRIORITY_NORMAL : PRIORITY_UNKNOWN;
    }

    private static long parseLong(String value, long fallback) {
        try {
            return value == null ? fallback : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    public static class Notification {
        private final Bundle bundle;

        Notification(Bundle bundle) {
            this.bundle = bundle;
        }

        private String get(String key) {
            return bundle.getString("gcm.n." + key);
        }

        private boolean flag(String key) {
            String value = get(key);
            return "1".equals(value) || Boolean.parseBoolean(value);
        }

        private Integer integer(String key) {
            String value = get(key);
            // A value that does not parse as a number gives 0 here, and in getEventTime too, where
            // firebase-messaging gives null.
            return value == null ? null : Integer.valueOf((int) parseLong(value, 0L));
        }

        private static Uri uri(String value) {
            return value == null ? null : Uri.parse(value);
        }

        public String getTitle() {
            return get("title");
        }

        public String getBody() {
            return get("body");
        }

        public String getIcon() {
            return get("icon");
        }

        public String getSound() {
            String sound = get("sound2");
            return sound == null ? get("sound") : sound;
        }

        public String getTag() {
            return get("tag");
        }

        public String getColor() {
            return get("color");
        }

        public String getClickAction() {
            return get("click_action");
        }

        public String getChannelId() {
            return get("android_channel_id");
        }

        public Uri getLink() {
            String link = get("link_android");
            return uri(link == null ? get("link") : link);
        }

        public Uri getImageUrl() {
            return uri(get("image"));
        }

        public String getTicker() {
            return get("ticker");
        }

        public boolean getSticky() {
            return flag("sticky");
        }

        public boolean getLocalOnly() {
            return flag("local_only");
        }

        public boolean getDefaultSound() {
            return flag("default_sound");
        }

        public boolean getDefaultVibrateSettings() {
            return flag("default_vibrate_timings");
        }

        public boolean getDefaultLightSettings() {
            return flag("default_light_settings");
        }

        public Integer getNotificationPriority() {
            return integer("notification_priority");
        }

        public Integer getVisibility() {
            return integer("visibility");
        }

        public Integer getNotificationCount() {
            return integer("notification_count");
        }

        public Long getEventTime() {
            String value = get("event_time");
            return value == null ? null : Long.valueOf(parseLong(value, 0L));
        }

        /**
         * A JSON array of milliseconds, for example "[100,200]"; null when absent or unreadable.
         */
        public long[] getVibrateTimings() {
            try {
                JSONArray array = new JSONArray(get("vibrate_timings"));
                long[] timings = new long[array.length()];
                for (int i = 0; i < timings.length; i++) {
                    timings[i] = array.getLong(i);
                }
                return timings;
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * A JSON array of colour, on and off milliseconds, for example ["#FF0000",100,200]; null
         * when absent or unreadable.
         */
        public int[] getLightSettings() {
            try {
                JSONArray array = new JSONArray(get("light_settings"));
                return new int[]{Color.parseColor(array.getString(0)), array.getInt(1), array.getInt(2)};
            } catch (Exception e) {
                return null;
            }
        }
    }
}
