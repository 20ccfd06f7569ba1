// Stand-in for Firebase Auth: signs in with the Google id tokens made by the Google Sign-In
// stand-in (com.google.android.gms.auth.api.signin.GoogleSignInAccount). Not part of the game.
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String email = emailOf(credential.idToken);
        if (email == null) {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed"));
        }
        final FirebaseUser user = new FirebaseUser(email);
        currentUser = user;
        return Tasks.forResult(() -> user);
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** The account named by a token of the Google Sign-In stand-in ("client id\nemail"), or null. */
    private static String emailOf(String idToken) {
        if (idToken == null || !idToken.startsWith(GoogleSignInAccount.ID_TOKEN_PREFIX)) {
            return null;
        }
        try {
            byte[] claims = Base64.getUrlDecoder().decode(idToken.substring(GoogleSignInAccount.ID_TOKEN_PREFIX.length()));
            String[] parts = new String(claims, StandardCharsets.UTF_8).split("\n", 2);
            return parts.length == 2 && !parts[1].isEmpty() ? parts[1] : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
