/*
 * Declares a callback that receives a status together with an untyped payload.
 */
package callback;

import status.ResultStatus;

public interface ResultCallback {
    void onResult(ResultStatus status, Object payload);
}
