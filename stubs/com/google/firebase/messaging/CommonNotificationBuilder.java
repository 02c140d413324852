// Stand-in for Firebase Cloud Messaging's notification channel choice (firebase-messaging, served
// only as an AAR): the message's channel if it exists, else the manifest's default channel if it
// exists, else a fallback channel that it creates.
package com.google.firebase.messaging;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

public final class CommonNotificationBuilder {
    public static final String FCM_FALLBACK_NOTIFICATION_CHANNEL = "fcm_fallback_notification_channel";

    private CommonNotificationBuilder() {
    }

    public static String getOrCreateChannel(Context context, String msgChannel, Bundle manifestMetadata) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        if (manager == null) {
            return null;
        }
        if (!TextUtils.isEmpty(msgChannel) && manager.getNotificationChannel(msgChannel) != null) {
            return msgChannel;
        }
        String defaultChannel = manifestMetadata == null ? null
                : manifestMetadata.getString("com.google.firebase.messaging.default_notification_channel_id");
        if (!TextUtils.isEmpty(defaultChannel) && manager.getNotificationChannel(defaultChannel) != null) {
            return defaultChannel;
        }
        if (manager.getNotificationChannel(FCM_FALLBACK_NOTIFICATION_CHANNEL) == null) {
            int labelId = context.getResources().getIdentifier("fcm_fallback_notification_channel_label", "string", context.getPackageName());
            String label = labelId == 0 ? "Misc" : context.getString(labelId);
            manager.createNotificationChannel(new NotificationChannel(FCM_FALLBACK_NOTIFICATION_CHANNEL, label, NotificationManager.IMPORTANCE_DEFAULT));
        }
        return FCM_FALLBACK_NOTIFICATION_CHANNEL;
    }
}
