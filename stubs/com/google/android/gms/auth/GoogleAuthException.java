// Stand-in for play-services-auth-base's GoogleAuthException (kept off the class path with
// play-services-auth): a token request was refused.
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
    public GoogleAuthException(String message) {
        super(message);
    }
}
