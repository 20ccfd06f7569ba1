// Stand-in for a Firebase Auth credential: holds the Google id token to sign in with. Not part of the game.
package com.google.firebase.auth;

public class AuthCredential {

    final String idToken;

    AuthCredential(String idToken) {
        this.idToken = idToken;
    }
}
