// Stand-in for a Firebase Auth user: the uid is derived from the Google account's email, the
// display name is the account name's part before '@' until updateProfile sets another, and set
// names are kept per uid for the life of the process. Not part of the game.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class FirebaseUser {

    private static final Map<String, String> DISPLAY_NAMES = new HashMap<>();

    private final String uid;
    private final String email;

    FirebaseUser(String email) {
        byte[] key = ("firebase:" + email.toLowerCase(Locale.ROOT)).getBytes(StandardCharsets.UTF_8);
        this.uid = UUID.nameUUIDFromBytes(key).toString().replace("-", "");
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        synchronized (DISPLAY_NAMES) {
            return DISPLAY_NAMES.getOrDefault(uid, email.split("@")[0]);
        }
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        if (request.displayNameSet) {
            synchronized (DISPLAY_NAMES) {
                DISPLAY_NAMES.put(uid, request.displayName);
            }
        }
        return Tasks.forResult(null);
    }
}
