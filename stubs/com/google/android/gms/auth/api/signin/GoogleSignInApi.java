// Stand-in for play-services-auth's GoogleSignInApi (play-services-auth is kept off the class path).
// Reads the result the sign-in screen returns: the account under "googleSignInAccount"; without one the
// sign-in failed.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    public static final String EXTRA_SIGN_IN_ACCOUNT = "googleSignInAccount";

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        GoogleSignInAccount account = data.getParcelableExtra(EXTRA_SIGN_IN_ACCOUNT);
        return new GoogleSignInResult(account, account != null ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR);
    }
}
