// Stand-in for play-services-auth's GoogleSignInApi (play-services-auth is kept off the class path).
// Reads the result the sign-in screen returns: the account under "googleSignInAccount"; without one the
// sign-in failed.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public final class GoogleSignInApi {
    public static final String EXTRA_SIGN_IN_ACCOUNT = "googleSignInAccount";

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null) {
            return null;
        }
        return new GoogleSignInResult(data.getParcelableExtra(EXTRA_SIGN_IN_ACCOUNT));
    }
}
