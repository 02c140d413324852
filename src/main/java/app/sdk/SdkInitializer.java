/*
 * Holds the process-wide Application and drives SDK startup and teardown. init stores the
 * application, runs device setup and attaches it to the game SDK on the calling thread, then
 * queues two separate worker tasks. The first logs the versions, refreshes the SDK config and
 * initialises review and analytics. The second fetches the advertising id. initCore and shutdown
 * pair up logger and HTTP client setup and release, and onConfigurationChanged does nothing.
 */
package app.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import app.settings.SdkSettings;

import app.device.DeviceInfo;
import device.DeviceSetup;

import app.GameSdk;

import app.account.AppInfo;

import log.Logger;

import http.HttpClient;

import plugin.PluginManager;

import app.thread.ThreadUtils;

public class SdkInitializer
{
    private static Application application;

    /**
     * Returns null until init has run.
     */
    public static Application getApplication()
    {
        return application;
    }

    public static void init(final Application app)
    {
        // Stored before the calls below, so getApplication already returns it while they run.
        SdkInitializer.application = app;
        DeviceSetup.setup(app);
        GameSdk.getInstance().attachApplication(app);
        ThreadUtils.executeOnWorker(new Runnable() {
            @Override
            public void run()
            {
                Logger.info("SFSDK", "The sdk version is " + AppInfo.getSdkVersion() + ", platform is " + SdkSettings.getInstance().getPlatformId() + ".");
                GameSdk.getInstance().refreshSdkConfig();
                GameSdk.getInstance().getReviewManager().init(app);
                PluginManager.getInstance().initAnalytics(app);
            }
        });
        ThreadUtils.executeOnWorker(new Runnable() {
            @Override
            public void run()
            {
                DeviceInfo.fetchAdvertisingId(app);
            }
        });
    }

    public static void initCore(Context context)
    {
        Logger.init(context);
        HttpClient.getInstance().setEnabled(true);
    }

    public static void onConfigurationChanged(Configuration configuration)
    {
    }

    public static void shutdown(Application app)
    {
        Logger.release();
        HttpClient.getInstance().release();
    }

}
