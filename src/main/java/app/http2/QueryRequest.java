package app.http2;

import android.text.TextUtils;

import java.util.Map;

public class QueryRequest extends BaseHttpRequest {

	public QueryRequest(String addr, Map data) {
		super(addr, data);
	}

	@Override
	protected String getMethod() {
		return "GET";
	}

	@Override
	protected String getRequestUrl() {
		String res = url;
		// Joins with '?' or '&' as needed; "a?x=1" plus "y=2" gives "a?x=1&y=2". An empty query
		// leaves the url unchanged.
		String s = body == null ? null : body.getContent();
		if (!TextUtils.isEmpty(s)) {
			if (res.contains("?")) {
				if (!res.endsWith("&")) {
					res += '&';
				}
			} else {
				res += '?';
			}
			res += s;
		}
		return res;
	}
}
