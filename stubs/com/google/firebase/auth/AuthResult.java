// Stand-in for the result of a Firebase Auth sign-in. Not part of the game.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
