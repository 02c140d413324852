/*
 * Holds SDK state for the whole process: configuration objects that setters store during init and
 * login, and accessors that read the remote config with fallbacks. The single instance is built
 * when InstanceHolder is first used, and class initialisation runs that only once. Until
 * setInitConfig runs, most getters that read the remote config return a neutral value (empty
 * string, false, 0 or null), and several log an error. setInitConfig also passes the
 * disabled-event list to DomainFilter. setDomainConfig replaces any ServerUrls stored by
 * setApiConfig with the domain's current entry.
 */
package app.settings;

import android.text.TextUtils;

import entity.AppsFlyerData;
import entity.FirebaseData;
import entity.InitParams;
import entity.ThinkingDataInfo;

import app.remoteconfig.RemoteConfig;
import app.remoteconfig.SdkConfig;

import app.store.DomainConfig;
import app.store.ServerTimeSync;
import app.store.ServerUrls;

import app.sdk.SdkInitializer;

import app.account.AppInfo;

import log.Logger;

import app.filter.DomainFilter;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SdkSettings {

    /**
     * This is built from whatever application SdkInitializer holds when the instance is first
     * created.
     */
    private SdkConfig sdkConfig = new SdkConfig(SdkInitializer.getApplication());
    private FirebaseData firebaseData;
    private ThinkingDataInfo thinkingData;
    private RemoteConfig config;
    private String gameServerIp;
    private DomainConfig domainConfig;
    private AppsFlyerData appsFlyerData;
    private ServerUrls apiConfig;
    private ServerTimeSync serverTimeSync;
    private long timestamp;
    private long loginTime;
    private String appId;
    private String appKey;

    public static SdkSettings getInstance() {
        return InstanceHolder.get();
    }

    /**
     * The holder class loads on the first getInstance call, so the instance is created then and
     * only once.
     */
    private static abstract class InstanceHolder {
        private static final SdkSettings instance = new SdkSettings();

        static SdkSettings get() {
            return instance;
        }
    }

    /**
     * Private, so getInstance is the only way to get the settings.
     */
    private SdkSettings() {
    }

    public void setFirebaseData(FirebaseData config) {
        this.firebaseData = config;
    }

    public DomainConfig getDomainConfig() {
        return domainConfig;
    }

    public FirebaseData getFirebaseData() {
        return firebaseData;
    }

    public void setThinkingData(ThinkingDataInfo config) {
        this.thinkingData = config;
    }

    /**
     * config must be non-null. It is stored before the events are parsed, so the getters see it
     * even if DomainFilter is updated later.
     */
    public void setInitConfig(RemoteConfig config) {
        this.config = config;
        final String disabled = config.getSfDisabledEvents();
        List<String> events;
        if (!TextUtils.isEmpty(disabled)) {
            // Only the outer spaces are trimmed: " a,b " gives "a" and "b", but "a, b" gives "a"
            // and " b". An empty or null value clears the list.
            events = Arrays.asList(disabled.trim().split(","));
        } else {
            events = Collections.emptyList();
        }
        DomainFilter.setDisabledEvents(events);
    }

    public RemoteConfig getInitConfig() {
        return config;
    }

    public void setApiConfig(ServerUrls config) {
        this.apiConfig = config;
    }

    public void setDomainConfig(DomainConfig config) {
        // config and its current domain must be non-null, since the log line reads the api url.
        // This overwrites any value set through setApiConfig.
        this.apiConfig = config.getCurrentDomain();
        this.domainConfig = config;
        Logger.info("SFSDK", "Sdk domain config id is %s, apiUrl is %s.", config.getId(), this.apiConfig.getApiUrl());
    }

    public void setAppsFlyerData(AppsFlyerData appsFlyerData) {
        this.appsFlyerData = appsFlyerData;
    }

    public AppsFlyerData getAppsFlyerData() {
        return appsFlyerData;
    }

    public ServerUrls getApiConfig() {
        return apiConfig;
    }

    public void setGameServerIp(String gameServerIp) {
        this.gameServerIp = gameServerIp;
    }

    public String getGameServerIp() {
        return gameServerIp;
    }

    public void setLoginTime(long loginTime) {
        this.loginTime = loginTime;
    }

    public long getLoginTime() {
        return loginTime;
    }

    public ThinkingDataInfo getThinkingData() {
        return thinkingData;
    }

    /**
     * params must be non-null. The appId is sent with every signed request, and the appKey is the
     * key that signs it.
     */
    public void setInitParams(InitParams params) {
        this.appId = params.getAppId();
        this.appKey = params.getAppKey();
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public long getTimestamp() {
        return timestamp;
    }

    /**
     * Returns null until setInitConfig has run.
     */
    public RemoteConfig.VersionInfo getVersionInfo() {
        return config == null ? null : config.getVersionInfo();
    }

    public RemoteConfig.CommunityLinks getCommunityLinks() {
        // Like getVersionInfo, this returns null until the remote config is set.
        return config == null ? null : config.getCommunityLinks();
    }

    public String getCustomerServiceJumpUrl() {
        if (config == null) {
            Logger.error("SFSDK", "config is null");
            // Before the config exists this returns an empty string, not null; the other url
            // getters do the same.
            return "";
        }
        return config.getCustomerServiceJumpUrl();
    }

    public String getAppId() {
        return appId;
    }

    /**
     * The init's appKey: the key SignUtil signs requests with.
     */
    public String getAppKey() {
        return appKey;
    }

    public String getCustomerServiceUrl() {
        if (config == null) {
            Logger.error("SFSDK", "config is null");
            return "";
        }
        return config.getCustomerServiceBaseUrl();
    }

    public String getGoogleWebClientId() {
        // Unlike the other url getters, no error is logged here.
        if (config == null) return "";
        return config.getGoogleWebClientId();
    }

    public SdkConfig getSdkConfig() {
        if (sdkConfig == null) {
            sdkConfig = new SdkConfig(SdkInitializer.getApplication());
        }
        return sdkConfig;
    }

    public ServerTimeSync getServerTimeSync() {
        if (serverTimeSync == null) {
            // Created on first use and reused afterwards.
            serverTimeSync = ServerTimeSync.create();
        }
        return serverTimeSync;
    }

    public String getPlatformName() {
        return getSdkConfig().getPlatformName();
    }

    public String getPlatformId() {
        return getSdkConfig().getPlatformId();
    }

    public Integer getChannelId() {
        if (config == null) {
            // A boxed 0 is returned before the config is loaded.
            return 0;
        }
        return config.getChannelId();
    }

    public String getUserProtocolUrl() {
        if (config == null) {
            Logger.error("SFSDK", "config is null");
            return "";
        }
        return config.getUserProtocolUrl();
    }

    public double getReviewThreshold() {
        if (config == null) {
            // The threshold is 0 before the config is loaded.
            return 0d;
        }
        return config.getGoogleStoreScore();
    }

    public String getPrivacyProtocolUrl() {
        if (config == null) {
            Logger.error("SFSDK", "config is null");
            return "";
        }
        return config.getPrivacyProtocolUrl();
    }

    public boolean isLoginEnabled() {
        if (config == null) {
            Logger.error("SFSDK", "config is null");
            return false;
        }
        // At least one login method must be open: with email state 0 and social state 2, both
        // differ from 1, so login is off whatever the login state says.
        if (config.getEmailLoginState() != 1 && config.getSocialLoginState() != 1) {
            Logger.warn("SFSDK", "email login and social login both closed. login will be closed");
            return false;
        }
        return config.getLoginState() == 1;
    }

    public boolean isSilentLoginEnabled() {
        if (config == null) {
            Logger.error("SFSDK", "config is null");
            return false;
        }
        // Only login mode 0 enables it; any other value, such as 1, turns it off.
        return config.getLoginMode() == 0;
    }

    public boolean isPaymentEnabled() {
        if (config == null) {
            Logger.error("SFSDK", "config is null");
            return false;
        }
        return config.getPayState() == 1;
    }

    public boolean isProtocolEnabled() {
        if (config == null) {
            Logger.error("SFSDK", "config is null");
            return false;
        }
        return config.getProtocolState() == 1;
    }

    public boolean isAttributionEnabled() {
        // The null check runs first, so a missing config gives false; only a report flag of 1
        // enables attribution.
        return config != null && config.getReportAd() == 1;
    }

    /**
     * The attribution service knows the game by its appId.
     */
    public String getAttributionKey() {
        return appId;
    }

    /**
     * No setting turns it off: a visitor who switches accounts is always warned first.
     */
    public boolean isSwitchWarningEnabled() {
        return true;
    }

    public String getAppVersion() {
        // The value comes from AppInfo, not the remote config, so it is available before init.
        return AppInfo.getAppVersion();
    }

    public boolean isGuestAllowed() {
        // States 0 and 2 return true; state 1 returns false, and so does a missing config.
        return config != null && (config.getShushuState() == 0 || config.getShushuState() == 2);
    }

    public boolean isRequired() {
        // Only state 2 returns true, so whenever this is true isGuestAllowed is true as well.
        return config != null && config.getShushuState() == 2;
    }

    public boolean isDebugMode() {
        if (config == null) {
            Logger.error("SFSDK", "config is null");
            return false;
        }
        // True for any visitor mode other than 0 and 1, such as 2 or -1.
        return config.getVisitorMode() != 0 && config.getVisitorMode() != 1;
    }

}
