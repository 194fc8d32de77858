// Stand-in for firebase-auth's FirebaseAuth (firebase-auth is not served; the auth service cannot be
// reached here). One instance per process, signed out at start. signInWithCredential signs in at
// once and returns a completed Task; the same provider token always gives the same uid. signOut
// switches back to signed out. Auth-state listeners hear of the state when added and on each change.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FirebaseAuth {
    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private final List<AuthStateListener> authStateListeners = new CopyOnWriteArrayList<>();

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = new FirebaseUser(uidFor(credential));
        synchronized (this) {
            currentUser = user;
        }
        notifyAuthStateListeners();
        AuthResult result = () -> user;
        return Tasks.forResult(result);
    }

    public void signOut() {
        synchronized (this) {
            currentUser = null;
        }
        notifyAuthStateListeners();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        authStateListeners.add(listener);
        listener.onAuthStateChanged(this);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        authStateListeners.remove(listener);
    }

    private void notifyAuthStateListeners() {
        for (AuthStateListener listener : authStateListeners) {
            listener.onAuthStateChanged(this);
        }
    }

    private static String uidFor(AuthCredential credential) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(
                    (credential.getProvider() + ":" + credential.getAccountToken()).getBytes(StandardCharsets.UTF_8));
            StringBuilder uid = new StringBuilder();
            for (int i = 0; i < 14; i++) {
                uid.append(String.format("%02x", digest[i]));
            }
            return uid.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
