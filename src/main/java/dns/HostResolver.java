package dns;

import app.api.ResultCallback;
import app.api2.DnsApi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import log.Logger;

/**
 * HTTP DNS: resolves a host through DnsApi (Google DNS-over-HTTPS) when the system resolver
 * failed, and keeps each answer for its TTL. Blocking; call it off the main thread.
 */
public class HostResolver {

    private static final HostResolver instance = new HostResolver();

    private final Map<String, DnsResult> cache = new ConcurrentHashMap<>();

    public static HostResolver getInstance() {
        return instance;
    }

    /**
     * Returns an IPv4 address of the host, or null when none could be had within 5 s.
     */
    public String resolve(String host) {
        DnsResult cached = cache.get(host);
        if (cached != null && !cached.isExpired()) {
            return cached.getIp();
        }
        final DnsResult[] result = new DnsResult[1];
        final CountDownLatch latch = new CountDownLatch(1);
        DnsApi.resolveHostViaGoogleDns(host, new ResultCallback<DnsResult>() {
            @Override
            public void onSuccess(DnsResult dnsResult) {
                result[0] = dnsResult;
                latch.countDown();
            }

            @Override
            public void onFailed(int errorCode, String errorMessage) {
                latch.countDown();
            }
        });
        try {
            latch.await(5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        if (result[0] == null || result[0].getIp() == null) {
            Logger.info("SFSDK", "Host " + host + " has no HTTP DNS answer.");
            return null;
        }
        cache.put(host, result[0]);
        return result[0].getIp();
    }
}
