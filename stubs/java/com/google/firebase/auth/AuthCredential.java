// Stand-in for com.google.firebase.auth.AuthCredential (Firebase Auth, not served here): the sign-in
// material one provider hands over, checked by the in-memory account store of FirebaseAuth.
package com.google.firebase.auth;

public abstract class AuthCredential {
    final String provider;

    AuthCredential(String provider) {
        this.provider = provider;
    }

    /** A credential for email and password. */
    static final class Password extends AuthCredential {
        final String email;
        final String password;

        Password(String email, String password) {
            super(EmailAuthProvider.PROVIDER_ID);
            this.email = email;
            this.password = password;
        }
    }

    /** A credential from an identity provider (Google, Facebook): a token naming the user there. */
    static final class Federated extends AuthCredential {
        final String idToken;
        final String accessToken;

        Federated(String provider, String idToken, String accessToken) {
            super(provider);
            this.idToken = idToken;
            this.accessToken = accessToken;
        }
    }
}
