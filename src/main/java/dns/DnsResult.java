package dns;

import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The IPv4 addresses of one host from a Google DNS-over-HTTPS JSON reply, valid for the smallest
 * TTL among them.
 */
public class DnsResult {

    private final List<String> ips = new ArrayList<>();
    private final long expireAt;

    public DnsResult(String host, JSONObject json) throws JSONException {
        long ttl = Long.MAX_VALUE;
        // Status 0 is NOERROR; anything else leaves the list empty.
        JSONArray answers = json.getInt("Status") == 0 ? json.optJSONArray("Answer") : null;
        for (int i = 0; answers != null && i < answers.length(); i++) {
            JSONObject answer = answers.getJSONObject(i);
            if (answer.optInt("type") == 1) {
                ips.add(answer.getString("data"));
                ttl = Math.min(ttl, answer.optLong("TTL"));
            }
        }
        this.expireAt = ips.isEmpty() ? 0 : SystemClock.elapsedRealtime() + ttl * 1000L;
    }

    /** The first address, or null when there is none. */
    public String getIp() {
        return ips.isEmpty() ? null : ips.get(0);
    }

    public boolean isExpired() {
        return SystemClock.elapsedRealtime() >= expireAt;
    }
}
