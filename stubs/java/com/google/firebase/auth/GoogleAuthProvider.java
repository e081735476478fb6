// Stand-in for com.google.firebase.auth.GoogleAuthProvider (Firebase Auth, not served here).
package com.google.firebase.auth;

public class GoogleAuthProvider {
    public static final String PROVIDER_ID = "google.com";

    private GoogleAuthProvider() {
    }

    /** The ID token (a JWT) names the Google account; FirebaseAuth reads sub, email, name and picture from it. */
    public static AuthCredential getCredential(String idToken, String accessToken) {
        return new AuthCredential.Federated(PROVIDER_ID, idToken, accessToken);
    }
}
