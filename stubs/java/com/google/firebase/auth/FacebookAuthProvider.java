// Stand-in for com.google.firebase.auth.FacebookAuthProvider (Firebase Auth, not served here).
package com.google.firebase.auth;

public class FacebookAuthProvider {
    public static final String PROVIDER_ID = "facebook.com";

    private FacebookAuthProvider() {
    }

    public static AuthCredential getCredential(String accessToken) {
        if (accessToken == null || accessToken.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
        return new AuthCredential.Federated(PROVIDER_ID, null, accessToken);
    }
}
