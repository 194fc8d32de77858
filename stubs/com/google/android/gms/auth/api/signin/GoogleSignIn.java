// Stand-in for play-services-auth's GoogleSignIn (play-services-auth is kept off the class path: the
// sign-in service cannot be reached here). The last signed-in account is the one kept in the served
// sign-in Storage: none until a sign-in succeeds. The sign-in screen's answer (result data a test
// supplies) is read by getSignedInAccountFromIntent, which records a successful one for the client
// that asked for it, as the sign-in screen does.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient(context, options);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return Storage.getInstance(context).getSavedDefaultGoogleSignInAccount();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        if (result == null || !result.isSuccess()) {
            return Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
        }
        GoogleSignInClient.recordSignIn(result.getSignInAccount());
        return Tasks.forResult(result.getSignInAccount());
    }
}
