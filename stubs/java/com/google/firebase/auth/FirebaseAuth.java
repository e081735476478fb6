// Stand-in for com.google.firebase.auth.FirebaseAuth (Firebase Auth, not served here). Accounts live
// in memory for the life of the process: email/password accounts are created by
// createUserWithEmailAndPassword, Google/Facebook accounts on their first signInWithCredential.
// Failures carry the messages the real service gives. Auth-state listeners run on the main looper
// when added and after every sign-in and sign-out.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Patterns;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    static final Object LOCK = new Object();
    /** uid → account */
    static final Map<String, Account> ACCOUNTS = new HashMap<>();

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final SecureRandom RANDOM = new SecureRandom();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        synchronized (LOCK) {
            if (currentUser != null && !ACCOUNTS.containsKey(currentUser.account.uid)) {
                currentUser = null;
            }
            return currentUser;
        }
    }

    public void signOut() {
        synchronized (LOCK) {
            currentUser = null;
        }
        notifyListeners();
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        mainHandler.post(() -> {
            if (listeners.contains(listener)) {
                listener.onAuthStateChanged(this);
            }
        });
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    /**
     * A null or empty email or password gives a failed Task here; Firebase Auth throws
     * IllegalArgumentException for those before any Task is made, as it also does in
     * sendPasswordResetEmail.
     */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        try {
            Account account;
            synchronized (LOCK) {
                checkEmail(email);
                if (password == null || password.length() < 6) {
                    // Failures here are plain FirebaseExceptions carrying the service's messages;
                    // Firebase Auth throws subclasses such as FirebaseAuthWeakPasswordException,
                    // FirebaseAuthUserCollisionException and FirebaseAuthInvalidUserException, so
                    // catching those types finds nothing in this stub.
                    throw new FirebaseException("The given password is invalid. [ Password should be at least 6 characters ]");
                }
                if (findByEmail(email) != null) {
                    throw new FirebaseException("The email address is already in use by another account.");
                }
                account = new Account(newUid());
                account.email = email.trim();
                account.password = password;
                account.providers.add(new ProviderEntry(EmailAuthProvider.PROVIDER_ID, account.email.toLowerCase(Locale.ROOT)));
                ACCOUNTS.put(account.uid, account);
            }
            // The returned Task is already complete in this stub, as are those of
            // signInWithCredential and sendPasswordResetEmail; with Firebase Auth they complete
            // only after the service answers.
            return Tasks.forResult(signIn(account));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        return signInWithCredential(EmailAuthProvider.getCredential(email, password));
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        try {
            return Tasks.forResult(signIn(resolve(credential, true)));
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    /** No mail leaves the device: the address only has to belong to an account. */
    public Task<Void> sendPasswordResetEmail(String email) {
        try {
            synchronized (LOCK) {
                checkEmail(email);
                if (findByEmail(email) == null) {
                    throw userNotFound();
                }
            }
            return Tasks.forResult(null);
        } catch (Exception e) {
            return Tasks.forException(e);
        }
    }

    private AuthResult signIn(Account account) {
        FirebaseUser user = new FirebaseUser(account);
        synchronized (LOCK) {
            currentUser = user;
        }
        notifyListeners();
        return new AuthResult() {
        };
    }

    private void notifyListeners() {
        mainHandler.post(() -> {
            for (AuthStateListener l : listeners) {
                l.onAuthStateChanged(this);
            }
        });
    }

    // ---- the account store ----

    static final class Account {
        final String uid;
        String email;
        String password;
        String displayName;
        String photoUrl;
        final List<ProviderEntry> providers = new ArrayList<>();

        Account(String uid) {
            this.uid = uid;
        }

        ProviderEntry provider(String providerId) {
            for (ProviderEntry p : providers) {
                if (p.providerId.equals(providerId)) {
                    return p;
                }
            }
            return null;
        }
    }

    static final class ProviderEntry implements UserInfo {
        final String providerId;
        final String uid;

        ProviderEntry(String providerId, String uid) {
            this.providerId = providerId;
            this.uid = uid;
        }

        @Override
        public String getProviderId() {
            return providerId;
        }

        @Override
        public String getUid() {
            return uid;
        }
    }

    static FirebaseException userNotFound() {
        return new FirebaseException("There is no user record corresponding to this identifier. The user may have been deleted.");
    }

    /**
     * The account a credential signs in to. An email/password credential must match an existing
     * account; a Google or Facebook credential creates the account on first use when create is set.
     */
    static Account resolve(AuthCredential credential, boolean create) throws FirebaseException {
        if (credential instanceof AuthCredential.Password) {
            AuthCredential.Password c = (AuthCredential.Password) credential;
            synchronized (LOCK) {
                checkEmail(c.email);
                Account account = findByEmail(c.email);
                if (account == null) {
                    throw userNotFound();
                }
                if (account.password == null || !account.password.equals(c.password)) {
                    throw new FirebaseException("The password is invalid or the user does not have a password.");
                }
                return account;
            }
        }
        AuthCredential.Federated c = (AuthCredential.Federated) credential;
        Identity id = c.provider.equals(GoogleAuthProvider.PROVIDER_ID) ? googleIdentity(c) : facebookIdentity(c);
        synchronized (LOCK) {
            for (Account a : ACCOUNTS.values()) {
                ProviderEntry p = a.provider(c.provider);
                if (p != null && p.uid.equals(id.uid)) {
                    return a;
                }
            }
            if (!create) {
                throw userNotFound();
            }
            Account account = id.email == null ? null : findByEmail(id.email);
            if (account != null && !c.provider.equals(GoogleAuthProvider.PROVIDER_ID)) {
                throw new FirebaseException("An account already exists with the same email address but different sign-in credentials."
                        + " Sign in using a provider associated with this email address.");
            }
            if (account == null) {
                // a new account takes its profile from the provider
                account = new Account(newUid());
                account.email = id.email;
                account.displayName = id.name;
                account.photoUrl = id.photo;
                ACCOUNTS.put(account.uid, account);
            }
            // Google is authoritative for its addresses: it is linked to the account of that address
            account.providers.add(new ProviderEntry(c.provider, id.uid));
            return account;
        }
    }

    private static final class Identity {
        String uid;
        String email;
        String name;
        String photo;
    }

    /** The Google ID token is a JWT: its payload names the account (sub, email, name, picture). */
    private static Identity googleIdentity(AuthCredential.Federated c) throws FirebaseException {
        String token = c.idToken != null ? c.idToken : c.accessToken;
        if (token == null || token.isEmpty()) {
            throw new FirebaseException("Must specify an idToken or an accessToken.");
        }
        Identity id = new Identity();
        String[] parts = token.split("\\.");
        if (parts.length == 3) {
            try {
                // The claims are read without checking the token's signature, audience or expiry;
                // the Firebase service verifies all of these before it accepts a Google ID token.
                JSONObject claims = new JSONObject(new String(
                        Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP), StandardCharsets.UTF_8));
                id.uid = claims.optString("sub", null);
                id.email = claims.optString("email", null);
                id.name = claims.optString("name", null);
                id.photo = claims.optString("picture", null);
            } catch (Exception e) {
                throw new FirebaseException("Invalid Idp Response: the Google id_token is not allowed to be used with this application.", e);
            }
        }
        // A token that is not a three-part JWT, or has no sub claim, still signs in here under an
        // id taken from its digest; the service rejects a token it cannot verify.
        if (id.uid == null) {
            id.uid = digits(token);
        }
        return id;
    }

    /**
     * A Facebook access token is opaque; the service asks Facebook whom it belongs to. On the device
     * the Facebook SDK knows that for its current token (user id and profile); any other token is
     * named by its digest.
     */
    private static Identity facebookIdentity(AuthCredential.Federated c) {
        Identity id = new Identity();
        try {
            com.facebook.AccessToken current = com.facebook.AccessToken.getCurrentAccessToken();
            if (current != null && c.accessToken.equals(current.getToken())) {
                id.uid = current.getUserId();
                id.photo = "https://graph.facebook.com/" + id.uid + "/picture";
                com.facebook.Profile profile = com.facebook.Profile.getCurrentProfile();
                if (profile != null && id.uid.equals(profile.getId())) {
                    id.name = profile.getName();
                }
            }
        } catch (Throwable e) {
            // Facebook SDK not initialised: the token alone names the user
        }
        if (id.uid == null) {
            id.uid = digits(c.accessToken);
        }
        return id;
    }

    /** A stable numeric id for a token (as provider ids are numbers). */
    private static String digits(String token) {
        try {
            byte[] d = MessageDigest.getInstance("SHA-256").digest(token.getBytes(StandardCharsets.UTF_8));
            return new java.math.BigInteger(1, java.util.Arrays.copyOf(d, 8)).toString();
        } catch (Exception e) {
            return Integer.toString(token.hashCode() & 0x7fffffff);
        }
    }

    private static void checkEmail(String email) throws FirebaseException {
        if (email == null || !Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches()) {
            throw new FirebaseException("The email address is badly formatted.");
        }
    }

    private static Account findByEmail(String email) {
        String e = email.trim();
        for (Account a : ACCOUNTS.values()) {
            if (a.email != null && a.email.equalsIgnoreCase(e)) {
                return a;
            }
        }
        return null;
    }

    private static String newUid() {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder sb = new StringBuilder(28);
        for (int i = 0; i < 28; i++) {
            sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        }
        return sb.toString();
    }
}
