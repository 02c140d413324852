// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth, not served as a jar). There is no
// Google service here: the sign-in screen answers with a local account that the caller sets
// (setLocalAccount), or with the status code it sets (setLocalStatusCode, e.g. 12501 cancelled).
// A screen closed with no result data counts as cancelled (12501).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class GoogleSignIn {
    private static final int SIGN_IN_CANCELLED = 12501;

    private static GoogleSignInAccount localAccount =
            new GoogleSignInAccount("local-google-user", "Local Google User", "local@localhost", "local-id-token", null);
    private static int localStatusCode = 0;

    public static void setLocalAccount(GoogleSignInAccount account) {
        localAccount = account;
    }

    /**
     * 0 lets the sign-in succeed; any other code fails it with an ApiException of that code.
     */
    public static void setLocalStatusCode(int statusCode) {
        localStatusCode = statusCode;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        int statusCode = data == null ? SIGN_IN_CANCELLED : localStatusCode;
        if (statusCode == 0 && localAccount != null) {
            source.setResult(localAccount);
        } else {
            source.setException(new ApiException(new Status(statusCode == 0 ? SIGN_IN_CANCELLED : statusCode, null)));
        }
        return source.getTask();
    }
}
