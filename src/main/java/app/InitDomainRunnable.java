/*
 * Resolves server URLs on a scheduled thread for GameSdk.init: after refreshing cached config it
 * starts init with the current domain when a domain config with domains exists, otherwise it
 * requests one and lets DomainConfigCallback continue or fail init. The connected flag holds
 * connectivity at the time init was called.
 */
package app;

import android.app.Activity;

import sdk.domain.SdkDomainManager;
import log.Logger;
import app.store.DomainConfig;
import app.settings.SdkSettings;

class InitDomainRunnable implements Runnable {
    final GameSdk gameSdk;
    final Activity activity;
    final boolean connected;

    InitDomainRunnable(GameSdk gameSdk, Activity activity, boolean connected) {
        this.gameSdk = gameSdk;
        this.activity = activity;
        this.connected = connected;
    }

    @Override
    public void run() {
        gameSdk.refreshSdkConfig();
        DomainConfig config = SdkSettings.getInstance().getDomainConfig();
        if (config == null || !config.hasDomains()) {
            Logger.info("SFSDK", "Sdk is waiting for domain config request to succeed.");
            SdkDomainManager.loadDomainConfig(new DomainConfigCallback(this));
            return;
        }
        gameSdk.initSdkWithConfig(activity, config.getCurrentDomain());
        // Only when init started online is the domain config also ensured after init has begun.
        if (connected) {
            SdkDomainManager.ensureDomainConfig();
        }
    }
}
