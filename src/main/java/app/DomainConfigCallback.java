package app;

import api.ValueCallback;
import log.Logger2;
import app.store.DomainConfig;

/**
 * Continues init with the domain config's server URLs once the domain config request succeeds.
 */
class DomainConfigCallback implements ValueCallback {
    final InitDomainRunnable initRunnable;

    DomainConfigCallback(InitDomainRunnable initRunnable) {
        this.initRunnable = initRunnable;
    }

    public void handleDomainConfig(DomainConfig config) {
        Logger2.info("SFSDK", "Sdk domain config has been requested successfully.");
        initRunnable.gameSdk.initSdkWithConfig(initRunnable.activity, config.getServerUrls());
    }

    @Override
    public void accept(Object obj) {
        handleDomainConfig((DomainConfig) obj);
    }
}
