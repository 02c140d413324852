/*
 * Performs a blocking HTTPS GET. The parameter map is URL-encoded into the query string, headers
 * from addHeader are set on the connection, and the status code and body text come back as an
 * HttpResponse. execute must run off the main thread, and it releases the stream and connection in
 * a finally block.
 */
package app.http;

import log.Logger;

import threads.NetworkGuard;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

public class HttpRequest {

    private final String url;
    private final Map<String, String> params;
    /**
     * Each header name holds one value, so adding a name again replaces its earlier value.
     */
    private final Map<String, String> headers;

    public HttpRequest(String url, Map<String, String> params) {
        this.url = url;
        this.params = params;
        this.headers = new HashMap<>();
    }

    /**
     * Keys are written as given and values are URL-encoded as UTF-8; a null value becomes empty,
     * e.g. {q:"a b", s:null} gives "q=a+b&s=". Pair order follows the map's iteration order.
     */
    private String buildQuery(Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();

        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        if (!iterator.hasNext()) {
            return "";
        }
        Map.Entry<String, String> entry = iterator.next();
        result.append(entry.getKey())
                .append("=")
                .append(entry.getValue() != null ? URLEncoder.encode(entry.getValue(), "UTF-8") : "");

        while (iterator.hasNext()) {
            entry = iterator.next();
            result.append("&")
                    .append(entry.getKey())
                    .append("=")
                    .append(entry.getValue() != null ? URLEncoder.encode(entry.getValue(), "UTF-8") : "");
        }

        return result.toString();
    }

    private String appendQuery(String url, Map<String, String> params) throws UnsupportedEncodingException {
        String query = buildQuery(params);

        if (query.isEmpty())
            return url;

        if (url.contains("?")) {
            if (!url.endsWith("&"))
                url += "&" + query;
            else
                url += query;
        } else
            url += "?" + query;

        return url;
    }

    private String readStream(InputStream inputStream) throws IOException {
        // Decodes the body as UTF-8 whatever charset the server declares, reading 8192 chars at a
        // time until end of stream.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
        char[] charBuffer = new char[8192];
        int nRead;
        StringBuilder builder = new StringBuilder();
        while ((nRead = reader.read(charBuffer)) != -1) {
            builder.append(charBuffer, 0, nRead);
        }

        return builder.toString();
    }

    public HttpResponse execute() throws IOException {
        NetworkGuard.assertNotOnMainThread();
        HttpsURLConnection conn = null;
        int code;
        String content = null;
        InputStream inputStream = null;
        try {
            String newUrl = appendQuery(this.url, this.params);
            Logger.getInstance().debug("GET Request URL: " + newUrl);

            // The cast requires an https URL, because an http URL yields a plain HttpURLConnection
            // and the cast throws ClassCastException.
            conn = (HttpsURLConnection) new URL(newUrl).openConnection();
            conn.setReadTimeout(10000 /*milliseconds*/);
            conn.setConnectTimeout(10000 /* milliseconds */);
            conn.setRequestMethod("GET");
            for (Map.Entry<String,String> entry : this.headers.entrySet()) {
                conn.addRequestProperty(entry.getKey(), entry.getValue());
            }
            conn.connect();
            code = conn.getResponseCode();
            // For error statuses (400 and above) getInputStream throws IOException, so those
            // responses surface as an exception rather than an HttpResponse.
            inputStream = conn.getInputStream();
            if (inputStream != null) {
                content = readStream(inputStream);
            }
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return new HttpResponse(code, content);
    }

    public HttpRequest addHeader(String name, String value) {
        this.headers.put(name, value);
        return this;
    }
}
