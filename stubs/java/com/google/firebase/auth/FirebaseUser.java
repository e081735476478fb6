// Stand-in for com.google.firebase.auth.FirebaseUser (Firebase Auth, not served here): a view of one
// account in FirebaseAuth's in-memory account store.
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class FirebaseUser implements UserInfo {
    final FirebaseAuth.Account account;

    FirebaseUser(FirebaseAuth.Account account) {
        this.account = account;
    }

    @Override
    public String getUid() {
        return account.uid;
    }

    /** Always "firebase", as in the real SDK; the sign-in providers are in getProviderData(). */
    @Override
    public String getProviderId() {
        return "firebase";
    }

    public String getDisplayName() {
        synchronized (FirebaseAuth.LOCK) {
            return account.displayName;
        }
    }

    public String getEmail() {
        synchronized (FirebaseAuth.LOCK) {
            return account.email;
        }
    }

    public Uri getPhotoUrl() {
        synchronized (FirebaseAuth.LOCK) {
            return account.photoUrl == null ? null : Uri.parse(account.photoUrl);
        }
    }

    /** The providers this account signs in with, in the order they were linked. */
    public List<? extends UserInfo> getProviderData() {
        synchronized (FirebaseAuth.LOCK) {
            return new ArrayList<>(account.providers);
        }
    }

    public boolean isAnonymous() {
        synchronized (FirebaseAuth.LOCK) {
            return account.providers.isEmpty();
        }
    }

    public Task<Void> updateProfile(UserProfileChangeRequest request) {
        synchronized (FirebaseAuth.LOCK) {
            if (!FirebaseAuth.ACCOUNTS.containsKey(account.uid)) {
                return Tasks.forException(FirebaseAuth.userNotFound());
            }
            if (request.displayNameSet) {
                account.displayName = request.displayName;
            }
            if (request.photoUriSet) {
                account.photoUrl = request.photoUri == null ? null : request.photoUri.toString();
            }
        }
        return Tasks.forResult(null);
    }

    /** Succeeds when the credential identifies this same account. */
    public Task<Void> reauthenticate(AuthCredential credential) {
        try {
            FirebaseAuth.Account found = FirebaseAuth.resolve(credential, false);
            if (found != account) {
                throw new com.google.firebase.FirebaseException(
                        "The supplied credentials do not correspond to the previously signed in user.");
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }
}
