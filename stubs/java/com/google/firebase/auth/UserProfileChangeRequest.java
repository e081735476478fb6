// Stand-in for com.google.firebase.auth.UserProfileChangeRequest (Firebase Auth, not served here):
// the profile fields FirebaseUser.updateProfile sets; fields left unset stay as they are.
package com.google.firebase.auth;

import android.net.Uri;

/**
 * The Firebase class also has public getDisplayName and getPhotoUri; in this stub the values are
 * read only through package-private fields.
 */
public class UserProfileChangeRequest {
    final String displayName;
    final boolean displayNameSet;
    final Uri photoUri;
    final boolean photoUriSet;

    private UserProfileChangeRequest(Builder b) {
        displayName = b.displayName;
        displayNameSet = b.displayNameSet;
        photoUri = b.photoUri;
        photoUriSet = b.photoUriSet;
    }

    public static class Builder {
        private String displayName;
        private boolean displayNameSet;
        private Uri photoUri;
        private boolean photoUriSet;

        public Builder setDisplayName(String displayName) {
            this.displayName = displayName;
            this.displayNameSet = true;
            return this;
        }

        public Builder setPhotoUri(Uri photoUri) {
            this.photoUri = photoUri;
            this.photoUriSet = true;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(this);
        }
    }
}
