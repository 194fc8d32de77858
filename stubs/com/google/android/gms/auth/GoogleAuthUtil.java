// Stand-in for play-services-auth-base's GoogleAuthUtil (kept off the class path with play-services-auth:
// the token service cannot be reached here). It gives an OAuth token only for the account that signed
// in (GoogleSignIn's last signed-in account), one per account and scope until cleared; for any other
// account name, or with no account signed in, it refuses.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class GoogleAuthUtil {
    private static final Map<String, String> tokens = new HashMap<>();

    private GoogleAuthUtil() {
    }

    public static synchronized String getToken(Context context, String accountName, String scope)
            throws GoogleAuthException {
        GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(context);
        if (account == null || accountName == null || !accountName.equals(account.getEmail())) {
            throw new GoogleAuthException("No signed-in account " + accountName);
        }
        return tokens.computeIfAbsent(accountName + " " + scope, key -> UUID.randomUUID().toString());
    }

    public static synchronized void clearToken(Context context, String token) {
        tokens.values().remove(token);
    }
}
