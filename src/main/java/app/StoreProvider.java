/*
 * The Google-store implementation of StoreService. It routes the store-facing calls to Google
 * libraries: advertising ID, the Play listing and in-app review. It calls FirebaseHelper for the
 * push-token and user-ID hooks, and on bindContext it starts a new install referrer read. It holds
 * no state of its own. requestReview chains two review tasks and delivers the outcome to the
 * callback on the UI thread.
 */
package app;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.safedk.android.utils.Logger;

import app.account.AppInfo;
import api.ResultCallback;
import app.thread.ThreadUtils;

import integrations.FirebaseHelper;

import java.io.IOException;
import java.util.List;

public class StoreProvider implements StoreService {

    @Override
    public void init(Application application) {
    }

    @Override
    public void bindActivity(Activity activity) {
        FirebaseHelper.registerPushToken();
    }

    @Override
    public String queryAdvertisingId(Context context) throws GooglePlayServicesNotAvailableException,
            GooglePlayServicesRepairableException, IOException {
        // A blocking call that the advertising ID library rejects on the main thread, so callers
        // must run it on a background thread.
        return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
    }

    @Override
    public boolean openStoreListing(Context context, String appId) {
        try {
            // The appId is inserted into the URI as it stands, without encoding.
            Uri uri = Uri.parse("market://details?id=" + appId);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            PackageManager manager = context.getPackageManager();
            // Of all activities that handle the market URI, only the Play Store package is chosen,
            // so another app that handles the scheme is never opened here.
            List<ResolveInfo> list = manager.queryIntentActivities(intent, 0);
            for (ResolveInfo info : list) {
                String packageName = info.activityInfo.applicationInfo.packageName;
                if (TextUtils.equals(packageName, "com.android.vending")) {
                    intent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                    // NEW_TASK lets the activity start from a non-Activity context such as the
                    // application.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                    startActivitySafely(context, intent);
                    return true;
                }
            }
            // With no Play Store handler, the web listing opens through AppInfo.openUrl, and its
            // result is returned as is.
            return AppInfo.openUrl(context, "https://play.google.com/store/apps/details?id=" + appId);
        } catch (Exception ex) {
            // Any exception, including a failed start, ends in a false return.
            ex.printStackTrace();
        }
        return false;
    }

    @Override
    public void setUserId(String userId) {
        FirebaseHelper.setCrashlyticsUserId(userId);
    }

    @Override
    public void bindContext(Context context) {
        // Each call makes a new reader with a fresh retry count.
        GooglePlayReferrer.create().start(context);
    }

    @Override
    public List getRemotePlugins() {
        return null;
    }

    @Override
    public String getPlatformName() {
        return "Google";
    }

    @Override
    public void requestReview(final Activity activity, final ResultCallback callback) {
        try {
            // The manager is built from the application context; the activity itself is still
            // needed to launch the flow.
            final ReviewManager manager = ReviewManagerFactory.create(activity.getApplicationContext());
            Task task = manager.requestReviewFlow();
            task.addOnCompleteListener(new OnCompleteListener<ReviewInfo>() {
                @Override
                public void onComplete(Task<ReviewInfo> result) {
                    if (result.isSuccessful()) {
                        ReviewInfo info = result.getResult();
                        // The launch needs the ReviewInfo from a successful request, so it only
                        // happens in this branch.
                        Task flow = manager.launchReviewFlow(activity, info);
                        flow.addOnCompleteListener(new OnCompleteListener() {
                            @Override
                            public void onComplete(Task launchTask) {
                                if (callback != null) {
                                    ThreadUtils.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Reports whether the launch task succeeded, posted to
                                            // the UI thread.
                                            callback.onResult(launchTask.isSuccessful());
                                        }
                                    });
                                }
                            }
                        });
                    } else if (callback != null) {
                        ThreadUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Always reports false, because this branch runs only when the
                                // request failed.
                                callback.onResult(result.isSuccessful());
                            }
                        });
                    }
                }
            });
        } catch (Exception ex) {
            if (callback != null) {
                // A synchronous failure reports false directly on the calling thread, not through
                // a post.
                callback.onResult(false);
            }
        }
    }

    /** Starts the activity, logging the call for SafeDK; a null intent is ignored. */
    public static void startActivitySafely(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
