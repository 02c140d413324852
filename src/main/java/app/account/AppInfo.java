package app.account;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import app.device.DeviceInfo;
import app.device.LocaleUtils;
import app.device.PackageUtils;
import app.sdk.SdkInitializer;
import constants.PackageNames;
import entity.User;
import log.Logger;

/**
 * Facts about the SDK and the host app, and the screens the SDK opens outside itself.
 */
public class AppInfo {

    private static final String SDK_VERSION = "1.0.0";

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    /**
     * The host app's versionName, or "" when it cannot be read.
     */
    public static String getAppVersion() {
        try {
            Context context = SdkInitializer.getApplication();
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Opens the url in a browser or the app that handles it; false when nothing could open it.
     */
    public static boolean openUrl(Context context, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            Logger.error("SFSDK", "Failed to open url:" + url, e);
            return false;
        }
    }

    /**
     * The customer-service url with the user's uid and name, the device id and the language added
     * as query parameters. Without a user only the device id and language are added.
     */
    public static String buildServiceUrl(String url, User user) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri.Builder builder = Uri.parse(url).buildUpon();
        if (user != null) {
            builder.appendQueryParameter("uid", user.getUid());
            builder.appendQueryParameter("username", user.getUserName());
        }
        builder.appendQueryParameter("deviceID", DeviceInfo.getDeviceId());
        builder.appendQueryParameter("language", LocaleUtils.getLocaleTag(SdkInitializer.getApplication()));
        return builder.build().toString();
    }

    /**
     * Role data types 1 create, 2 enter game, 3 level up and 4 exit game.
     */
    public static boolean isValidDataType(Integer dataType) {
        return dataType != null && dataType >= 1 && dataType <= 4;
    }

    public static void openNetworkSettings(Context context) {
        try {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.error("SFSDK", "Failed to open the network settings.", e);
        }
    }

    /**
     * The system memory state, or null when it cannot be read.
     */
    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return null;
        }
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        manager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }

    /**
     * The id of a resource of the host app by name and type, 0 when there is none.
     */
    public static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static ApplicationInfo getApplicationInfo(PackageManager packageManager, String packageName, int flags) throws PackageManager.NameNotFoundException {
        return packageManager.getApplicationInfo(packageName, flags);
    }

    /**
     * The manifest meta-data of the package; empty when it has none or cannot be read.
     */
    public static Bundle getMetaData(PackageManager packageManager, String packageName) {
        try {
            Bundle metaData = getApplicationInfo(packageManager, packageName, PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                return metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Logger.warn("SFSDK", "Couldn't get the meta-data of " + packageName);
        }
        return new Bundle();
    }

    /**
     * With the Facebook app installed, a Facebook page url becomes a link that opens in the app.
     */
    public static String getFacebookLink(Context context, String url) {
        if (PackageUtils.isAppInstalled(context, PackageNames.FACEBOOK)) {
            return "fb://facewebmodal/f?href=" + url;
        }
        return url;
    }
}
