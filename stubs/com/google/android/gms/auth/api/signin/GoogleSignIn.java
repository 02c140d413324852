// Stand-in for Google Sign-In's GoogleSignIn (play-services-auth, not served as a jar). There is no
// Google service here: the sign-in screen answers with a local account that the caller sets
// (setLocalAccount). A screen closed with no result data counts as cancelled (12501).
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

    public static void setLocalAccount(GoogleSignInAccount account) {
        localAccount = account;
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        TaskCompletionSource<GoogleSignInAccount> source = new TaskCompletionSource<>();
        if (data != null && localAccount != null) {
            source.setResult(localAccount);
        } else {
            source.setException(new ApiException(new Status(SIGN_IN_CANCELLED, null)));
        }
        return source.getTask();
    }
}
