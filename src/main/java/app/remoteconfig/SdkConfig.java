/*
 * Loads the SDK configuration from the sdk_config string resource, decrypts it with
 * Security.decrypt and parses the result as JSON. Plain values become string fields, and the three
 * nested objects are kept as their JSON text. All of this runs inside the constructor. Any failure
 * is caught and printed, leaving every field not yet assigned null.
 */
package app.remoteconfig;

import android.content.Context;
import android.text.TextUtils;

import com.sf.sdk.common.utils.Security;

import app.res.AppStrings;

import org.json.JSONObject;

/**
 * SDK配置类
 */
public final class SdkConfig {
    private String networkTips;
    private String platformId;
    private String platformName;
    private String sdkInitConfig;
    private String sdkDomainDetail;
    private String sdkDomainConfig;

    private String appId;
    private String appKey;
    private String uiVersion;
    private String applovinSdkKey;
    private String appsflyerDevKey;
    private String thinkingAppId;
    private String thinkingServerUrl;

    /**
     * Throws internally when the resource or the decrypted text is empty. Both cases land in the
     * catch below, so callers get an object whose getters return null rather than an exception.
     * Keys missing from otherwise valid JSON read as empty strings through optString.
     */
    public SdkConfig(Context context) {
        try {
            String configStr = context.getString(AppStrings.sdk_config);
            if (TextUtils.isEmpty(configStr)) {
                throw new RuntimeException("The sdk config is null or empty.");
            }

            configStr = Security.decrypt(configStr, true);
            if (TextUtils.isEmpty(configStr)) {
                throw new RuntimeException("The sdk config decryption failed.");
            }

            JSONObject root = new JSONObject(configStr);
            this.appId = root.optString("sdkAppId");
            this.appKey = root.optString("sdkAppKey");
            uiVersion = root.optString("uiVersion");
            networkTips = root.optString("networkTips");
            platformId = root.optString("platformId");
            platformName = root.optString("platformName");
            applovinSdkKey = root.optString("applovinSdkKey");
            appsflyerDevKey = root.optString("appsflyerDevKey");
            thinkingAppId = root.optString("thinkingAppId");
            thinkingServerUrl = root.optString("thinkingServerUrl");

            JSONObject initConfig = root.optJSONObject("sdkInitConfig");
            JSONObject domainDetail = root.optJSONObject("sdkDomainDetail");
            JSONObject domainConfig = root.optJSONObject("sdkDomainConfig");

            // Nested sections are stored as JSON strings; a section that is missing or is not an
            // object yields null.
            sdkInitConfig = initConfig == null ? null : initConfig.toString();
            sdkDomainDetail = domainDetail == null ? null : domainDetail.toString();
            sdkDomainConfig = domainConfig == null ? null : domainConfig.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getAppId() {
        return appId;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getApplovinSdkKey() {
        return applovinSdkKey;
    }

    public String getAppsflyerDevKey() {
        return appsflyerDevKey;
    }

    public String getSdkDomainConfig() {
        return sdkDomainConfig;
    }

    public String getSdkDomainDetail() {
        return sdkDomainDetail;
    }

    public String getSdkInitConfig() {
        return sdkInitConfig;
    }

    public String getPlatformId() {
        return platformId;
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getThinkingAppId() {
        return thinkingAppId;
    }

    public String getThinkingServerUrl() {
        return thinkingServerUrl;
    }

    /**
     * Enabled only when the value is exactly "1"; an empty or absent value, "0" or "true" all read
     * as disabled.
     */
    public boolean isNetworkTipsEnabled() {
        return !TextUtils.isEmpty(networkTips) && "1".equals(networkTips);
    }
}
