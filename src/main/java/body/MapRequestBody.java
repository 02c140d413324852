/*
 * The body text is encoded once, in the constructor, and kept. getContent returns that text, and
 * writeTo sends its UTF-8 bytes. Entries appear in the map's own iteration order, so the order
 * depends on the kind of map passed in.
 */
package body;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Form body "k1=v1&k2=v2", URL-encoded in UTF-8; the same text serves as a GET query. A null map
 * gives an empty body.
 */
public class MapRequestBody implements RequestBody {

    private final String content;

    public MapRequestBody(Map params) {
        // Encoding here means later changes to the passed map do not reach the body.
        this.content = encode(params);
    }

    private static String encode(Map params) {
        StringBuilder sb = new StringBuilder();
        if (params == null) {
            return "";
        }
        try {
            for (Object o : params.entrySet()) {
                Map.Entry entry = (Map.Entry) o;
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // Keys and values both go through URLEncoder: {"a b": "x&y"} gives "a+b=x%26y".
                sb.append(URLEncoder.encode(String.valueOf(entry.getKey()), "UTF-8")).append('=');
                // A null value still writes its key, as "key=". SignUtil, by contrast, drops such
                // entries.
                if (entry.getValue() != null) {
                    sb.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this wrap only satisfies the checked
            // exception.
            throw new IllegalStateException(e);
        }
        return sb.toString();
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        try {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            out.flush();
        } finally {
            // The stream is closed even when the write fails. Callers cannot write to it after
            // writeTo returns.
            out.close();
        }
    }
}
