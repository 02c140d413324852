package app;

import api.ValueCallback;
import log.Logger;
import app.res.AppStrings;
import app.store.DomainConfig;
import app.thread.ThreadUtils;

/**
 * Continues init with the domain config's server URLs once the domain config request succeeds,
 * and ends init with onInitFailed when every domain config source failed (the config is null).
 */
class DomainConfigCallback implements ValueCallback {
    final InitDomainRunnable initRunnable;

    DomainConfigCallback(InitDomainRunnable initRunnable) {
        this.initRunnable = initRunnable;
    }

    public void handleDomainConfig(DomainConfig config) {
        if (config == null) {
            Logger.error("SFSDK", "Sdk domain config has been requested failed.");
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initRunnable.gameSdk.handleInitFailure(-1, initRunnable.activity.getString(AppStrings.init_failed));
                }
            });
            return;
        }
        Logger.info("SFSDK", "Sdk domain config has been requested successfully.");
        initRunnable.gameSdk.initSdkWithConfig(initRunnable.activity, config.getCurrentDomain());
    }

    @Override
    public void accept(Object obj) {
        handleDomainConfig((DomainConfig) obj);
    }
}
