/*
 * Turns an incoming Firebase RemoteMessage into a PushMessage. parseMessage copies the message's
 * metadata and, when the message has a notification part, it starts the image download first, then
 * builds a NotificationCompat.Builder, and last waits for the image so it can be added as a big
 * picture. buildNotification takes each display setting from the message. For channel, icon, sound
 * and color it falls back to manifest metadata and then to platform defaults. A tap opens a
 * one-shot immutable PendingIntent whose request code comes from a process-wide counter, so
 * notifications with otherwise equal intents get distinct PendingIntents.
 */
package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.messaging.ImageDownload;
import com.google.firebase.messaging.RemoteMessage;
import com.google.firebase.messaging.CommonNotificationBuilder;

import entity.PushMessage;

import app.account.AppInfo;

import log.Logger;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

public class MessageNotifier {

    /**
     * The start value depends on uptime when the class loads. The cast keeps only the low 32 bits
     * of the long, and incrementAndGet wraps around on overflow instead of failing.
     */
    private static final AtomicInteger idGenerator = new AtomicInteger((int) SystemClock.elapsedRealtime());

    /**
     * Each call returns a new value, used as a PendingIntent request code. Intents that differ
     * only in extras count as equal, so without it the system would reuse the earlier
     * PendingIntent.
     */
    private static int nextId() {
        return idGenerator.incrementAndGet();
    }

    /**
     * A payload is returned even when the message has no notification part; then only the metadata
     * and data map are copied and no holder is set.
     */
    public static PushMessage parseMessage(Context context, RemoteMessage message) {
        PushMessage payload = new PushMessage();
        RemoteMessage.Notification notification = message.getNotification();
        if (notification != null) {
            // The download starts before the builder is assembled, so it runs while resources are
            // looked up. The task may be null, which loadImageRequest and attachBigPicture both
            // handle.
            ImageDownload task = loadImageRequest(message.getNotification().getImageUrl());
            PushMessage.NotificationHolder holder = buildNotification(context, notification, message.getData());
            payload.setNotification(holder);
            // This blocks for up to five seconds and changes the builder that the holder, already
            // stored in the payload, refers to.
            attachBigPicture(holder.builder, task);
        }
        payload.setSenderId(message.getSenderId());
        payload.setFrom(message.getFrom());
        payload.setCollapseKey(message.getCollapseKey());
        payload.setMessageId(message.getMessageId());
        payload.setMessageType(message.getMessageType());
        payload.setSentTime(message.getSentTime());
        payload.setTtl(message.getTtl());
        payload.setOriginalPriority(message.getOriginalPriority());
        payload.setPriority(message.getPriority());
        payload.setData(message.getData());
        return payload;
    }

    /**
     * The data map is copied as String extras into the tap intent, and the manifest metadata
     * supplies the fallback icon and color. The holder's id is always 0 and its tag is the
     * message's tag.
     */
    public static PushMessage.NotificationHolder buildNotification(Context context, RemoteMessage.Notification notification, Map data) {
        String packageName = context.getPackageName();
        Resources resources = context.getResources();
        PackageManager packageManager = context.getPackageManager();
        Bundle metaData = AppInfo.getMetaData(packageManager, packageName);
        String channelId = ensureChannel(context, notification.getChannelId());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
        String title = notification.getTitle();
        if (!TextUtils.isEmpty(title)) {
            builder.setContentTitle(title);
        }
        String body = notification.getBody();
        if (!TextUtils.isEmpty(body)) {
            builder.setContentText(body);
            // BigTextStyle lets a long body expand; attachBigPicture replaces this style if an
            // image arrives.
            builder.setStyle(new NotificationCompat.BigTextStyle()
                    .bigText(body));
        }
        builder.setSmallIcon(getIconResource(packageManager, resources, packageName, notification.getIcon(), metaData));
        Uri sound = getSoundUri(packageName, notification.getSound(), resources);
        if (sound != null) {
            builder.setSound(sound);
        }
        builder.setContentIntent(createContentIntent(context, notification, data));
        Integer color = getAccentColor(context, notification.getColor(), metaData);
        if (color != null) {
            builder.setColor(color);
        }
        // A sticky notification stays after being tapped; any other is dismissed on tap.
        builder.setAutoCancel(!notification.getSticky());
        builder.setLocalOnly(notification.getLocalOnly());
        String ticker = notification.getTicker();
        if (ticker != null) {
            builder.setTicker(ticker);
        }
        Integer priority = notification.getNotificationPriority();
        if (priority != null) {
            builder.setPriority(priority);
        }
        Integer visibility = notification.getVisibility();
        if (visibility != null) {
            builder.setVisibility(visibility);
        }
        Integer notificationCount = notification.getNotificationCount();
        if (notificationCount != null) {
            builder.setNumber(notificationCount);
        }
        Long eventTime = notification.getEventTime();
        if (eventTime != null) {
            // The timestamp is shown only when the message supplies its own event time.
            builder.setShowWhen(true);
            builder.setWhen(eventTime);
        }
        long[] vibrateTimings = notification.getVibrateTimings();
        if (vibrateTimings != null) {
            builder.setVibrate(vibrateTimings);
        }
        int[] lightSettings = notification.getLightSettings();
        if (lightSettings != null) {
            // Entries 0, 1 and 2 are passed as ARGB color, on milliseconds and off milliseconds,
            // so the array needs at least three entries.
            builder.setLights(lightSettings[0], lightSettings[1], lightSettings[2]);
        }
        // Each set flag makes the system use its own default sound, vibration or lights, as
        // combined by getNotificationFlags.
        builder.setDefaults(getNotificationFlags(notification));
        return new PushMessage.NotificationHolder(0, notification.getTag(), builder);
    }

    /**
     * Recent Android versions require PendingIntents to declare mutability; OR keeps the caller's
     * flags.
     */
    private static int applyImmutableFlag(int flags) {
        return flags | PendingIntent.FLAG_IMMUTABLE;
    }

    /**
     * Returns null when no launch intent resolves, which leaves the notification with no tap
     * action.
     */
    private static PendingIntent createContentIntent(Context context, RemoteMessage.Notification notification, Map data) {
        PackageManager pm = context.getPackageManager();
        Intent launchIntent = createLaunchIntent(context.getPackageName(), pm, notification);
        if (launchIntent == null) {
            return null;
        }
        // CLEAR_TOP reuses an open instance of the target activity and closes the activities above
        // it instead of stacking a new copy.
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (data != null && !data.isEmpty()) {
            Bundle extras = new Bundle();
            // Each key and value must be a String, which matches the map RemoteMessage.getData
            // returns.
            for (Map.Entry<String, String> entry : ((Map<String, String>) data).entrySet()) {
                extras.putString(entry.getKey(), entry.getValue());
            }
            launchIntent.putExtras(extras);
        }
        // FLAG_ONE_SHOT lets the intent fire only once, and the request code from nextId keeps
        // each notification's PendingIntent separate.
        return PendingIntent.getActivity(
                context, nextId(), launchIntent,
                applyImmutableFlag(PendingIntent.FLAG_ONE_SHOT));
    }

    /**
     * Precedence is click action, then link, then the launcher activity; a message with both a
     * click action and a link opens the action and ignores the link.
     */
    private static Intent createLaunchIntent(String packageName, PackageManager pm, RemoteMessage.Notification notification) {
        String notificationIntentAction = notification.getClickAction();
        if (!TextUtils.isEmpty(notificationIntentAction)) {
            Intent intent = new Intent(notificationIntentAction);
            // setPackage limits resolution to this app's own activities.
            intent.setPackage(packageName);
            // setFlags replaces any earlier flags; createContentIntent later adds CLEAR_TOP on top
            // of NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            return intent;
        }
        Uri url = notification.getLink();
        if (url != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setPackage(packageName);
            intent.setData(url);
            return intent;
        }
        // This is null when the package declares no launcher activity, and createContentIntent
        // then returns null.
        Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
        if (launchIntent == null) {
            Logger.warn("SFSDK", "No activity found to launch app");
        }
        return launchIntent;
    }

    private static Uri getSoundUri(String packageName, String sound, Resources resources) {
        if (TextUtils.isEmpty(sound)) {
            return null;
        }
        if ("default".equals(sound) || resources.getIdentifier(sound, "raw", packageName) == 0) {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        return Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://" + packageName + "/raw/" + sound);
    }

    /**
     * Precedence is the message's color string, then the manifest's default color resource, else
     * null so the builder keeps its own color. A string that fails to parse is logged and falls
     * through to the manifest value.
     */
    private static Integer getAccentColor(Context context, String color, Bundle metaData) {
        if (!TextUtils.isEmpty(color)) {
            try {
                return Color.parseColor(color);
            } catch (IllegalArgumentException e) {
                Logger.warn("SFSDK", "Color is invalid: " + color + ". Notification will use default color.");
            }
        }
        // The metadata holds a resource id, not a color value; 0 means it is not set.
        int colorResId = metaData.getInt("com.google.firebase.messaging.default_notification_color", 0);
        if (colorResId != 0) {
            try {
                return ContextCompat.getColor(context, colorResId);
            } catch (Resources.NotFoundException e) {
                Logger.warn("SFSDK", "Cannot find the color resource referenced in AndroidManifest.");
                return null;
            }
        }
        return null;
    }

    /**
     * Lookup order is drawable by name, mipmap by name, manifest default icon, the app's own icon,
     * then the platform's generic app icon, so the result is never 0.
     */
    private static int getIconResource(PackageManager packageManager, Resources resources, String packageName, String iconName, Bundle metaData) {
        if (!TextUtils.isEmpty(iconName)) {
            int iconResource = resources.getIdentifier(iconName, "drawable", packageName);
            if (iconResource != 0 && isResourceValid(resources, iconResource)) {
                return iconResource;
            }
            iconResource = resources.getIdentifier(iconName, "mipmap", packageName);
            if (iconResource != 0 && isResourceValid(resources, iconResource)) {
                return iconResource;
            }
            Logger.warn("SFSDK", "Icon resource " + iconName + " not found. Notification will use default icon.");
        }
        int icon = metaData.getInt("com.google.firebase.messaging.default_notification_icon", 0);
        if (icon == 0 || !isResourceValid(resources, icon)) {
            try {
                // Flags 0 ask for plain ApplicationInfo. If the lookup fails, icon keeps its
                // metadata value and the final check can still pick the platform icon.
                icon = AppInfo.getApplicationInfo(packageManager, packageName, 0).icon;
            } catch (PackageManager.NameNotFoundException e) {
                Logger.warn("SFSDK", "Couldn't get own application info: " + e);
            }
        }
        return icon == 0 || !isResourceValid(resources, icon) ? android.R.drawable.sym_def_app_icon : icon;
    }

    // Every resource id is treated as usable.
    private static boolean isResourceValid(Resources resources, int resId) {
        return true;
    }

    /**
     * Channel id precedence: the message's channel, then the Firebase default or fallback channel, then the package
     * name. A missing channel is created with default importance (from Android 8.0, which has
     * channels). An existing channel is left untouched, so user changes to it persist.
     */
    private static String ensureChannel(Context context, String channelId) {
        // The Firebase helper is asked only when the message names no channel.
        if (TextUtils.isEmpty(channelId)) {
            Bundle data = AppInfo.getMetaData(context.getPackageManager(), context.getPackageName());
            channelId = CommonNotificationBuilder.getOrCreateChannel(context, channelId, data);
        }
        if (TextUtils.isEmpty(channelId)) {
            channelId = context.getPackageName();
        }
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager != null && manager.getNotificationChannel(channelId) == null) {
            // The channel's user-visible name is the same as its id.
            manager.createNotificationChannel(new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_DEFAULT));
        }
        return channelId;
    }

    /**
     * Flags are combined bitwise: default sound and lights with custom vibration give
     * DEFAULT_SOUND | DEFAULT_LIGHTS, while 0 asks for no system defaults.
     */
    private static int getNotificationFlags(RemoteMessage.Notification notification) {
        int flags = 0;
        if (notification.getDefaultSound()) {
            flags = flags | NotificationCompat.DEFAULT_SOUND;
        }
        if (notification.getDefaultVibrateSettings()) {
            flags = flags | NotificationCompat.DEFAULT_VIBRATE;
        }
        if (notification.getDefaultLightSettings()) {
            flags = flags | NotificationCompat.DEFAULT_LIGHTS;
        }
        return flags;
    }

    private static ImageDownload loadImageRequest(Uri imageUrl) {
        // A null Uri becomes a null string for create.
        String imageUrlString = imageUrl == null ? null : imageUrl.toString();
        ImageDownload task = ImageDownload.create(imageUrlString);
        if (task != null) {
            // Each download gets its own new single-thread executor, which ends once the download is done.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            task.start(executor);
            executor.shutdown();
        }
        return task;
    }

    /**
     * Blocks the calling thread for up to five seconds. On any failure the builder keeps its text
     * style and no image.
     */
    private static void attachBigPicture(NotificationCompat.Builder builder, ImageDownload imageRequest) {
        if (imageRequest != null) {
            try {
                Task<Bitmap> decodeTask = imageRequest.getTask();
                Bitmap bigPicture = Tasks.await(decodeTask, 5, TimeUnit.SECONDS);
                builder.setLargeIcon(bigPicture);
                builder.setStyle(new NotificationCompat.BigPictureStyle()
                        .bigPicture(bigPicture)
                        .bigLargeIcon((Bitmap) null));
            } catch (ExecutionException e) {
                // The download failed, so the builder is left as it was.
                Logger.warn("SFSDK", "Failed to download image: " + e.getCause());
            } catch (InterruptedException e) {
                Logger.warn("SFSDK", "Interrupted while downloading image, showing notification without it");
                // close releases the pending download, and the interrupt flag is set again so code
                // further up can still see the interruption.
                imageRequest.close();
                Thread.currentThread().interrupt();
            } catch (TimeoutException e) {
                Logger.warn("SFSDK", "Failed to download image in time, showing notification without it");
                // Past the wait limit the download is closed and the notification goes out without
                // the image.
                imageRequest.close();
            }
        }
    }
}
