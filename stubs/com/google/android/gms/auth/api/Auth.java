// Stand-in for play-services-auth's com.google.android.gms.auth.api.Auth (play-services-auth is kept
// off the class path: the sign-in service cannot be reached here).
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;

public final class Auth {
    public static final GoogleSignInApi GoogleSignInApi = new GoogleSignInApi();

    private Auth() {
    }
}
