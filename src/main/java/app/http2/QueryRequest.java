/*
 * Sends a GET request whose body content is appended to the URL as a query string.
 */
package app.http2;

import android.text.TextUtils;

import java.util.Map;

public class QueryRequest extends BaseHttpRequest {

	public QueryRequest(String url, Map params) {
		super(url, params);
	}

	@Override
	protected String getMethod() {
		return "GET";
	}

	@Override
	protected String getRequestUrl() {
		String res = url;
		String query = body == null ? null : body.getContent();
		if (!TextUtils.isEmpty(query)) {
			// For example, "/a?b=1" plus "c=2" gives "/a?b=1&c=2", "/a?b=1&" is not given a second
			// "&", and "/a" gives "/a?c=2".
			if (res.contains("?")) {
				if (!res.endsWith("&")) {
					res += '&';
				}
			} else {
				res += '?';
			}
			res += query;
		}
		return res;
	}
}
