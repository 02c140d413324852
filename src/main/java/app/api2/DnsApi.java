/*
 * Resolves a host's IPv4 ("A") records through Google's public DNS-over-HTTPS JSON endpoint and
 * passes a DnsResult built from the raw response to the callback. Failures are logged under the
 * "SFSDK" tag and then forwarded unchanged.
 */
package app.api2;

import android.text.TextUtils;

import app.api.ApiRequest;
import app.api.JsonCallback;
import app.api.ResultCallback;

import app.remoteconfig.RemoteConfig;

import app.settings.SdkSettings;

import log.Logger;

import dns.DnsResult;

import org.json.JSONException;
import org.json.JSONObject;

public class DnsApi {
    public static void resolveHostViaGoogleDns(final String host, final ResultCallback callback) {
        ApiRequest.Builder builder = new ApiRequest.Builder("https://dns.google/resolve")
                .addParam("name", host)
                .addParam("type", "A");

        // The client subnet hint is added only when the init config exists and holds a non-empty
        // IP address; otherwise the query carries just name and type.
        RemoteConfig config = SdkSettings.getInstance().getInitConfig();
        if (config != null && !TextUtils.isEmpty(config.getIpAddress()))
            builder.addParam("edns_client_subnet", config.getIpAddress());

        ApiRequest request = builder.build();
        request.postForJson(new JsonCallback() {
            @Override
            public void onSuccess(JSONObject data) throws JSONException {
                DnsResult result = new DnsResult(host, data);
                callback.onSuccess(result);
            }

            @Override
            public void onFailed(int code, String message) {
                Logger.log("SFSDK", "Host " + host + " request Google DNS failed. code:" + code + ", message:" + message);
                callback.onFailed(code, message);
            }
        });
    }
}
