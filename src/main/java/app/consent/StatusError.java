/*
 * Immutable code-and-message pair implementing CmpErrorInfo, handed to consent callbacks to
 * describe why a consent flow ended.
 */
package app.consent;

import ads.api.CmpErrorInfo;

public class StatusError implements CmpErrorInfo {
    private final int code;
    private final String message;

    public StatusError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public int getCode() {
        return code;
    }

    @Override
    public String getMessage() {
        return message;
    }
}
