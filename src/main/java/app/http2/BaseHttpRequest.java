/*
 * Runs one HTTP request through HttpURLConnection with SDK identity headers, and reports analytics
 * events for each attempt and for the final outcome. execute opens and sends the request, reads
 * the response, and always ends in onResponse from its finally block. onResponse either passes the
 * result to the callback or, in mode 0, calls execute again. failedCount, records, pingId and
 * unknownHostFailed stay on the instance across these nested attempts, so a later attempt or
 * report sees what earlier ones stored. A DNS failure on one attempt makes the next attempt
 * resolve the host through HostResolver.
 */
package app.http2;

import android.net.TrafficStats;
import android.os.SystemClock;
import android.text.TextUtils;

import app.device.DateFormatter;
import app.device.DeviceInfo;
import app.device.LocaleUtils;
import app.device.Md5Utils;
import app.device.PingUtils;
import app.thread.ThreadUtils;
import app.NetworkMonitor;
import app.account.AppInfo;
import app.sdk.SdkInitializer;
import app.settings.SdkSettings;
import analytics2.AnalyticsManager;
import sdk.domain.SdkDomainManager;
import dns.HostResolver;
import log.Logger;
import stream.StreamUtils;
import body.RequestBody;
import body.MapRequestBody;
import ssl.SafeHostnameVerifier;
import ssl.TlsSocketFactory;
import http.HttpCallback;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONObject;

public abstract class BaseHttpRequest {
    /**
     * 最大重试次数
     */
    private int maxRetries = 2;

    /**
     * 0: retries on failure, 1: "/test/uid" requests, 2: domain requests (no debug log),
     * 3: no failure report
     */
    private int mode = 0;

    /**
     * Failed attempts on this instance; it is never reset, so a success after failures still
     * reports how many came before.
     */
    private int failedCount = 0;
    private long startTime = 0;
    private long duration = 0;
    /**
     * One map per failed attempt from addRecord, sent whole by both reportFailure and reportDns.
     */
    private final List records;

    private final String lineSeparator;
    private final String acceptLanguage;
    /**
     * Uses US symbols so the decimal separator is always '.', whatever the device locale; an
     * offset of 5.5 formats as "5.5" and 8.0 as "8".
     */
    private final DecimalFormat zoneOffsetFormat;
    private String pingId = null;
    private String httpDns = null;
    private String serverDate = null;
    /**
     * Set by an UnknownHostException; it makes the next attempt try HostResolver and report
     * sdk_http_dns.
     */
    private boolean unknownHostFailed;

    protected final String url;
    protected final RequestBody body;

    /**
     * Wraps the parameter map in a MapRequestBody, which supplies its own content type and bytes.
     */
    public BaseHttpRequest(String url, Map params) {
        this(url, new MapRequestBody(params));
    }


    public BaseHttpRequest(String url, RequestBody body) {
        this.url = url;
        this.body = body;
        this.records = new ArrayList();
        this.lineSeparator = System.getProperty("line.separator");
        this.acceptLanguage = LocaleUtils.getLocaleTag(SdkInitializer.getApplication());
        this.zoneOffsetFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));
        // Mode 1 gets no retries and starts no route requests, but failure reports are still sent.
        if (!TextUtils.isEmpty(url) && url.contains("/test/uid")) {
            mode = 1;
        }
    }


    /**
     * Get the request method
     * 请求方法
     */
    protected abstract String getMethod();

    /**
     * Get the request URL
     *
     * @return the request URL
     */
    protected abstract String getRequestUrl();

    public void setMode(int mode) {
        this.mode = mode;
    }


    /**
     * Only a null body falls back to form encoding; otherwise the body decides the header.
     */
    private String getContentType() {
        return this.body == null ? "application/x-www-form-urlencoded" : this.body.getContentType();
    }

    /**
     * Stores the code, result and timing of one failed attempt, so the final failure report can
     * show every attempt.
     */
    private void addRecord(int code, String result) {
        Map record = new HashMap();
        record.put("http_code", code);
        record.put("http_result", result);
        record.put("http_duration", duration + "ms");
        record.put("failed_time", DateFormatter.now());
        record.put("device_time", DateFormatter.formatDeviceTime(TimeZone.getDefault()));
        record.put("server_time", DateFormatter.formatServerTime(this.serverDate));
        record.put("network_type", NetworkMonitor.getInstance().getNetworkType());
        records.add(record);
    }

    private void onResponse(int code, String result, HttpCallback callback) {
        // Only 200 counts as success; any other 2xx or 3xx code takes the failure path.
        boolean success = (code == HttpURLConnection.HTTP_OK);
        reportEnd(success, code, result);
        if (success) {
            if (callback != null) {
                callback.onResponse(result, this.duration);
            }
            // A success after earlier failures still sends a failure event, with success set to
            // true and the collected records.
            if (this.failedCount > 0) {
                reportFailure(true);
            }
        } else {
            this.failedCount++;
            refreshPingId();
            addRecord(code, result);
            // failedCount is raised first, so with maxRetries at 2 the first failure (count 1)
            // retries and the second (count 2) ends; a mode 0 request gets two attempts. The retry
            // runs nested inside this call.
            if (mode == 0 && this.failedCount < maxRetries) {
                execute(callback);
            } else {
                if (callback != null) {
                    callback.onFailure();
                }
                if (mode != 3) {
                    reportFailure(false);
                }
                // Route requests start only when the device is online, so a plain lack of network
                // does not trigger them.
                if (mode == 0 && NetworkMonitor.getInstance().isConnected()) {
                    SdkDomainManager.startRouteRequests();
                }
            }
        }
    }

    private void checkUnknownHost(Exception e) {
        if (e instanceof UnknownHostException) {
            this.unknownHostFailed = true;
        }
    }

    private void reportDns(String event) {
        Map prop = new HashMap();
        prop.put("http_url", url);
        prop.put("http_result", this.records);
        prop.put("ping_id", this.pingId);
        prop.put("http_dns", this.httpDns);
        prop.put("device_time", DateFormatter.formatDeviceTime(TimeZone.getDefault()));
        prop.put("server_time", DateFormatter.formatServerTime(this.serverDate));
        AnalyticsManager.getInstance().trackEvent(event, prop, null);
    }

    private void reportFailure(boolean success) {
        Map prop = new HashMap();
        prop.put("success", success);
        prop.put("http_url", url);
        prop.put("http_result", this.records);
        prop.put("failed_count", this.failedCount);
        prop.put("ping_id", this.pingId);
        // Mode 2 reports under a separate event name; the property set is the same.
        String event = mode == 2 ? "sdk_domain_failed" : "sdk_http_failure";
        AnalyticsManager.getInstance().trackEvent(event, prop, null);
    }


    private void reportEnd(boolean success, int code, String msg) {
        Map prop = new HashMap();
        prop.put("success", success);
        prop.put("http_url", url);
        prop.put("http_code", code);
        prop.put("http_result", msg);
        prop.put("http_duration", this.duration + "ms");
        prop.put("device_time", DateFormatter.formatDeviceTime(TimeZone.getDefault()));
        prop.put("server_time", DateFormatter.formatServerTime(this.serverDate));
        prop.put("network_type", NetworkMonitor.getInstance().getNetworkType());
        AnalyticsManager.getInstance().trackEvent("sdk_http_end", prop, null);
    }

    /**
     * At most one ping id per instance. It is created only if more than 120000 ms have passed
     * since the timestamp stored in SdkSettings, and that timestamp is shared by all requests. The
     * ping runs on a worker thread and is tagged with the same id that failure reports carry.
     */
    private void refreshPingId() {
        long lastTime = SdkSettings.getInstance().getTimestamp();
        if (SystemClock.elapsedRealtime() - lastTime > 120000L && this.pingId == null) {
            SdkSettings.getInstance().setTimestamp(SystemClock.elapsedRealtime());
            this.pingId = Md5Utils.md5(UUID.randomUUID().toString());
            ThreadUtils.executeOnWorker(new Runnable() {
                @Override
                public void run() {
                    PingUtils.pingGoogle(BaseHttpRequest.this.pingId);
                }
            });
        }
    }

    private void reportStart() {
        Map prop = new HashMap();
        prop.put("http_url", url);
        prop.put("device_time", DateFormatter.formatDeviceTime(TimeZone.getDefault()));
        prop.put("server_time", DateFormatter.formatServerTime(this.serverDate));
        prop.put("network_type", NetworkMonitor.getInstance().getNetworkType());
        AnalyticsManager.getInstance().trackEvent("sdk_http_start", prop, null);
    }

    /**
     * Sends the DNS event once and clears the flag, so a later attempt does not report it again
     * unless a new UnknownHostException sets it.
     */
    private void reportPendingDns() {
        if (this.unknownHostFailed) {
            this.reportDns("sdk_http_dns");
            this.unknownHostFailed = false;
        }
    }

    /**
     * Runs one attempt. Every path, including exceptions, ends in onResponse, which may call this
     * method again.
     */
    public void execute(HttpCallback callback) {
        String method = this.getMethod();
        String url = this.getRequestUrl();
        int code = 0;
        String result = null;
        StringBuilder log = new StringBuilder();
        boolean isPost = "POST".equalsIgnoreCase(method);
        boolean logD = Logger.debugEnabled && mode != 2;
        HttpURLConnection connection = null;
        try {
            // Cleared on each attempt so that reports from a failed attempt never carry the Date
            // header of an earlier response.
            this.serverDate = null;
            this.duration = 0L;
            this.startTime = SystemClock.elapsedRealtime();
            this.reportStart();
            // Tags socket traffic from this thread with the thread id, for per-thread accounting
            // in TrafficStats.
            TrafficStats.setThreadStatsTag(Long.valueOf(Thread.currentThread().getId()).intValue());
            URL host = new URL(url);
            String hostName = host.getHost();
            httpDns = null;
            // The resolver is consulted only after an earlier attempt failed with an unknown host;
            // in all other cases the URL is used as given.
            if (unknownHostFailed) {
                httpDns = HostResolver.getInstance().resolve(hostName);
            }

            if (httpDns != null && !httpDns.isEmpty()) {
                // Puts the resolved address in place of the host name in the URL, while the Host
                // header below keeps the original name.
                url = url.replaceFirst(hostName, httpDns);
                connection = (HttpURLConnection) new URL(url).openConnection();
            } else {
                connection = (HttpURLConnection) host.openConnection();
            }

            if (connection instanceof HttpsURLConnection) {
                ((HttpsURLConnection) connection).setHostnameVerifier(new SafeHostnameVerifier((HttpsURLConnection) connection));
                ((HttpsURLConnection) connection).setSSLSocketFactory(new TlsSocketFactory((HttpsURLConnection) connection));
            }
            // Called after httpDns is set, so the DNS event records the address used on this
            // attempt.
            reportPendingDns();
            connection.setDoInput(true);
            // Only POST opens the output stream; other methods send no body.
            connection.setDoOutput(isPost);
            connection.setUseCaches(false);
            connection.setRequestMethod(method);
            connection.setReadTimeout(3000);
            connection.setConnectTimeout(3000);
            // Keeps the original host name even when the URL now points at a resolved address.
            connection.setRequestProperty("Host", hostName);
            connection.setRequestProperty("appId", SdkSettings.getInstance().getAppId());
            connection.setRequestProperty("appVersion", AppInfo.getAppVersion());
            connection.setRequestProperty("sdkVersion", AppInfo.getSdkVersion());
            connection.setRequestProperty("deviceID", DeviceInfo.getDeviceId());
            connection.setRequestProperty("deviceTime", String.valueOf(System.currentTimeMillis()));
            // For example, a zone offset of -3.5 is sent as "-3.5".
            connection.setRequestProperty("zoneOffset", zoneOffsetFormat.format(DateFormatter.getZoneOffset()));
            connection.setRequestProperty("Content-Type", getContentType());
            connection.setRequestProperty("Accept-Language", acceptLanguage);
            String platformId = SdkSettings.getInstance().getPlatformId();
            if (!TextUtils.isEmpty(platformId)) {
                connection.setRequestProperty("platformId", platformId);
            }
            log.append("--> ");
            log.append(method.toUpperCase());
            log.append(" ");
            log.append(url);
            if (isPost && this.body != null) {
                if (logD) {
                    // The body is converted to a map and logged as JSON only when debug logging is
                    // on; writeTo below sends it either way.
                    Map params = StreamUtils.toMap(this.body.getContent());
                    log.append(this.lineSeparator);
                    log.append(new JSONObject(params));
                }
                this.body.writeTo(connection.getOutputStream());
            }

            log.append(this.lineSeparator);
            log.append("--> ").append(method.toUpperCase());
            if (logD) {
                Logger.debug("SFSDK", log.toString());
            }

            // The request log has already been written, so the buffer is cleared and reused for
            // the response log.
            log.delete(0, log.length());
            connection.connect();
            // Saved so that reportEnd and addRecord can report the server time after this attempt.
            this.serverDate = connection.getHeaderField("Date");
            code = connection.getResponseCode();
            // HttpURLConnection throws on getInputStream for 4xx/5xx; those bodies come from the error stream below.
            result = code < 400 ? StreamUtils.readString(connection.getInputStream()) : "";
            log.append("<-- ").append(method.toUpperCase()).append(" ").append(code).append(" ").append(url);
            String body;
            if (logD) {
                log.append(this.lineSeparator);
                log.append("Date").append(": ").append(connection.getHeaderField("Date")).append(this.lineSeparator);
                log.append("Content-Type").append(": ").append(connection.getHeaderField("Content-Type")).append(this.lineSeparator);
            }
            // For non-200 codes a non-empty error-stream body replaces the result; otherwise the
            // result stays as read (an empty string for codes of 400 or more).
            if (code == HttpURLConnection.HTTP_OK) {
                log.append(this.lineSeparator).append(result);
            } else {
                body = StreamUtils.readString(connection.getErrorStream());
                if (!TextUtils.isEmpty(body)) {
                    result = body;
                }
                log.append(this.lineSeparator).append(result);
            }
        } catch (Exception e) {
            Logger.error("SFSDK", "The http request execution failed with exception:" + url, e);
            // -1 means the request failed while the device was online; -3 means it was offline.
            code = NetworkMonitor.getInstance().isConnected() ? -1 : -3;
            result = e.toString();
            log.append("<-- HTTP FAILED: ").append(url).append(this.lineSeparator).append(result);
            this.checkUnknownHost(e);
        } finally {
            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Measured in the finally block, so failed attempts also report how long they took.
            this.duration = SystemClock.elapsedRealtime() - this.startTime;
            log.append(this.lineSeparator).append("<-- END ").append(method.toUpperCase()).append(" (").append(this.duration).append("ms)");
            if (logD) {
                Logger.debug("SFSDK", log.toString());
            }
            // Runs after the connection has been released, so a retry opens a new connection.
            onResponse(code, result, callback);
        }

    }
}
