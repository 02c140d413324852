package http;

import app.http2.BaseHttpRequest;
import app.http2.PostHttpRequest;
import app.http2.QueryRequest;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the app/http2 requests on a worker thread. Requests fail at once while the client is not
 * enabled (before SdkInitializer.initCore or after release).
 */
public class HttpClient {

    private static final HttpClient instance = new HttpClient();

    private final JsonClient jsonClient = new JsonClient();
    private volatile boolean enabled;
    private ExecutorService executor;

    public static HttpClient getInstance() {
        return instance;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public synchronized void release() {
        enabled = false;
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    /** POST form body; retried and routed to another domain on failure. */
    public void post(String url, Map params, HttpCallback callback) {
        execute(new PostHttpRequest(url, params), 0, callback);
    }

    /** GET with the params as query. */
    public void get(String url, Map params, HttpCallback callback) {
        execute(new QueryRequest(url, params), 0, callback);
    }

    /** GET of a domain config: no retry, no route requests, reported as sdk_domain_failed. */
    public void fetch(String url, Map params, HttpCallback callback) {
        execute(new QueryRequest(url, params), 2, callback);
    }

    public JsonClient getJsonClient() {
        return jsonClient;
    }

    public class JsonClient {
        /**
         * Asks a JSON API that answers GET only (Google's DNS-over-HTTPS), so the params go in the
         * query; no retry and no failure report.
         */
        public void postJson(String url, Map params, HttpCallback callback) {
            execute(new QueryRequest(url, params), 3, callback);
        }
    }

    private void execute(final BaseHttpRequest request, int mode, final HttpCallback callback) {
        // Mode 0 keeps what the request chose itself ("/test/uid" requests take mode 1).
        if (mode != 0) {
            request.setMode(mode);
        }
        submit(new Runnable() {
            @Override
            public void run() {
                request.execute(callback);
            }
        }, callback);
    }

    private synchronized void submit(Runnable task, HttpCallback callback) {
        if (!enabled) {
            if (callback != null) {
                callback.onFailure();
            }
            return;
        }
        if (executor == null) {
            executor = Executors.newCachedThreadPool();
        }
        executor.execute(task);
    }
}
