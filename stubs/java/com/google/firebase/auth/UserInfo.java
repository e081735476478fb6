// Stand-in for com.google.firebase.auth.UserInfo (Firebase Auth, not served here): one identity of a
// user at a sign-in provider.
package com.google.firebase.auth;

public interface UserInfo {
    String getProviderId();

    String getUid();
}
