// Stand-in for firebase-auth's GoogleAuthProvider (firebase-auth is not served).
package com.google.firebase.auth;

public final class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    public static AuthCredential getCredential(String idToken, String accessToken) {
        if ((idToken == null || idToken.isEmpty()) && (accessToken == null || accessToken.isEmpty())) {
            throw new IllegalArgumentException("Must specify an idToken or an accessToken.");
        }
        return new AuthCredential() {
            @Override
            public String getProvider() {
                return PROVIDER_ID;
            }

            @Override
            String getAccountToken() {
                // Only this stub exposes the token; a non-empty id token is chosen over the access
                // token.
                return idToken != null && !idToken.isEmpty() ? idToken : accessToken;
            }
        };
    }
}
