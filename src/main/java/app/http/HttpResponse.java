/*
 * Immutable reply of one HTTP call: the status code and the body text are set once in the
 * constructor, then only read back.
 */
package app.http;

/**
 * Status code and body of an HttpRequest.
 */
public class HttpResponse {

    private final int code;
    private final String content;

    public HttpResponse(int code, String content) {
        this.code = code;
        this.content = content;
    }

    public int getCode() {
        return code;
    }

    public String getContent() {
        return content;
    }
}
