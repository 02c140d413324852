/*
 * Sends a POST to the URL given at construction, with the parameter map as its body.
 */
package app.http2;

import java.util.Map;

public class PostHttpRequest extends BaseHttpRequest {

    public PostHttpRequest(String url, Map params) {
        super(url, params);
    }


    @Override
    protected String getMethod() {
        return "POST";
    }

    @Override
    protected String getRequestUrl() {
        return this.url;
    }
}
