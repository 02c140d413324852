package app.device;

import android.text.TextUtils;
import android.util.Pair;

import java.util.Map;
import java.util.TreeMap;

/**
 * Signs request params: the non-empty params sorted by key as "k1=v1&k2=v2", followed by the app
 * key, then MD5 in lowercase hex.
 */
public class SignUtil {

    /**
     * Returns the sign (first) and the string it was made from (second).
     */
    public static Pair<String, String> sign(Map params, String key) {
        StringBuilder sb = new StringBuilder();
        for (Object o : new TreeMap<Object, Object>(params).entrySet()) {
            Map.Entry entry = (Map.Entry) o;
            // Null and empty values are left out of the signed string.
            if (entry.getValue() == null || TextUtils.isEmpty(entry.getValue().toString())) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(entry.getKey()).append('=').append(entry.getValue());
        }
        sb.append(key == null ? "" : key);
        String text = sb.toString();
        return new Pair<>(Md5Utils.md5(text), text);
    }
}
