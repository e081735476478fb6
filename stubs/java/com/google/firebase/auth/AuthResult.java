// Stand-in for com.google.firebase.auth.AuthResult (Firebase Auth, not served here): the result type
// of the sign-in Tasks of FirebaseAuth.
package com.google.firebase.auth;

public interface AuthResult {
}
