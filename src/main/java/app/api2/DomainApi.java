/*
 * Probes a server domain and fetches the list of domains. routeDomain posts to a probe path under
 * the given domain and passes the whole response on. requestDomains GETs a list, turns each entry
 * of "data" into ServerUrls keyed by host, and stores the top-level game server IP in SdkSettings
 * before it reports the map.
 */
package app.api2;

import app.api.ApiRequest;
import app.api.JsonCallback;
import app.api.ResultCallback;

import app.store.ServerUrls;

import app.settings.SdkSettings;

import log.Logger;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DomainApi {
    public static void routeDomain(final String domain, final ResultCallback callback) {
        ApiRequest request = new ApiRequest.Builder(domain + "/test/uid").build();
        request.post(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onSuccess(data);
            }

            @Override
            public void onFailed(int code, String message) {
                Logger.log("SFSDK", "Domain " + domain + " route failed. code:" + code + ", message:" + message);
                callback.onFailed(code, message);
            }
        });
    }

    public static void requestDomains(String url, final ResultCallback callback) {
        ApiRequest request = new ApiRequest.Builder(url).build();
        request.get(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject response) throws JSONException {
                JSONObject result = response.optJSONObject("data");
                // An empty "data" object counts as missing and fails with -2, so a successful
                // result always has at least one entry.
                if (result == null || result.length() == 0) {
                    callback.onFailed(-2, null);
                    return;
                }

                // LinkedHashMap keeps the hosts in the order keys() returned them. getJSONObject
                // throws JSONException when a host's value is not an object, and that exception
                // leaves onSuccess before the callback is called.
                Map<String, ServerUrls> domainMap = new LinkedHashMap<>();
                Iterator iterator = result.keys();
                while (iterator.hasNext()) {
                    String host = (String)iterator.next();
                    domainMap.put(host, new ServerUrls(result.getJSONObject(host)));
                }

                SdkSettings.getInstance().setGameServerIp(response.optString("gameServerIp"));

                callback.onSuccess(domainMap);
            }

            @Override
            public void onFailed(int code, String message) {
                Logger.log("SFSDK", "Request domain failed. code:" + code + ", message:" + message);
                callback.onFailed(code, message);
            }
        });
    }
}
