// Stand-in for a signed-in Google account (play-services-auth): the account picked in the platform
// chooser. The id token is an opaque string of this stand-in that names the account, which the
// Firebase Auth stand-in reads back. Not part of the game.
package com.google.android.gms.auth.api.signin;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Locale;
import java.util.UUID;

public class GoogleSignInAccount {

    /** Prefix of the id tokens made here; see com.google.firebase.auth.GoogleAuthProvider. */
    public static final String ID_TOKEN_PREFIX = "stand-in-google-id-token:";

    private final String email;
    private final GoogleSignInOptions options;

    GoogleSignInAccount(String email, GoogleSignInOptions options) {
        this.email = email;
        this.options = options;
    }

    /** A numeric id that stays the same for the account. */
    public String getId() {
        byte[] key = ("google:" + email.toLowerCase(Locale.ROOT)).getBytes(StandardCharsets.UTF_8);
        return Long.toString(UUID.nameUUIDFromBytes(key).getMostSignificantBits() & Long.MAX_VALUE);
    }

    public String getEmail() {
        return options.requestEmail ? email : null;
    }

    public String getIdToken() {
        if (options.serverClientId == null) {
            return null;
        }
        String claims = options.serverClientId + "\n" + email;
        return ID_TOKEN_PREFIX + Base64.getUrlEncoder().encodeToString(claims.getBytes(StandardCharsets.UTF_8));
    }
}
