package cmp;

import ads.api.CmpErrorInfo;

/**
 * Hears the end of a consent flow: null when the form was completed, else the reason.
 */
public interface ConsentCallback {

    void onResult(CmpErrorInfo errorInfo);
}
