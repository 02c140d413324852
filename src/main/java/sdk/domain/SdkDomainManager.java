/*
 * Picks the working SDK domain in two rounds of concurrent requests that share static, volatile
 * progress counters. loadDomainConfig parses the configured domain sources and sends one
 * DomainApi.requestDomains per source. Each reply goes through the synchronized applyDomainConfig,
 * where the first config with domains is stored, cached and passed to the callback, and the
 * callback gets null once every source has failed. startRouteRequests later calls routeDomain on
 * each stored domain, and the first success in applyRouteConfig sets the API URLs and starts
 * attribution. A round's counters must be reset before its requests go out, so the totals can be
 * matched in the handlers.
 */
package sdk.domain;

import android.os.SystemClock;

import app.GameSdk;
import app.SdkHelper;
import app.api.ResultCallback;
import app.api2.DomainApi;
import app.device.PingUtils;
import app.settings.SdkSettings;
import app.store.DomainConfig;
import app.store.ServerUrls;
import app.thread.ThreadUtils;

import analytics2.AnalyticsManager;

import api.ValueCallback;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import log.Logger;

import org.json.JSONObject;

public class SdkDomainManager {

    /**
     * The config round keeps a response count and a total, a succeeded flag that lets only the
     * first good reply win, an in-flight flag, the start time used for cost and the caller's
     * callback.
     */
    private static volatile boolean configSucceeded;
    private static volatile int configResponseCount;
    private static volatile int configTotalCount;
    private static volatile boolean configRequesting;
    private static volatile long requestStartTime;
    private static volatile ValueCallback configCallback;

    /**
     * These track the route round the same way. They are reset in startRouteRequests.
     */
    private static volatile boolean routeSucceeded;
    private static volatile int routeResponseCount;
    private static volatile int routeTotalCount;

    static void onConfigLoaded(DomainConfig config) {
        applyDomainConfig(config);
    }

    static void onRouteResult(String domainId, ServerUrls urls, boolean isSuccess) {
        applyRouteConfig(domainId, urls, isSuccess);
    }

    public static void ensureDomainConfig() {
        // No new round starts while one is in flight or after one has succeeded. A null callback
        // is passed, and it replaces any callback stored earlier.
        if (configRequesting || configSucceeded) {
            return;
        }

        loadDomainConfig(null);
    }

    private static synchronized void applyDomainConfig(DomainConfig config) {
        // Every reply is counted, even after a success, so the count stays in step with the total.
        configResponseCount++;
        if (configSucceeded) {
            return;
        }

        if (config != null && config.hasDomains()) {
            configSucceeded = true;
            configRequesting = false;

            Logger.info("SFSDK", "Sdk domain config has been requested successfully.");

            SdkSettings.getInstance().setDomainConfig(config);

            if (configCallback != null) {
                configCallback.accept(config);
            }

            SdkHelper.saveDomainConfig(config);

            trackConfigResult(config.getId(), config.getUrl(), true);
        } else if ((config != null) && (configResponseCount == configTotalCount)) {
            // Every source failed: the round is over and the caller hears null.
            configRequesting = false;
            trackConfigResult(config.getId(), config.getUrl(), false);
            notifyConfigFailed();
        }
    }

    private static void notifyConfigFailed() {
        if (configCallback != null) {
            configCallback.accept(null);
        }
    }

    private static synchronized void applyRouteConfig(String domainId, ServerUrls urls, boolean isSuccess) {
        // The count comes before the success check, mirroring applyDomainConfig.
        routeResponseCount++;
        if (routeSucceeded) {
            return;
        }

        if (isSuccess) {
            routeSucceeded = true;

            Logger.info("SFSDK", "Sdk domain routing has been requested successfully.");

            DomainConfig config = SdkSettings.getInstance().getDomainConfig();
            if (config != null) {
                config.setCurrentId(domainId);
                // Cached so the next start picks the domain that answered.
                SdkHelper.saveDomainConfig(config);
            }

            SdkSettings.getInstance().setApiConfig(urls);
            GameSdk.getInstance().startAttribution(urls);

            trackRouteResult(domainId, urls.getApiUrl(), true);
        } else if (routeResponseCount == routeTotalCount) {
            trackRouteResult(domainId, urls.getApiUrl(), false);
        }
    }

    private static void trackConfigResult(String domainId, String httpUrl, boolean isSuccess) {
        // Cost is measured from requestStartTime, set in loadDomainConfig. It is stored as text,
        // e.g. 350 ms of elapsed time gives "350ms".
        long cost = SystemClock.elapsedRealtime() - requestStartTime;
        Map<String, Object> data = new HashMap<>();
        data.put("success", isSuccess);
        data.put("cost_ms", cost + "ms");

        if (isSuccess) {
            data.put("domain_id", domainId);
            data.put("http_url", httpUrl);

            AnalyticsManager.getInstance().trackEvent("sdk_domain_config", data, null);
        } else {
            AnalyticsManager.getInstance().trackEvent("sdk_domain_config_failed", data, null);
        }
    }

    /**
     * On success, the API URL's host is pinged on a worker thread.
     */
    private static void trackRouteResult(String domainId, String apiUrl, boolean isSuccess) {
        Map<String, Object> data = new HashMap<>();
        data.put("success", isSuccess);
        if (isSuccess) {
            data.put("domain_id", domainId);
            data.put("http_url", apiUrl);

            AnalyticsManager.getInstance().trackEvent("sdk_domain_route", data, null);

            // The ping runs on a worker thread so it does not block the caller.
            ThreadUtils.executeOnWorker(new Runnable() {
                @Override
                public void run() {
                    PingUtils.pingUrlHost(apiUrl);
                }
            });
        } else {
            AnalyticsManager.getInstance().trackEvent("sdk_domain_route_failed", data, null);
        }
    }

    private static void requestDomainConfig(final DomainConfig config) {
        // Success and failure both end in onConfigLoaded. On failure the config passes through
        // without the domains from this request.
        DomainApi.requestDomains(config.getUrl(), new ResultCallback<Map>() {
            @Override
            public void onSuccess(Map data) {
                handleDomainsResponse(data);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                onConfigLoaded(config);
            }

            public void handleDomainsResponse(Map domains) {
                config.setDomains(domains);
                onConfigLoaded(config);
            }
        });
    }

    public static void startRouteRequests() {
        DomainConfig config = SdkSettings.getInstance().getDomainConfig();
        // Without a stored config holding domains there is nothing to route, and the counters keep
        // their earlier values.
        if (config == null || !config.hasDomains()) {
            return;
        }

        Map<String, ServerUrls> servers = config.getDomains();
        // The counters are reset before any request, so replies compare against this round's
        // domain count.
        routeResponseCount = 0;
        routeTotalCount = servers.size();
        routeSucceeded = false;

        for (Map.Entry<String, ServerUrls> entry : servers.entrySet()) {
            final String domainId = entry.getKey();
            requestRouteDomain(domainId, entry.getValue());
        }
    }

    public static void loadDomainConfig(ValueCallback callback) {
        // The callback is replaced on each call, so only the latest caller is notified.
        configCallback = callback;

        try {
            String jsonText = SdkSettings.getInstance().getSdkConfig().getSdkDomainConfig();
            // Each key is a domain id, and its string value is handed to DomainConfig. A parse
            // failure prints the stack trace and the caller hears null.
            JSONObject domainsJson = new JSONObject(jsonText);
            configResponseCount = 0;
            // The total is the number of sources in the JSON, which is the count applyDomainConfig
            // must reach before it reports failure.
            configTotalCount = domainsJson.length();
            configSucceeded = false;
            configRequesting = true;
            requestStartTime = SystemClock.elapsedRealtime();

            Iterator<String> iterator = domainsJson.keys();
            // The loop also stops sending requests if a success is recorded while it is still
            // running.
            while (iterator.hasNext() && !configSucceeded) {
                String domainId = iterator.next();
                requestDomainConfig(new DomainConfig(domainId, domainsJson.getString(domainId)));
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse or setup failure ends the round at once and the callback gets null.
            configRequesting = false;
            notifyConfigFailed();
        }
    }

    private static void requestRouteDomain(final String domainId, final ServerUrls urls) {
        // The response body is not read; any successful reply counts as a working domain.
        DomainApi.routeDomain(urls.getApiUrl(), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                handleRouteResponse(data);
            }

            @Override
            public void onFailed(int code, String errorMsg) {
                onRouteResult(domainId, urls, false);
            }

            public void handleRouteResponse(JSONObject response) {
                onRouteResult(domainId, urls, true);
            }
        });
    }
}
