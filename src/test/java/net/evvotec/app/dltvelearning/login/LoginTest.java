/*
 * Robolectric tests of the login screen reached from the home drawer's login row. They cover email
 * sign-up, email sign-in with its error toasts and password reset, and Google and Facebook sign-in
 * fed with hand-built credentials. Each test gets its driver from AccountSteps and signs in
 * through FirebaseAuth. It then checks the member record the stub web app stored, read with
 * AccountSteps.member, and the values kept in Globals. New members land on MemberInterestActivity
 * after the login activity finishes, while a member the server already knows finishes without
 * starting anything.
 */
package net.evvotec.app.dltvelearning.login;

import static net.evvotec.app.dltvelearning.AccountSteps.freshEmail;
import static net.evvotec.app.dltvelearning.AccountSteps.member;
import static net.evvotec.app.dltvelearning.AccountSteps.type;
import static net.evvotec.app.dltvelearning.AccountSteps.webapp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;

import androidx.fragment.app.FragmentActivity;

import com.facebook.AccessToken;
import com.facebook.Profile;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;
import com.google.firebase.auth.FirebaseAuth;

import net.evvotec.app.dltvelearning.AppDriver;
import net.evvotec.app.dltvelearning.Globals;
import net.evvotec.app.dltvelearning.HomeActivity;
import net.evvotec.app.dltvelearning.MemberInterestActivity;
import net.evvotec.app.dltvelearning.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

/** Log in and sign up, from the drawer's login row. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Launches home, taps the drawer's login row and returns the LoginActivity it starts. The
     * instanceof checks stop the test early if either step lands somewhere else.
     */
    private static Activity openLogin(AppDriver app) {
        Activity home = app.launch();
        assertTrue(home instanceof HomeActivity);
        home.findViewById(R.id.menu_login_item).performClick();
        Activity login = app.follow();
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    private static String shownFragmentTag(Activity login) {
        // Returns the tag of the fragment now filling content_fragment, which tells the login
        // sub-screens apart. It throws NullPointerException if the container is empty.
        return ((FragmentActivity) login).getSupportFragmentManager().findFragmentById(R.id.content_fragment).getTag();
    }

    @Test
    public void signUpFromDrawer_addsMemberWithDisplayName_andOpensInterests() throws Exception {
        AppDriver app = net.evvotec.app.dltvelearning.AccountSteps.driver();
        Activity login = openLogin(app);
        login.findViewById(R.id.SignUpButton).performClick();
        // The sign-up tap swaps the form into the container, and the idle lets that fragment
        // transaction run before its fields are typed into.
        AppDriver.idle(200);
        String email = freshEmail("signup");
        type(login, R.id.emailEditText, email);
        type(login, R.id.passwordEditText, "secret12");
        // Both password fields hold the same value. The display name typed next is the value the
        // checks expect, both in the member record and in Globals.
        type(login, R.id.password2EditText, "secret12");
        type(login, R.id.dspNameEditText, "Kanya");
        login.findViewById(R.id.nextButton).performClick();
        // The login activity must be finishing before follow reads the next started activity.
        assertTrue(net.evvotec.app.dltvelearning.AccountSteps.await(login::isFinishing));
        assertTrue(app.follow() instanceof MemberInterestActivity);
        // The record is looked up by the uid of the user FirebaseAuth now has, so the check is on
        // the record written for this sign-up.
        JSONObject m = member(FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("Kanya", m.getString("dsp_name"));
        assertEquals(email, m.getString("email"));
        assertEquals("Kanya", Globals.getUserDSPName());
    }

    /** Email sign-in: the auth errors as toasts, the reset mail, and a known member (msgCode 0) goes straight back. */
    @Test
    public void emailSignIn_errors_reset_andKnownMemberSkipsInterests() throws Exception {
        AppDriver app = net.evvotec.app.dltvelearning.AccountSteps.driver();
        String email = freshEmail("known");
        // The account and its member record are made directly and then signed out, so the login
        // screen later meets a user the server already has. The record's display name differs from
        // the one given at account creation.
        String uid = AppDriver.signIn(email, "Mali").getUid();
        webapp("AddMember", new JSONObject().put("firebaseUid", uid).put("dsp_name", "Mali S.").put("email", email).put("photo_uri", ""));
        FirebaseAuth.getInstance().signOut();
        Activity login = openLogin(app);

        // The terms link shows LoginTermFragment in the same container, and back pops it so that
        // the sign-in choices are visible again.
        login.findViewById(R.id.termTextView).performClick();
        AppDriver.idle(200);
        assertTrue(((FragmentActivity) login).getSupportFragmentManager().findFragmentById(R.id.content_fragment) instanceof LoginTermFragment);
        login.onBackPressed();
        AppDriver.idle(200);

        login.findViewById(R.id.emailSignInGroup).performClick();
        AppDriver.idle(200);
        type(login, R.id.emailEditText, email);
        type(login, R.id.passwordEditText, "wrong-one");
        login.findViewById(R.id.loginButton).performClick();
        AppDriver.idle(300);
        // The auth error text reaches the toast unchanged. The activity stays open and Globals
        // keeps no email.
        assertEquals("The password is invalid or the user does not have a password.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        assertEquals("", Globals.getEmail());

        // Forgot password puts the fragment tagged TAG_LOGIN_FORGOT_PASS in the container. An
        // unknown address gives an error toast, and the member's own address gives the reset
        // message.
        login.findViewById(R.id.forgetPasswordButton).performClick();
        AppDriver.idle(200);
        assertEquals(LoginActivity.TAG_LOGIN_FORGOT_PASS, shownFragmentTag(login));
        type(login, R.id.emailEditText, freshEmail("nobody"));
        login.findViewById(R.id.sendButton).performClick();
        AppDriver.idle(200);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("There is no user record"));
        type(login, R.id.emailEditText, email);
        login.findViewById(R.id.sendButton).performClick();
        AppDriver.idle(200);
        assertEquals(login.getString(R.string.RESET_PASSWORD_MSG), ShadowToast.getTextOfLatestToast());

        // Closing the reset screen and reopening the email form gives fresh fields for the sign-in
        // that succeeds.
        login.findViewById(R.id.closeBtn).performClick();
        AppDriver.idle(200);
        login.findViewById(R.id.emailSignInGroup).performClick();
        AppDriver.idle(200);
        type(login, R.id.emailEditText, email);
        type(login, R.id.passwordEditText, "secret12");
        login.findViewById(R.id.loginButton).performClick();
        // The wait is on the display name from the server's record rather than the one given at
        // account creation, so it passes only once the member lookup has finished.
        assertTrue(net.evvotec.app.dltvelearning.AccountSteps.await(() -> "Mali S.".equals(Globals.getUserDSPName())));
        assertTrue(login.isFinishing());
        // No next started activity means the known member went straight back instead of on to
        // MemberInterestActivity.
        assertNull("a known member is not sent to the interests", shadowOf(login).getNextStartedActivity());
        assertEquals(uid, Globals.getFirebaseUID());
        // "password" is the provider id that Globals keeps for email sign-in.
        assertEquals("password", Globals.getSignInProviderID());
        assertEquals(email, Globals.getEmail());
    }

    /**
     * Builds a token in JWT form. The fixed header and the claims JSON are each encoded as
     * URL-safe Base64 with no padding or line breaks, and they are joined by dots to a fixed third
     * part. The claims carry the same sub, email and name as the account built below.
     */
    private static String jwt(JSONObject claims) {
        int flags = Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP;
        return Base64.encodeToString("{\"alg\":\"RS256\"}".getBytes(StandardCharsets.UTF_8), flags) + "."
                + Base64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8), flags) + ".c2ln";
    }

    /** Google and Facebook: their SDK's own screen opens; from the credential on, each signs in as its provider. */
    @Test
    public void googleAndFacebook_openTheirSdk_thenNewMembersByProvider_andSkipReturns() throws Exception {
        AppDriver app = net.evvotec.app.dltvelearning.AccountSteps.driver();
        Activity login = openLogin(app);

        login.findViewById(R.id.googleLoginGroup).performClick();
        // The Google tap starts the sign-in activity for a result. The test captures that intent
        // and answers it itself later, so the SDK screen never runs.
        Intent google = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals("com.google.android.gms.auth.api.signin.internal.SignInHubActivity", google.getComponent().getClassName());
        // nanoTime gives a subject id that differs from run to run, so each run signs in a new
        // Google user.
        String sub = Long.toString(System.nanoTime());
        String gmail = freshEmail("g");
        String token = jwt(new JSONObject().put("sub", sub).put("email", gmail).put("name", "Preecha G"));
        // The account is built from JSON. Its token id is the JWT above, its expiry is an hour
        // ahead in seconds since the epoch, and it is granted the two scopes profile and email.
        GoogleSignInAccount account = GoogleSignInAccount.zaa(new JSONObject().put("id", sub).put("tokenId", token)
                .put("email", gmail).put("displayName", "Preecha G").put("obfuscatedIdentifier", sub)
                .put("expirationTime", Long.toString(System.currentTimeMillis() / 1000 + 3600))
                .put("grantedScopes", new JSONArray(Arrays.asList("profile", "email"))).toString());
        // The result intent carries the account and a success status under the extras
        // googleSignInAccount and googleSignInStatus. Delivering it against the captured intent
        // feeds it into the activity's result handling.
        Intent result = new Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS);
        shadowOf(login).receiveResult(google, Activity.RESULT_OK, result);
        assertTrue(net.evvotec.app.dltvelearning.AccountSteps.await(login::isFinishing));
        assertTrue(app.follow() instanceof MemberInterestActivity);
        JSONObject g = member(FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("Preecha G", g.getString("dsp_name"));
        assertEquals(gmail, g.getString("email"));
        // The provider id is google.com, and Globals keeps the token id exactly as it was built.
        assertEquals("google.com", Globals.getSignInProviderID());
        assertEquals(token, Globals.getGoogleIdToken());

        // Finished activities are ended and the user is signed out. A new LoginActivity is then
        // started directly, so the Facebook flow begins with no current user.
        net.evvotec.app.dltvelearning.AccountSteps.endFinished(app);
        FirebaseAuth.getInstance().signOut();
        Activity login2 = app.start(new Intent(login, LoginActivity.class));
        login2.findViewById(R.id.fbBtn).performClick();
        Intent fb = shadowOf(login2).getNextStartedActivityForResult().intent;
        // Only the launch of FacebookActivity is checked. The login result is then supplied by
        // setting the current token and profile and calling the activity's callback directly.
        assertEquals("com.facebook.FacebookActivity", fb.getComponent().getClassName());
        String fbId = Long.toString(System.nanoTime());
        // The token expires 3 600 000 ms (one hour) from now and uses the app id from resources.
        // The same generated id serves as both the token's user id and the profile id.
        AccessToken fbToken = new AccessToken("fbtoken" + fbId, login.getString(R.string.facebook_app_id), fbId,
                Arrays.asList("email", "public_profile"), null, null, null, new Date(System.currentTimeMillis() + 3600_000), null, null);
        AccessToken.setCurrentAccessToken(fbToken);
        Profile.setCurrentProfile(new Profile(fbId, "Somsak", null, "Jaidee", "Somsak Jaidee", null));
        ((LoginActivity) login2).onLoginFragmentLoginWithFacebook(fbToken);
        assertTrue(net.evvotec.app.dltvelearning.AccountSteps.await(login2::isFinishing));
        assertTrue(app.follow() instanceof MemberInterestActivity);
        JSONObject f = member(FirebaseAuth.getInstance().getCurrentUser().getUid());
        assertEquals("Somsak Jaidee", f.getString("dsp_name"));
        // The stored photo is the Graph picture address built from the Facebook user id.
        assertEquals("https://graph.facebook.com/" + fbId + "/picture", f.getString("photo_uri"));
        assertEquals("facebook.com", Globals.getSignInProviderID());

        net.evvotec.app.dltvelearning.AccountSteps.endFinished(app);
        FirebaseAuth.getInstance().signOut();
        Activity login3 = app.start(new Intent(login, LoginActivity.class));
        // Skip finishes the login screen at once, with no sign-in and no wait.
        login3.findViewById(R.id.skipButton).performClick();
        assertTrue(login3.isFinishing());
    }
}
