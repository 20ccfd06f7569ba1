// Stand-in for a Firebase Auth profile change: only the display name. Not part of the game.
package com.google.firebase.auth;

/**
 * Holds only a display name; unlike Firebase's class, this stub offers no photo URI.
 */
public class UserProfileChangeRequest {

    final boolean displayNameSet;
    final String displayName;

    private UserProfileChangeRequest(boolean displayNameSet, String displayName) {
        this.displayNameSet = displayNameSet;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public static class Builder {
        private boolean displayNameSet;
        private String displayName;

        public Builder setDisplayName(String displayName) {
            this.displayNameSet = true;
            this.displayName = displayName;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(displayNameSet, displayName);
        }
    }
}
