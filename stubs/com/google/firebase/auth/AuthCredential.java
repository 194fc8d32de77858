// Stand-in for firebase-auth's AuthCredential (firebase-auth is not served).
package com.google.firebase.auth;

public abstract class AuthCredential {
    AuthCredential() {
    }

    public abstract String getProvider();

    /** The provider's token that identifies the account: it decides the Firebase user. */
    abstract String getAccountToken();
}
