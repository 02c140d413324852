/*
 * Connects the AppsFlyer SDK to the shared analytics base. initialize reads the dev key,
 * configures the library and inits it with a conversion listener, then starts it on the UI thread
 * with the current Activity or, if none is usable, with the next one created. The first successful
 * start sets the inherited ready flag and runs executeTasks. Conversion data is merged with a
 * persisted copy, saved, and forwarded to Firebase and GameSdk. Every event passed to
 * addCommonParams is also logged to AppsFlyer, and user id, logout and account deletion update the
 * customer user id.
 */
package app.attribution;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import analytics2.BaseAnalytics;

import app.GameSdk;
import app.device.ConfigReader;
import app.settings.SdkSettings;
import model.DeleteResult;
import app.thread.ThreadUtils;
import entity.AppsFlyerData;
import entity.ConversionData;

import log.Logger;

import lifecycle.ActivityCallbacks;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;

import deeplink.DeepLinkManager;

import integrations.FirebaseHelper;

import java.util.HashMap;
import java.util.Map;

import api.EventCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class AppsFlyerAnalytics extends BaseAnalytics {
   /**
    * Set in initialize before any start is posted; startAppsFlyer passes it to AppsFlyerLib.start.
    */
   private String devKey;
   /**
    * Elapsed-realtime stamp from initialize; onSuccess subtracts it, so a stamp of 5000 and a
    * success at 5350 report "350ms".
    */
   private long startTimeMillis;
   /**
    * Held in a field so the anonymous callback can unregister itself after the first Activity is
    * created.
    */
   private ActivityCallbacks lifecycleCallback;
   /**
    * Merged conversion JSON text; empty until handleConversionData runs, and once set, later
    * conversion callbacks skip merging.
    */
   private String conversionData;

   /**
    * Parses the value as a double and stores it as a Firebase user property, so "3" becomes "3.0".
    * Null, blank or non-numeric values are skipped, the last after printing a stack trace.
    */
   private void logCostValue(final Object costValue) {
      if(costValue != null) {
         if(!TextUtils.isEmpty(costValue.toString().trim())) {
            try {
               final double costValueDouble = Double.parseDouble(costValue.toString().trim());
               FirebaseHelper.setUserProperty("cost_value", String.valueOf(costValueDouble));
            } catch(Exception e) {
               e.printStackTrace();
            }
         }
      }
   }

   /**
    * Reads the copy saved under sf.appsflyer.data into the field, merges, saves the result back
    * and passes campaign and media source on. Throws JSONException if the saved text is not valid
    * JSON.
    */
   private void handleConversionData(final Map conversionDatas) throws JSONException {
      conversionData = ConfigReader.getString("sf.appsflyer.data");
      final Object isFirstLaunch = conversionDatas.get("is_first_launch");
      JSONObject newDatas;
      // A fresh map replaces the saved copy when is_first_launch is Boolean true or nothing is
      // saved; a missing or non-Boolean flag with saved data takes the merge path.
      if(isFirstLaunch instanceof Boolean && ((Boolean)isFirstLaunch) || TextUtils.isEmpty(conversionData)) {
         newDatas = new JSONObject(conversionDatas);
      }
      else {
         newDatas = new JSONObject(conversionData);
         // Only fill keys that are missing or empty in the stored data
         for(Object item: conversionDatas.entrySet()) {
            final Map.Entry entry = (Map.Entry)item;
            // Keys are cast to String; null or empty keys are skipped.
            final String key = (String)entry.getKey();
            if(key != null && !key.isEmpty()) {
               final Object oldValue = newDatas.opt(key);
               // Saved values win: saved campaign "" with fresh "x" gives "x", while saved "a"
               // stays "a". A saved JSON null is neither Java null nor a String, so it is kept.
               if(oldValue == null || oldValue instanceof String && ((String)oldValue).isEmpty()) {
                  final Object newValue = entry.getValue();
                  if(newValue != null) {
                     // wrap turns maps, collections and arrays into JSON types; null fresh values
                     // are never written.
                     newDatas.put(key, JSONObject.wrap(newValue));
                  }
               }
            }
         }
      }
      conversionData = newDatas.toString();
      ConfigReader.putString("sf.appsflyer.data", conversionData);
      Logger.info("SFSDK", "AppsFlyer conversionData: " + conversionData);

      // optString gives an empty string for a missing key, so the conversion data below may carry
      // empty values.
      final String campaign = newDatas.optString("campaign");
      final String mediaSource = newDatas.optString("media_source");
      // Only non-empty values overwrite the saved campaign and media source, so an earlier value
      // survives a later empty one.
      if(!TextUtils.isEmpty(campaign)) {
         ConfigReader.putString("sf.conversion.campaign", campaign);
      }
      if(!TextUtils.isEmpty(mediaSource)) {
         ConfigReader.putString("sf.conversion.media_source", mediaSource);
      }
      FirebaseHelper.sendAppsFlyerConversion(newDatas);
      final ConversionData conversion = (new ConversionData.Builder()).setCampaign(campaign).setMediaSource(mediaSource).build();
      GameSdk.getInstance().handleConversionData(conversion);
   }

   /**
    * Both callbacks return at once when ready is already set, so only the first success reports
    * and runs executeTasks, and errors after that are not reported.
    */
   private void startAppsFlyer(final Activity activity) {
      AppsFlyerLib.getInstance().start(activity, devKey, new AppsFlyerRequestListener() {
         @Override
         public void onError(final int code, final String error) {
            if(ready) {
               return;
            }

            Logger.error("SFSDK", "AppsFlyer init failed. [" + code + "]" + error);
            final Map map = new HashMap();
            // Always false here, since ready was checked just above.
            map.put("success", ready);
            map.put("http_code", code);
            map.put("http_result", error);
            trackEventDelayed("sdk_appsflyer_failed", map);
         }

         @Override
         public void onSuccess() {
            if(ready) {
               return;
            }

            ready = true;
            Logger.info("SFSDK", "AppsFlyer init successfully.");
            long gapTimeMillis = SystemClock.elapsedRealtime() - startTimeMillis;
            final AppsFlyerData appsFlyerInfo = SdkSettings.getInstance().getAppsFlyerData();
            final Map map = new HashMap();
            map.put("success", ready);
            map.put("plugin", serviceName);
            map.put("content", appsFlyerInfo.toJson());
            map.put("time_interval", gapTimeMillis + "ms");
            trackEventDelayed("sdk_appsflyer_success", map);
            executeTasks();
         }
      });
   }

   /**
    * Reads SDK version, AppsFlyer UID, attribution id and out-of-store value from the library for
    * the stored context.
    */
   private AppsFlyerData buildAppsFlyerInfo() {
      final AppsFlyerData appsFlyerData = new AppsFlyerData();
      appsFlyerData.setSdkVersion(AppsFlyerLib.getInstance().getSdkVersion());
      appsFlyerData.setAppsFlyerUid(AppsFlyerLib.getInstance().getAppsFlyerUID(context));
      appsFlyerData.setAttributionId(AppsFlyerLib.getInstance().getAttributionId(context));
      appsFlyerData.setOutOfStore(AppsFlyerLib.getInstance().getOutOfStore(context));
      return appsFlyerData;
   }

   @Override
   public void initialize(final Context context, final String serviceName) {
      super.initialize(context, serviceName);

      // Cleared first so the start callbacks can set it once for this initialization.
      ready = false;
      startTimeMillis = SystemClock.elapsedRealtime();
      devKey = SdkSettings.getInstance().getSdkConfig().getAppsflyerDevKey();
      if(TextUtils.isEmpty(devKey)) {
         enabled = false;
         Logger.error("SFSDK", "AppsFlyer dev key is null or empty.");
         return;
      }
      // The key itself is masked in the log.
      Logger.info("SFSDK", "AppsFlyer dev key:" + "***");
      final Map map = new HashMap();
      map.put("appsflyer_uid", AppsFlyerLib.getInstance().getAppsFlyerUID(context));
      trackEventDelayed("sdk_appsflyer_init", map);

      final Application parentApplication = (Application)context.getApplicationContext();
      AppsFlyerLib.getInstance().setDebugLog(GameSdk.getInstance().isDebugMode());
      AppsFlyerLib.getInstance().setCollectAndroidID(true);
      AppsFlyerLib.getInstance().setMinTimeBetweenSessions(10);
      AppsFlyerLib.getInstance().init(devKey, new AppsFlyerConversionListener() {
         @Override
         public void onAppOpenAttribution(final Map map) {
            Logger.info("SFSDK", "AppsFlyer app open attribution: " + map);
            DeepLinkManager.onAppOpenAttribution(map);
         }

         @Override
         public void onAttributionFailure(final String error) {
            Logger.error("SFSDK", "AppsFlyer attribution failure: " + error);
         }

         @Override
         public void onConversionDataFail(final String error) {
            Logger.error("SFSDK", "AppsFlyer conversion failed: " + error);
         }

         @Override
         public void onConversionDataSuccess(final Map conversionDatas) {
            try {
               if(conversionDatas == null || conversionDatas.isEmpty()) {
                  return;
               }

               // Merges only while nothing is held in memory; after the first merge, callbacks
               // only log the cost value.
               if(TextUtils.isEmpty(conversionData)) {
                  handleConversionData(conversionDatas);
               }

               // Logged on every non-empty callback, even when merging is skipped.
               logCostValue(conversionDatas.get("af_cost_value"));

            } catch(Exception e) {
               e.printStackTrace();
            }
         }
      }, parentApplication);

      // On the UI thread, where Activities are created, so none is created between the check and the registration.
      ThreadUtils.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            Activity activity = GameSdk.getInstance().getCurrentActivity();
            if(activity == null || activity.isDestroyed() || activity.isFinishing()) {
               // Starts with the first Activity created after registration, then unregisters
               // itself so the start runs only once.
               lifecycleCallback = new ActivityCallbacks() {
                  @Override
                  public void onActivityCreated(final Activity activity, final Bundle savedInstanceState) {
                     super.onActivityCreated(activity, savedInstanceState);
                     startAppsFlyer(activity);
                     parentApplication.unregisterActivityLifecycleCallbacks(lifecycleCallback);
                  }
               };
               parentApplication.registerActivityLifecycleCallbacks(lifecycleCallback);
               Logger.warn("SFSDK", "AppsFlyer wait activity created.");
            }
            else {
               startAppsFlyer(activity);
            }
         }
      });

      // Built and stored right after posting the start, without waiting for it to finish.
      final AppsFlyerData payload = buildAppsFlyerInfo();
      SdkSettings.getInstance().setAppsFlyerData(payload);

      Logger.info("SFSDK", "AppsFlyerData: " + payload.toJson());
      Logger.info("SFSDK", "AppsFlyer init end.");
   }

   @Override
   public boolean isInstalled() {
      // Always reports the library as present.
      return true;
   }

   @Override
   public void onAccountDeleted(DeleteResult deleteResult) {
      super.onAccountDeleted(deleteResult);
      AppsFlyerLib.getInstance().setCustomerUserId(null);
   }

   @Override
   public void addCommonParams(final String eventName, Map eventParams, final EventCallback callback) {
      super.addCommonParams(eventName, eventParams, callback);

      // Every event also goes to AppsFlyer; the callback hears the result on the UI thread.
      AppsFlyerLib.getInstance().logEvent(context, eventName, eventParams, new AppsFlyerRequestListener() {
         @Override
         public void onError(final int code, final String error) {
            Logger.error("SFSDK", "AppsFlyer event " + eventName + " uploaded failed.\n[" + code + "]" + error);
            ThreadUtils.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  // With no callback the result is only logged.
                  if(callback != null) {
                     callback.onFailed(code, error);
                  }
               }
            });
         }

         @Override
         public void onSuccess() {
            Logger.info("SFSDK", "AppsFlyer event " + eventName + " uploaded successfully.");
            ThreadUtils.runOnUiThread(new Runnable() {
               @Override
               public void run() {
                  if(callback != null) {
                     callback.onSuccess();
                  }
               }
            });
         }
      });
   }

   @Override
   public void onLogout() {
      super.onLogout();
      AppsFlyerLib.getInstance().setCustomerUserId(null);
   }

   @Override
   public void setDebugMode(boolean debugMode) {
      super.setDebugMode(debugMode);
      // Keeps library debug logging in step with the flag, as initialize also does.
      AppsFlyerLib.getInstance().setDebugLog(debugMode);
   }

   @Override
   public void setUserId(String userId) {
      super.setUserId(userId);
      // The same id becomes the AppsFlyer customer user id; null clears it as logout does.
      AppsFlyerLib.getInstance().setCustomerUserId(userId);
   }
}
