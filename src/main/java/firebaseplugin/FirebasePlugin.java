/*
 * initialize creates the analytics instance, applies any user id set earlier, and sets ready
 * before executeTasks runs. Until then, addCommonParams queues events under serviceName instead of
 * sending them. Once ready, it turns each params map into a Bundle, logs it, and reports success.
 */
package firebaseplugin;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Map;

import analytics2.BaseAnalytics;
import api.EventCallback;
import app.settings.SdkSettings;
import entity.FirebaseData;
import integrations.FirebaseHelper;
import log.Logger;

/**
 * The "Firebase" analytics plugin: sends events to Firebase Analytics and keeps the Firebase data
 * in SdkSettings (GameSdk.getFirebaseData adds the messaging token). Events tracked before
 * initialize are queued.
 */
public class FirebasePlugin extends BaseAnalytics {
    /**
     * Null before initialize, which is why setUserId checks it.
     */
    private FirebaseAnalytics analytics;

    @Override
    public boolean isInstalled() {
        // Catching Throwable means a missing Firebase library, such as a NoClassDefFoundError,
        // reports not installed instead of crashing.
        try {
            return FirebaseHelper.isFirebaseAvailable();
        } catch (Throwable t) {
            return false;
        }
    }

    @Override
    public void initialize(Context context, String serviceName) {
        super.initialize(context, serviceName);
        analytics = FirebaseAnalytics.getInstance(context);
        // Passes on an id stored before initialize, when setUserId had no instance to forward it
        // to.
        analytics.setUserId(userId);
        SdkSettings.getInstance().setFirebaseData(new FirebaseData());
        // Set before executeTasks, because addCommonParams queues anything it receives while ready
        // is false.
        ready = true;
        Logger.info("SFSDK", "Firebase init successfully.");
        executeTasks();
    }

    @Override
    public void addCommonParams(String eventName, Map params, EventCallback callback) {
        if (!ready) {
            queueEvent(serviceName, eventName, params, callback);
            return;
        }
        super.addCommonParams(eventName, params, callback);
        Bundle bundle = new Bundle();
        for (Object item : params.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            Object value = entry.getValue();
            // A key that is not a String throws ClassCastException.
            String key = (String) entry.getKey();
            // Every Number goes in as a double, so 3 becomes 3.0. Other values become strings, and
            // null values are left out.
            if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else if (value != null) {
                bundle.putString(key, value.toString());
            }
        }
        analytics.logEvent(eventName, bundle);
        Logger.info("SFSDK", "Firebase event " + eventName + " uploaded successfully.");
        if (callback != null) {
            // Called once logEvent returns; it does not wait for the upload itself.
            callback.onSuccess();
        }
    }

    @Override
    public void setUserId(String userId) {
        super.setUserId(userId);
        if (analytics != null) {
            analytics.setUserId(userId);
        }
    }
}
