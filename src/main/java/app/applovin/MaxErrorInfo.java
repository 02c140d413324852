package app.applovin;

import com.applovin.mediation.MaxError;

/**
 * Native AppLovin implementation of ErrorInfo.
 * Wraps MaxError to provide error details.
 */
public class MaxErrorInfo implements ads.api.ErrorInfo {
    private final MaxError error;

    public MaxErrorInfo(MaxError error) {
        this.error = error;
    }

    @Override
    public String getMessage() {
        // Only the message is exposed; the MaxError code is not carried through.
        return error.getMessage();
    }
}
