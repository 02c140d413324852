// Stand-in for the Facebook SDK's FacebookCallback (served only as an AAR).
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
