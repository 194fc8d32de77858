// Stand-in for play-services-auth's GoogleSignInApi (play-services-auth is kept off the class path).
// Reads the result the sign-in screen returns: the account under "googleSignInAccount", or else the
// Status under "googleSignInStatus".
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.Status;

public final class GoogleSignInApi {
    public static final String EXTRA_SIGN_IN_ACCOUNT = "googleSignInAccount";
    public static final String EXTRA_SIGN_IN_STATUS = "googleSignInStatus";

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        GoogleSignInAccount account = data.getParcelableExtra(EXTRA_SIGN_IN_ACCOUNT);
        Status status = data.getParcelableExtra(EXTRA_SIGN_IN_STATUS);
        if (account != null) {
            status = Status.RESULT_SUCCESS;
        } else if (status == null) {
            status = Status.RESULT_INTERNAL_ERROR;
        }
        return new GoogleSignInResult(account, status);
    }
}
