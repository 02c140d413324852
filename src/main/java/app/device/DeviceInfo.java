/*
 * Collects device identifiers and hardware figures for the SDK. The device id, temp uid and
 * Android ID are cached in static fields. The device id and temp uid are also persisted through
 * ConfigReader, so getDeviceId reads config first and only then derives a value via
 * resolveDeviceId, which tries the Android ID and falls back to an MD5 of a random UUID.
 * getTempUid hashes the device id the same way. The storage and memory readers turn byte counts
 * into "free/total" strings in GB, and fetchAdvertisingId fills the field that getAdvertisingId
 * returns.
 */
package app.device;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import analytics2.AnalyticsManager;
import app.GameSdk;
import log.Logger;
import app.sdk.SdkInitializer;
import app.settings.SdkSettings;
import app.util.FormatUtils;

public class DeviceInfo {
    private static String tempUid;

    /**
     * 生成{@link #getDeviceId()}
     *
     * @return 生成值
     */
    private static String resolveDeviceId() {
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        String result = null;
        // An exception from getAndroidId is reported to analytics as an internal SDK error rather
        // than thrown. result stays null and the random-id branch below takes over.
        try {
            result = getAndroidId(SdkInitializer.getApplication());
        } catch (Exception e) {
            e.printStackTrace();
            String error = "DeviceUtils:getAndroidId with exception:" + e.getMessage();
            AnalyticsManager.getInstance().notifySdkInternalError(error);
        }

        // A random id differs on every call, so it only stays stable because getDeviceId persists
        // it under "sf_device_id".
        if (TextUtils.isEmpty(result)) {
            result = generateRandomId();
        }

        return result;
    }

    /**
     * 获取安卓id
     *
     * @param context 上下文
     * @return 安卓id
     */
    public static String getAndroidId(Context context) {
        // The Android ID is read once per process. A failed or empty read leaves androidId null or
        // empty, so the next call retries.
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }

        try {
            androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return androidId;
    }

    /**
     * @param isSdCard true:获取SD卡信息/false:获取内部存储信息
     * @return 存储信息
     */
    public static String getStorageInfo(Context context, boolean isSdCard) {
        // Returns "0" when no volume of the requested kind is found or when any step throws.
        try {
            String path = getExternalStoragePath(context, isSdCard);
            if (TextUtils.isEmpty(path)) {
                return "0";
            }
            File sdcardDir = new File(path);
            StatFs sf = new StatFs(sdcardDir.getPath());
            long blockSize = sf.getBlockSizeLong();
            long blockCount = sf.getBlockCountLong();
            // Sdcard 总容量
            double dSDCardAllSize = FormatUtils.formatDecimal(blockSize * blockCount / 1024.00 / 1024.00 / 1024.00);
            long availCount = sf.getAvailableBlocksLong();
            // Sdcard 可用空间
            double dSDCardFreeSize = FormatUtils.formatDecimal(availCount * blockSize / 1024.00 / 1024.00 / 1024.00);
            // Free space comes before total, for example "12.3/59.6".
            return dSDCardFreeSize + "/" + dSDCardAllSize;
        } catch (Throwable e) {
            return "0";
        }
    }

    /**
     * 设置临时uid
     *
     * @param uid 临时uid
     */
    public static void setTempUid(final String uid) {
        // Equal values skip the write.
        if (TextUtils.equals(uid, tempUid)) {
            return;
        }
        // Updates both the in-memory cache and the persisted value, so getTempUid returns this uid
        // after a restart too.
        tempUid = uid;
        ConfigReader.putString(SF_TEMP_UID, uid);
    }

    /**
     * Package-private key shared by setTempUid and getTempUid for the persisted temp uid.
     */
    final static String SF_TEMP_UID = "sf_temp_uid";

    private static void reportAdvertisingId(final Map map) {
        // The event is deferred through runWhenReady for "AppsFlyer", so it is tracked only once
        // that channel is ready. The captured map is sent as it is at that time.
        AnalyticsManager.getInstance().runWhenReady("AppsFlyer", new Runnable() {
            @Override
            public void run() {
                AnalyticsManager.getInstance().trackEventSingle("AppsFlyer", "sdk_advertising_id", map, null);
            }
        });

    }

    /**
     * 生成随机id
     *
     * @return 随机id
     */
    public static String generateRandomId() {
        // Each call hashes a fresh UUID string, so every call yields a different 32-character hex
        // id.
        return Md5Utils.md5(UUID.randomUUID().toString());
    }

    public static String getUnsupportedValue(final Context context) {
        return "un_support";
    }

    /**
     * 获取存储卷路径
     *
     * @param context 上下文
     * @param isSdCard true:获取sd卡路径 /false:获取内部存储路径
     * @return 存储卷路径
     */
    private static String getExternalStoragePath(Context context, boolean isSdCard) {
        try {
            StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            Method getPath;

            // API 30 and above use getDirectory, which returns a File; older levels use getPath,
            // which returns a String. The loop below branches on the same level so that it casts
            // the invoke result correctly.
            if (Build.VERSION.SDK_INT < 30) {
                getPath = storageVolumeClazz.getMethod("getPath");
            } else {
                getPath = storageVolumeClazz.getMethod("getDirectory");
            }
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            // getVolumeList is reached through reflection. Any failure lands in the catch and the
            // method returns null.
            Object result = getVolumeList.invoke(storageManager);
            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeObject = Array.get(result, i);
                String path = "";
                if (Build.VERSION.SDK_INT < 30) {
                    path = (String) getPath.invoke(storageVolumeObject);
                } else {
                    File file = (File) getPath.invoke(storageVolumeObject);
                    path = file.getAbsolutePath();
                }
                boolean removable = (Boolean) isRemovable.invoke(storageVolumeObject);
                // Returns the first volume whose removable flag equals the request. true picks the
                // first removable volume, and false picks the first non-removable one.
                if (isSdCard == removable) {
                    return path;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 获取广告id
     *
     * @return 广告id
     */
    public static String getAdvertisingId() {
        return advertisingId;
    }

    /**
     * 获取设备型号
     *
     * @param context 上下文
     * @return 设备型号
     */
    public static String getDeviceModel(final Context context) {
        return Build.MODEL;
    }

    /**
     * 获取设备id
     * 1.配置读取
     * 2.androidId读取
     *
     * @return 设备id
     */
    public static String getDeviceId() {
        // Lookup order is the in-memory cache, then config key "sf_device_id", then
        // resolveDeviceId. A newly resolved id is written back so that later launches reuse it.
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = ConfigReader.getString("sf_device_id");
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = resolveDeviceId();
                ConfigReader.putString("sf_device_id", deviceId);
            }
        }
        return deviceId;
    }

    /**
     * 获取内存信息
     *
     * @param context 上下文
     * @return 内存信息
     */
    public static String getMemoryInfo(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
            am.getMemoryInfo(outInfo);
            long totalMem = outInfo.totalMem;
            long availMem = outInfo.availMem;
            // Uses the same GB conversion as storage: 8,589,934,592 total bytes gives 8.0. The
            // string is "available/total", and "0" is returned on any error.
            double dTotalMem = FormatUtils.formatDecimal(totalMem / 1024.00 / 1024.00 / 1024.00);
            double dAvailMem = FormatUtils.formatDecimal(availMem / 1024.00 / 1024.00 / 1024.00);
            return dAvailMem + "/" + dTotalMem;
        } catch (Throwable e) {
            e.printStackTrace();
            return "0";
        }

    }

    /**
     * 获取临时id
     * 1.配置读取
     * 2.由设备id md5生成
     *
     * @return temp uid
     */
    public static String getTempUid() {
        // Order is the cache, then the persisted SF_TEMP_UID, then an MD5 of getDeviceId, which is
        // persisted. Md5Utils.md5 returns null for empty input, so an empty device id would leave
        // tempUid null.
        if (TextUtils.isEmpty(tempUid)) {
            tempUid = ConfigReader.getString(SF_TEMP_UID, null);
            if (TextUtils.isEmpty(tempUid)) {
                tempUid = Md5Utils.md5(getDeviceId());
                ConfigReader.putString(SF_TEMP_UID, tempUid);
            }
        }
        return tempUid;
    }

    /**
     * 获取屏幕分辨率
     *
     * @return 屏幕尺寸
     */
    public static String getScreenResolution(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        return width + "×" + height;
    }

    /**
     * Process-wide caches. androidId and deviceId fill lazily on first read, while advertisingId
     * is set only by fetchAdvertisingId and stays null until then.
     */
    private static String androidId;
    private static String advertisingId;
    private static String deviceId;

    /**
     * 获取广告id并记录耗时
     *
     * @param context the context
     */
    public static void fetchAdvertisingId(Context context) {
        String result = "";
        boolean success = false;
        // elapsedRealtime is monotonic, so the measured interval is not skewed by wall-clock
        // changes.
        long startTs = SystemClock.elapsedRealtime();
        try {
            // If the query throws, this assignment is skipped and advertisingId keeps its previous
            // value.
            advertisingId = GameSdk.getInstance().getReviewManager().queryAdvertisingId(context);
            result = advertisingId;
            success = true;
        } catch (Throwable e) {
            e.printStackTrace();
            // On failure the exception text becomes the reported advertising_id, so the report
            // carries the cause.
            result = e.toString();
        } finally {
            long advertisingIdTimeInterval = SystemClock.elapsedRealtime() - startTs;
            String platformName = SdkSettings.getInstance().getPlatformName();
            Logger.log("SFSDK", platformName + " Advertising Id: " + result + ", timeInterval:" + advertisingIdTimeInterval + "ms");
            // 获取失败或耗时超过1秒时上报
            if (!success || advertisingIdTimeInterval > 1000) {
                Map event = new HashMap<>();
                event.put("success", success);
                event.put("advertising_id", result);
                event.put("time_interval", advertisingIdTimeInterval + "ms");
                reportAdvertisingId(event);
            }
        }
    }
}
