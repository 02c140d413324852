/*
 * Sends analytics data as an HTTP POST and returns the reply body as a string. Both request and
 * requestWithHeaders enter requestWithRetry with a retry count of zero and host resolution off.
 * That method builds the connection, adds app and device headers, writes the parameters through
 * MapRequestBody, and reads the reply. Any reply other than 200 is reported as an analytics event
 * and thrown as ServiceUnavailableException. One retry is allowed: an unresolvable host is retried
 * through HostResolver and a timeout is retried by host name, while other failures are reported
 * with a connectivity code and rethrown.
 */
package com.sf.sdk.analytics.http;

import android.os.SystemClock;
import android.text.TextUtils;

import app.account.AppInfo;

import app.device.DateFormatter;
import app.device.DeviceInfo;
import app.device.LocaleUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import analytics2.AnalyticsManager;

import app.NetworkMonitor;

import app.settings.SdkSettings;

import app.sdk.SdkInitializer;

import stream.StreamUtils;

import log.Logger;

import dns.HostResolver;

import service.ServiceRequest;

import body.MapRequestBody;
import body.RequestBody;

import ssl.SafeHostnameVerifier;
import ssl.TlsSocketFactory;

/**
 * 内部使用接口，您没必要使用
 */
public class HttpRemoteService implements RemoteService {
  /**
   * Computed once when the service is built, so a later locale change does not reach the
   * Accept-Language header of this instance.
   */
  private final String acceptLanguage = LocaleUtils.getLocaleTag(SdkInitializer.getApplication());
  private final String lineSeparator = System.getProperty("line.separator");
  /**
   * US symbols keep the decimal point a dot whatever the device locale; the pattern prints at most
   * two decimals and drops trailing zeros, so 5.5 gives "5.5", 8.0 gives "8" and 5.75 gives
   * "5.75".
   */
  private final DecimalFormat zoneFormat = new DecimalFormat("#.##", DecimalFormatSymbols.getInstance(Locale.US));

  private String getRequestUrl(ServiceRequest request) {
    return request.useAlternateUrl() ? request.getAlternateUrl() : request.getUrl();
  }

  /**
   * Returns the body of a 200 reply; retryCount counts retries already made, and only a call where
   * it is 0 may retry.
   */
  private String requestWithRetry(ServiceRequest request, Map requestParams, Map headers, boolean useHostResolver, int retryCount) throws ServiceUnavailableException, IOException, JSONException {
    String url = getRequestUrl(request);
    HttpURLConnection connection = null;
    String response = null;
    boolean debug = Logger.debugEnabled;
    StringBuilder message = new StringBuilder();
    try {
      long begin = SystemClock.elapsedRealtime();
      URL reqURL = new URL(url);
      String host = reqURL.getHost();
      RequestBody requestBody = new MapRequestBody(requestParams);

      String ip = null;
      if (useHostResolver) {
        ip = HostResolver.getInstance().resolve(host);
      }
      // Only the first occurrence of the host name in the URL is replaced by the resolved address,
      // and the Host header set below still carries the original name.
      if (ip != null && !ip.isEmpty()) {
        url = url.replaceFirst(host, ip);
        connection = (HttpURLConnection) new URL(url).openConnection();
      } else {
        connection = (HttpURLConnection) reqURL.openConnection();
      }

      // For HTTPS, the hostname verifier and socket factory are replaced with ones built around
      // this connection.
      if (connection instanceof HttpsURLConnection) {
        HttpsURLConnection httpsURLConnection = (HttpsURLConnection) connection;
        httpsURLConnection.setHostnameVerifier(new SafeHostnameVerifier(httpsURLConnection));
        httpsURLConnection.setSSLSocketFactory(new TlsSocketFactory(httpsURLConnection));
      }
      connection.setDoInput(true);
      connection.setDoOutput(true);
      connection.setUseCaches(false);
      connection.setRequestMethod("POST");
      // Both limits are 3000 ms; a timeout surfaces as SocketTimeoutException, which leads to the
      // single retry by host name.
      connection.setReadTimeout(3000);
      connection.setConnectTimeout(3000);

      connection.setRequestProperty("Host", host);
      connection.setRequestProperty("appId", SdkSettings.getInstance().getAppId());
      connection.setRequestProperty("appVersion", AppInfo.getAppVersion());
      connection.setRequestProperty("sdkVersion", AppInfo.getSdkVersion());
      connection.setRequestProperty("deviceID", DeviceInfo.getDeviceId());
      connection.setRequestProperty("deviceTime", String.valueOf(System.currentTimeMillis()));
      connection.setRequestProperty("zoneOffset", zoneFormat.format(DateFormatter.getZoneOffset()));
      connection.setRequestProperty("Content-Type", requestBody.getContentType());
      connection.setRequestProperty("Accept-Language", acceptLanguage);

      String platform = SdkSettings.getInstance().getPlatformId();
      if (!TextUtils.isEmpty(platform)) {
        connection.setRequestProperty("platformId", platform);
      }

      // Caller headers are set last, so one that shares a name with a header above replaces it.
      if (headers != null && !headers.isEmpty()) {
        for (Map.Entry entry : (Set<Map.Entry>) headers.entrySet()) {
          connection.setRequestProperty((String) entry.getKey(), (String) entry.getValue());
        }
      }

      // output
      message.append("--> ").append("POST").append(" ").append(url);
      // The parameters are rendered as JSON only for the debug log; the body itself is written by
      // MapRequestBody.
      if (debug && requestParams != null && !requestParams.isEmpty()) {
        message.append(lineSeparator).append(new JSONObject(requestParams));
      }

      // Getting the output stream opens the connection, so the connect() call below is ignored as
      // already connected.
      requestBody.writeTo(connection.getOutputStream());
      message.append(lineSeparator).append("--> ").append("POST");
      if (debug) {
        Logger.debug("SFSDK", "Analytics ==> " + message.toString());
      }
      // Clears the request log so the response log starts empty; if an exception hits before this,
      // the failure text is appended to the request text.
      message.delete(0, message.length());

      connection.connect();
      int responseCode = connection.getResponseCode();
      // The input stream is read only for codes below 400, since for 400 and above it throws; a
      // 204 is read here yet still fails, because only 200 counts as success.
      response = responseCode < HttpURLConnection.HTTP_BAD_REQUEST ? StreamUtils.readString(connection.getInputStream()) : "";
      message.append("<-- ").append("POST").append(" ").append(responseCode).append(" ").append(url);
      boolean isSuccess = responseCode == HttpURLConnection.HTTP_OK;
      if (isSuccess) {
        // A 200 body must parse as a JSON object; otherwise the JSONException goes to the catch
        // below and is reported as a network failure.
        message.append(lineSeparator).append(new JSONObject(response));
      } else {
        // For a non-200 reply, a non-empty error stream body replaces response, so a 500 with a
        // body reports and logs that body.
        String content = StreamUtils.readString(connection.getErrorStream());
        if (!TextUtils.isEmpty(content)) {
          response = content;
        }
        message.append(lineSeparator).append(response);
      }
      // elapsedRealtime is not affected by wall-clock changes, so the logged duration stays
      // correct if the device time is set mid-request.
      long elapsedMillis = SystemClock.elapsedRealtime() - begin;
      message.append(lineSeparator).append("<-- ").append("END ").append("POST").append(" (").append(elapsedMillis).append("ms)");
      if (debug) {
        Logger.debug("SFSDK", "Analytics ==> " + message.toString());
      }
      if (!isSuccess) {
        reportFailure(url, responseCode, response);
        throw new ServiceUnavailableException("Service unavailable with response code: " + responseCode);
      }
    } catch (Exception e) {
      Logger.error("SFSDK", "The http request execution failed with exception:" + url, e);
      message.append("<-- HTTP FAILED: ").append(url).append(lineSeparator).append(response);
      // 域名无法解析时改用解析出的IP重试，超时则按域名重试
      if (retryCount < 1) {
        if (e instanceof UnknownHostException) {
          // The retry runs before this call's finally block, so the first connection is
          // disconnected only after the retry returns or throws.
          return requestWithRetry(request, requestParams, headers, true, retryCount + 1);
        }
        if (e instanceof SocketTimeoutException) {
          return requestWithRetry(request, requestParams, headers, false, retryCount + 1);
        }
      }
      // A non-200 reply was already reported with its status code.
      if (!(e instanceof ServiceUnavailableException)) {
        // Sends -1 when NetworkMonitor reports a connection and -3 when it does not, with the
        // exception text as the message.
        reportFailure(url, NetworkMonitor.getInstance().isConnected() ? -1 : -3, e.toString());
      }
      throw e;
    } finally {
      if (connection != null) {
        try {
          connection.disconnect();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return response;
  }

  /**
   * Reports one failed request as an analytics event carrying the URL, the status or connectivity
   * code, and the message.
   */
  private void reportFailure(String url, int code, String message) {
    Map params = new HashMap();
    params.put("http_url", url);
    params.put("http_code", code);
    params.put("http_message", message);
    AnalyticsManager.getInstance().trackEvent("sdk_report_data_failed", params, null);
  }


  /**
   * Sends with no extra headers.
   */
  @Override
  public String request(ServiceRequest request, Map requestParams) throws ServiceUnavailableException, IOException, JSONException {
    return requestWithHeaders(request, requestParams, null);
  }


  /**
   * Starts on the first attempt with host resolution off; HostResolver is used only on the retry
   * after an unknown host.
   */
  public String requestWithHeaders(ServiceRequest request, Map requestParams, Map headers) throws ServiceUnavailableException, IOException, JSONException {
    return requestWithRetry(request, requestParams, headers, false, 0);
  }
}
