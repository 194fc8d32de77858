// Stand-in for play-services-auth's GoogleSignInClient (play-services-auth is kept off the class
// path: the sign-in service cannot be reached here). The sign-in intent names the sign-in screen's
// action; nothing here answers it, so an account arrives only in result data a test supplies (see
// GoogleSignInApi for the extra). The client that made the last sign-in intent records the account
// of a successful answer in the sign-in Storage, with its options.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.Storage;

public final class GoogleSignInClient {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private final Context context;
    private final GoogleSignInOptions options;

    private static GoogleSignInClient signingIn;

    GoogleSignInClient(Context context, GoogleSignInOptions options) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.options = options;
    }

    public Intent getSignInIntent() {
        Intent intent = new Intent(ACTION_SIGN_IN);
        intent.setPackage(context.getPackageName());
        signingIn = this;
        return intent;
    }

    static void recordSignIn(GoogleSignInAccount account) {
        GoogleSignInClient client = signingIn;
        if (client != null) {
            Storage.getInstance(client.context).saveDefaultGoogleSignInAccount(account, client.options);
        }
    }
}
