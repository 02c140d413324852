package app.applovin;

import com.applovin.sdk.AppLovinCmpError;

/**
 * Native AppLovin implementation of CmpErrorInfo.
 * Wraps AppLovinCmpError to provide CMP error details.
 */
public class MaxCmpErrorInfo implements ads.api.CmpErrorInfo {
    private final AppLovinCmpError cmpError;

    public MaxCmpErrorInfo(AppLovinCmpError cmpError) {
        this.cmpError = cmpError;
    }

    @Override
    public int getCode() {
        // Flattens the AppLovinCmpError code enum to its int value via getValue.
        return cmpError.getCode().getValue();
    }

    @Override
    public String getMessage() {
        return cmpError.getMessage();
    }
}
