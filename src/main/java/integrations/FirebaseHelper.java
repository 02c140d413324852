/*
 * Wraps Firebase remote config, messaging, Crashlytics and analytics behind static calls that log
 * and swallow failures. initRemoteConfig must run first: it creates the shared remoteConfig, sets
 * a 600-second fetch interval and defaults, registers a real-time update listener, then fetches.
 * Two static flags guard each fetch, one while a request is in flight and one after a success, so
 * repeated calls from onNetworkChanged do not overlap and stop once values are active. A real-time
 * update clears the second flag to force a new fetch.
 */
package integrations;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.ConfigUpdate;
import com.google.firebase.remoteconfig.ConfigUpdateListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import app.res.LayoutResIds;

import app.account.AppInfo;

import app.device.DeviceInfo;

import java.util.HashMap;
import java.util.Map;

import api.ResultCallback;

import org.json.JSONObject;

import app.GameSdk;

import analytics2.AnalyticsManager;

import log.Logger;

import app.sdk.SdkInitializer;

public class FirebaseHelper {
    /**
     * True after a successful fetchAndActivate; blocks further fetches until a real-time update
     * resets it.
     */
    private static boolean remoteConfigActivated;
    /**
     * Set before a fetch starts and cleared in its completion listener, on success or failure, so
     * fetches do not overlap.
     */
    private static boolean remoteConfigFetching;
    /**
     * Receives the success flag of each completed fetch when set.
     */
    private static ResultCallback<Boolean> remoteConfigCallback;
    /**
     * Null until setupRemoteConfig runs; while null, fetchRemoteConfig does nothing.
     */
    private static FirebaseRemoteConfig remoteConfig;

    public static void fetchRemoteConfig() {
        try {
            FirebaseRemoteConfig config = remoteConfig;
            // Skip when setup has not run or a fetch is already in flight; the activated check
            // below then skips once values are active.
            if (!(config == null || remoteConfigFetching)) {
                if (!remoteConfigActivated) {
                    remoteConfigFetching = true;
                    config.fetchAndActivate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                        @Override // com.google.android.gms.tasks.OnCompleteListener
                        public void onComplete(@NonNull Task<Boolean> task) {
                            boolean isOk = task.isSuccessful();
                            // Cleared on both outcomes so a failed fetch can be retried by the
                            // next call, for example from onNetworkChanged.
                            FirebaseHelper.setRemoteConfigFetching(false);
                            if (isOk) {
                                // Only success marks values active; after a failure the flag stays
                                // false so retries still fetch.
                                FirebaseHelper.setRemoteConfigActivated(true);
                                Logger.info("SFSDK", "Firebase remote config params updated.");
                            } else {
                                Exception exception = task.getException();
                                Logger.error("SFSDK", "Firebase remote config params update failed. " + (exception == null ? "" : exception.getMessage()));
                            }
                            ResultCallback<Boolean> callback = FirebaseHelper.getRemoteConfigCallback();
                            if (callback != null) {
                                callback.onResult(isOk);
                            }
                        }
                    });
                }
            }
        } catch (Exception e) {
            Logger.warn("SFSDK", e.getMessage());
        }
    }

    public static void registerPushToken() {
        try {
            if (isFirebaseAvailable()) {
                // The token arrives asynchronously and is stored on the GameSdk instance when the
                // task succeeds.
                FirebaseMessaging.getInstance().getToken().addOnSuccessListener(new OnSuccessListener<String>() {
                    @Override // com.google.android.gms.tasks.OnSuccessListener
                    public void onSuccess(String token) {
                        Logger.info("SFSDK", "The firebase token is:" + token);
                        GameSdk.getInstance().setFirebaseToken(token);
                    }
                });
            }
        } catch (Exception e) {
            Logger.warn("SFSDK", e.getMessage());
        }
    }

    private static void setupRemoteConfig() {
        try {
            // Setup happens once; later calls skip straight to the fetch.
            if (remoteConfig == null) {
                remoteConfig = FirebaseRemoteConfig.getInstance();
                // Fetches within 600 seconds (ten minutes) of the last one are served from the
                // SDK's cache.
                long minimumFetchInterval = 600;
                remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().setMinimumFetchIntervalInSeconds(minimumFetchInterval).build());
                // An app-provided remote_config_defaults XML resource wins; a result of 0 means
                // none was found, so the resource from LayoutResIds is used instead.
                int resourceId = AppInfo.getResourceId(SdkInitializer.getApplication(), "remote_config_defaults", "xml");
                if (resourceId != 0) {
                    remoteConfig.setDefaultsAsync(resourceId);
                } else {
                    remoteConfig.setDefaultsAsync(LayoutResIds.remoteConfigDefaults);
                }
                remoteConfig.addOnConfigUpdateListener(new ConfigUpdateListener() {
                    @Override // com.google.firebase.remoteconfig.ConfigUpdateListener
                    public void onUpdate(@NonNull ConfigUpdate configUpdate) {
                        // Clearing activated first is required, otherwise fetchRemoteConfig would
                        // return without fetching the updated values.
                        FirebaseHelper.setRemoteConfigActivated(false);
                        FirebaseHelper.fetchRemoteConfig();
                    }

                    @Override // com.google.firebase.remoteconfig.ConfigUpdateListener
                    public void onError(@NonNull FirebaseRemoteConfigException error) {
                    }
                });
            }
            // Runs on every call, also when already set up; fetchRemoteConfig's own guards prevent
            // duplicate requests.
            fetchRemoteConfig();
        } catch (Throwable error) {
            Logger.warn("SFSDK", error.getMessage());
        }
    }

    public static boolean isFirebaseAvailable() {
        // initializeApp returns null when no Firebase options can be loaded from resources, which
        // is treated as Firebase unavailable; it is called on each check.
        return FirebaseApp.initializeApp(SdkInitializer.getApplication()) != null;
    }

    /**
     * Copies AppsFlyer attribution fields into one analytics event, renaming af_ad to ad_name and
     * af_adset to ad_group_name. optString yields an empty string for missing keys, so absent or
     * empty fields are left out: {campaign:"x", af_ad:""} gives params {campaign=x}. A null
     * conversionData throws, as nothing here catches it.
     */
    public static void sendAppsFlyerConversion(JSONObject conversionData) {
        String campaign = conversionData.optString("campaign");
        String mediaSource = conversionData.optString("media_source");
        String adName = conversionData.optString("af_ad");
        String adGroupName = conversionData.optString("af_adset");
        Map<String, Object> params = new HashMap<>();
        if (!TextUtils.isEmpty(campaign)) {
            params.put("campaign", campaign);
        }
        if (!TextUtils.isEmpty(mediaSource)) {
            params.put("media_source", mediaSource);
        }
        if (!TextUtils.isEmpty(adName)) {
            params.put("ad_name", adName);
        }
        if (!TextUtils.isEmpty(adGroupName)) {
            params.put("ad_group_name", adGroupName);
        }
        AnalyticsManager.getInstance().trackEventSingle("Firebase", "sdk_appsflyer_conversion", params, null);
    }

    public static void setCrashlyticsUserId(String userId) {
        try {
            if (isFirebaseAvailable()) {
                FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
                // A null user id is replaced by the device id, so a value is always passed on.
                if (userId == null) {
                    userId = DeviceInfo.getDeviceId();
                }
                crashlytics.setUserId(userId);
            }
        } catch (Throwable e) {
            Logger.warn("SFSDK", e.getMessage());
        }
    }

    public static void setUserProperty(String property, String value) {
        try {
            // Any exception from analytics is logged as a warning and not rethrown.
            FirebaseAnalytics.getInstance(SdkInitializer.getApplication()).setUserProperty(property, value);
            Logger.infoFormat("SFSDK", "Firebase set user property: %s = %s", property, value);
        } catch (Exception e) {
            Logger.warn("SFSDK", e.getMessage());
        }
    }

    /**
     * Called on every network change: retries a remote config fetch that failed or never ran.
     */
    public static void onNetworkChanged() {
        fetchRemoteConfig();
    }

    static void setRemoteConfigFetching(boolean fetching) {
        remoteConfigFetching = fetching;
    }

    static void setRemoteConfigActivated(boolean activated) {
        remoteConfigActivated = activated;
    }

    /**
     * Public entry point for setup; the extra catch repeats setupRemoteConfig's own Throwable
     * handling.
     */
    public static void initRemoteConfig() {
        try {
            setupRemoteConfig();
        } catch (Throwable error) {
            Logger.warn("SFSDK", error.getMessage());
        }
    }

    static ResultCallback<Boolean> getRemoteConfigCallback() {
        return remoteConfigCallback;
    }
}
