/*
 * Static helpers for SDK startup and networking. They load and save the init and domain
 * configurations, encoded with ConfigCodec under fixed ConfigReader keys, and fall back to the
 * SdkConfig held by SdkSettings when nothing is cached. After a host fails they pick replacement
 * game-server and static URLs from DomainConfig lists. They also run the privacy, update and
 * switch-account dialogs, role-event reporting and a delayed network-error report. The SdkSettings
 * singleton is the shared state most methods read, and fetchDomainConfig also writes the
 * game-server IP back into it.
 */
package app;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import analytics2.AnalyticsManager;

import app.device.ConfigCodec;
import app.device.ConfigReader;
import app.device.Md5Utils;
import app.device.PackageUtils;
import app.device.PingUtils;

import app.remoteconfig.RemoteConfig;
import app.remoteconfig.SdkConfig;

import app.res.AppStrings;

import app.settings.SdkSettings;

import app.store.DomainConfig;
import app.store.ServerUrls;

import app.thread.ThreadUtils;

import app.tracking.RoleInfo;

import dialog.MessageDialog;
import dialog.PrivacyDialog;
import dialog.UpdateDialog;

import log.Logger;

import java.net.URI;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class SdkHelper {

    /**
     * 从缓存获取服务列表
     */
    public static DomainConfig fetchDomainConfig() {
        // A cached value under sf.domain.config wins and is decoded and parsed directly. Only when
        // it is empty is the DomainConfig assembled from the SdkSettings config; null comes back
        // if that config or its data object is missing, or if the JSON fails to parse.
        try {
            String result = ConfigReader.getString("sf.domain.config");
            if (!TextUtils.isEmpty(result)) {
                String decoded = ConfigCodec.decode(result);
                return new DomainConfig(new JSONObject(decoded));
            }
            SdkConfig config = SdkSettings.getInstance().getSdkConfig();
            String jsonStr = config == null ? null : config.getSdkDomainDetail();
            JSONObject data = TextUtils.isEmpty(jsonStr) ? null : new JSONObject(jsonStr).optJSONObject("data");
            if (config != null && data != null) {
                JSONObject domainConfigData = new JSONObject(config.getSdkDomainConfig());
                Iterator<String> it = domainConfigData.keys();
                DomainConfig domainConfig;
                // Only the first key of the domain-config object is used, as the id with its
                // string value; an empty object gives id1 with a null value.
                if (it.hasNext()) {
                    String key = it.next();
                    domainConfig = new DomainConfig(key, domainConfigData.getString(key));
                } else {
                    domainConfig = new DomainConfig("id1", null);
                }
                // LinkedHashMap keeps the domain ids in the iteration order of data.keys().
                Map<String, ServerUrls> urls = new LinkedHashMap<>();
                it = data.keys();
                String domainId;
                JSONObject jsonObject;
                while (it.hasNext()) {
                    domainId = it.next();
                    jsonObject = data.optJSONObject(domainId);
                    // "gameServerIp" sits beside the domains and is read below.
                    if (jsonObject == null) {
                        continue;
                    }
                    urls.put(domainId, new ServerUrls(jsonObject));
                }
                // Stores the game-server IPs as a side effect; optString gives an empty string when
                // the key is absent.
                SdkSettings.getInstance().setGameServerIp(data.optString("gameServerIp"));
                domainConfig.setDomains(urls);
                return domainConfig;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the configured game-server URL unless it is empty or on the same host as the failed
     * url. Only then does it choose from DomainConfig's game-server URLs, and if that list is null
     * or empty the failed url itself comes back. Example: list [a, b, c], all on other hosts, with
     * random start 1 gives b.
     */
    static String getFallbackDomain(String url) {
        String failedHost = extractHost(url);
        ServerUrls urls = SdkSettings.getInstance().getApiConfig();
        String gameServerUrl = urls == null ? null : urls.getGameServerUrl();
        if (TextUtils.isEmpty(gameServerUrl) || TextUtils.equals(extractHost(gameServerUrl), failedHost)) {
            DomainConfig domainConfig = SdkSettings.getInstance().getDomainConfig();
            List<String> domains = domainConfig == null ? null : domainConfig.getGameServerUrls();
            if (domains != null && !domains.isEmpty()) {
                Random random = new Random();
                int size = domains.size();
                if (size == 1) {
                    return domains.get(0);
                } else {
                    return firstOnAnotherHost(domains, random.nextInt(size), failedHost);
                }
            }
            return url;
        }
        return gameServerUrl;
    }

    /**
     * Shows the privacy dialog only when the protocol is enabled, the device has no non-zero
     * sf.agreement stored, and both protocol URLs are non-empty. Only onAgree writes the flag,
     * storing 1, after which every later call returns early.
     */
    public static void checkPrivacyAgreement(Activity activity) {
        if (!SdkSettings.getInstance().isProtocolEnabled()) {
            Logger.log("SFSDK", "Privacy url is not open in manage console, just ignore privacy check.");
            return;
        }
        if (ConfigReader.getInt("sf.agreement", 0) != 0) {
            Logger.log("SFSDK", "The current device is already agree the privacy, just ignore privacy check.");
            return;
        }
        String userProtocolUrl = SdkSettings.getInstance().getUserProtocolUrl();
        String privacyUrl = SdkSettings.getInstance().getPrivacyProtocolUrl();
        Logger.log("SFSDK", "The user protocol url:" + userProtocolUrl);
        Logger.log("SFSDK", "The privacy protocol url:" + privacyUrl);
        if (!TextUtils.isEmpty(userProtocolUrl) && !TextUtils.isEmpty(privacyUrl)) {
            PrivacyDialog.show(activity, userProtocolUrl, privacyUrl, new PrivacyDialog.AgreeCallback() {
                @Override
                public void onAgree() {
                    ConfigReader.putInt("sf.agreement", 1);
                }
            });
        }
    }

    /**
     * Runs action only when the user confirms; cancel does nothing. action must be non-null, since
     * confirm calls it directly.
     */
    static void showSwitchAccountWarning(Activity activity, final Runnable action) {
        MessageDialog confirmDialog = new MessageDialog(activity, activity.getString(AppStrings.confirm_dialog_message));
        confirmDialog.setCallback(new MessageDialog.MessageCallback() {
            @Override
            public void onConfirm() {
                action.run();
            }

            @Override
            public void onCancel() {
            }
        });
        confirmDialog.show();
    }

    /**
     * Shows the update dialog only when the remote version code is strictly greater than the
     * installed package's; a null context, missing version info or empty update URL skips the
     * check. Example: installed 12 and remote 13 shows it; 13 and 13 does not.
     */
    public static void checkUpdate(Context context) {
        RemoteConfig.VersionInfo update = SdkSettings.getInstance().getVersionInfo();
        if (context == null || update == null || TextUtils.isEmpty(update.getUrl())) {
            return;
        }
        long latestCode = update.getVersionCode();
        long currentCode = PackageUtils.getVersionCode(context, context.getPackageName());
        if (currentCode < latestCode) {
            UpdateDialog.show(context, update);
        }
    }

    /**
     * 上报角色事件
     */
    static void reportEvent(RoleInfo roleInfo) {
        // Data types 1 to 4 map to the role-create, game-enter, level-upgrade and game-exit
        // events; any other value sends nothing.
        switch (roleInfo.getDataType()) {
            case 1:
                AnalyticsManager.getInstance().notifyRoleEvent("sdk_role_create", roleInfo);
                break;
            case 2:
                AnalyticsManager.getInstance().notifyRoleEvent("sdk_game_enter", roleInfo);
                break;
            case 3:
                AnalyticsManager.getInstance().notifyRoleEvent("sdk_level_upgrade", roleInfo);
                break;
            case 4:
                AnalyticsManager.getInstance().notifyRoleEvent("sdk_game_exit", roleInfo);
                break;
        }
    }

    /**
     * Pairs with loadInitConfig: the JSON is encoded before it is stored under sf.init.config, and
     * a JSONException while serializing leaves the stored value unchanged.
     */
    public static void saveInitConfig(RemoteConfig remoteConfig) {
        try {
            ConfigReader.putString("sf.init.config", ConfigCodec.encode(remoteConfig.toJson().toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Pairs with fetchDomainConfig, whose cached branch decodes this same key before parsing it.
     */
    public static void saveDomainConfig(DomainConfig config) {
        try {
            ConfigReader.putString("sf.domain.config", ConfigCodec.encode(config.toJson().toString()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A cached sf.init.config wins; otherwise the data object inside the SdkConfig init JSON is
     * used. Returns null when neither yields an object or when parsing fails.
     */
    public static RemoteConfig loadInitConfig() {
        try {
            String result = ConfigReader.getString("sf.init.config");
            JSONObject json;
            if (!TextUtils.isEmpty(result)) {
                String decoded = ConfigCodec.decode(result);
                json = new JSONObject(decoded);
            } else {
                SdkConfig store = SdkSettings.getInstance().getSdkConfig();
                String init = store == null ? null : store.getSdkInitConfig();
                json = TextUtils.isEmpty(init) ? null : new JSONObject(init).optJSONObject("data");
            }
            if (json == null) {
                return null;
            }
            return new RemoteConfig(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Makes the same choice as getFallbackDomain, applied to the static URL and to DomainConfig's
     * static URL list.
     */
    static String getFallbackStaticDomain(String url) {
        String failedHost = extractHost(url);
        ServerUrls urls = SdkSettings.getInstance().getApiConfig();
        String gameStaticUrl = urls == null ? null : urls.getGameStaticUrl();
        if (TextUtils.isEmpty(gameStaticUrl) || TextUtils.equals(extractHost(gameStaticUrl), failedHost)) {
            DomainConfig domainConfig = SdkSettings.getInstance().getDomainConfig();
            List<String> domains = domainConfig == null ? null : domainConfig.getGameStaticUrls();
            if (domains != null && !domains.isEmpty()) {
                Random random = new Random();
                int size = domains.size();
                if (size == 1) {
                    return domains.get(0);
                } else {
                    return firstOnAnotherHost(domains, random.nextInt(size), failedHost);
                }
            } else {
                return url;
            }
        } else {
            return gameStaticUrl;
        }
    }

    /**
     * From the start index, the first entry on another host than failedHost; if every entry is on
     * the failing host, the start entry.
     */
    private static String firstOnAnotherHost(List<String> domains, int start, String failedHost) {
        int size = domains.size();
        String next = domains.get(start);
        // Checks at most size entries, wrapping with modulo. Example: size 3 with start 2 visits
        // indices 2, 0, 1 and stops at the first entry whose host differs.
        for (int i = 1; i < size && TextUtils.equals(extractHost(next), failedHost); i++) {
            next = domains.get((start + i) % size);
        }
        return next;
    }

    /**
     * Falls back to the input string when it is not a parsable URI or has no host, so in that case
     * callers compare the raw url against hosts. A null url throws inside the try and gives null.
     */
    private static String extractHost(String url) {
        String result = null;
        try {
            result = new URI(url).getHost();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result == null ? url : result;
    }

    /**
     * Never returns null: a missing DomainConfig or IP list gives the shared immutable empty list,
     * so callers must not add to it.
     */
    static List getSslFallbackIps() {
        DomainConfig config = SdkSettings.getInstance().getDomainConfig();
        List result = config == null ? null : config.getGameServerIps();
        return result == null ? Collections.EMPTY_LIST : result;
    }

    /**
     * Example: abcdef gives cdef. Strings of four characters or fewer come back unchanged, and
     * null becomes an empty string.
     */
    public static String lastFourChars(String input) {
        if (!TextUtils.isEmpty(input) && input.length() > 4) {
            return input.substring(input.length() - 4);
        }
        return input == null ? "" : input;
    }

    /**
     * Same result as getSslFallbackIps.
     */
    static List getUnknownHostFallbackIps() {
        DomainConfig config = SdkSettings.getInstance().getDomainConfig();
        List result = config == null ? null : config.getGameServerIps();
        return result == null ? Collections.EMPTY_LIST : result;
    }

    /**
     * 发送网络异常的ping检测
     */
    public static void onNoNetwork() {
        // After a 500 ms delay on the main thread, tracks sdk_network_error with a fresh
        // MD5-hashed random ping id. It then runs the ping with that same id on a worker thread,
        // so the event and the ping share an id.
        ThreadUtils.postDelayedOnMain(new Runnable() {
            @Override
            public void run() {
                String pingId = Md5Utils.md5(UUID.randomUUID().toString());
                Map params = new HashMap<>();
                params.put("ping_id", pingId);
                AnalyticsManager.getInstance().trackEvent("sdk_network_error", params, null);
                ThreadUtils.executeOnWorker(new Runnable() {
                    @Override
                    public void run() {
                        PingUtils.pingGoogle(pingId);
                    }
                });
            }
        }, 500L);
    }
}
