/*
 * Two helpers: one drains an InputStream into a UTF-8 String, and the other turns form-encoded
 * text back into a map that keeps the pairs in order.
 */
package stream;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class StreamUtils {

    /**
     * Reads the whole stream as UTF-8 and closes it. A null stream gives null.
     */
    public static String readString(InputStream in) throws IOException {
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 only at end of stream, and n may be smaller than the buffer, so only
            // the first n bytes are copied each time.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            in.close();
        }
    }

    /**
     * Parses form text "k1=v1&k2=v2" back into a map, for logging.
     */
    public static Map toMap(String form) {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        try {
            for (String pair : form.split("&")) {
                int i = pair.indexOf('=');
                String key = i < 0 ? pair : pair.substring(0, i);
                // A pair without '=' keeps its whole text as the key with an empty value, so
                // "a=1&b" gives {a=1, b=""}; a repeated key keeps its last value.
                String value = i < 0 ? "" : pair.substring(i + 1);
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        } catch (Exception e) {
            // A decode error ends parsing, and the pairs read so far are returned.
            e.printStackTrace();
        }
        return map;
    }
}
