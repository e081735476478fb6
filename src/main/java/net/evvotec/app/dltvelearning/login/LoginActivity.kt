/*
 * Runs the whole login flow in one activity by swapping fragments in a single container and
 * reacting to their callbacks. Fragments report user actions through their listener interfaces:
 * email, Facebook or Google sign-in, sign-up, password reset, the terms and privacy pages, and the
 * instruction slides. For each action this activity runs the matching Firebase Auth call, shows a
 * progress bar while it runs and shows a toast on failure. A Firebase auth-state listener is
 * active only between onStart and onStop; when it sees a non-anonymous signed-in user it calls
 * doSignIn. doSignIn fetches or registers the member on the web API, copies profile fields into
 * Globals and finishes the activity.
 */
package net.evvotec.app.dltvelearning.login

import android.content.ComponentCallbacks2
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.androidquery.callback.BitmapAjaxCallback
import com.bumptech.glide.Glide
import com.facebook.AccessToken
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.EmailAuthProvider
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.auth.UserProfileChangeRequest

import net.evvotec.app.dltvelearning.Globals
import net.evvotec.app.dltvelearning.MyApplication
import net.evvotec.app.dltvelearning.R
import net.evvotec.app.dltvelearning.TCAnalytic
import net.evvotec.app.dltvelearning.webapi.base.WebAppServer
import net.evvotec.app.dltvelearning.webapi.request.AddMemberRequest
import net.evvotec.app.dltvelearning.webapi.request.GetMemberInfoRequest
import net.evvotec.app.dltvelearning.webapi.response.AddMemberResponse
import net.evvotec.app.dltvelearning.webapi.response.GetMemberInfoResponse
import net.evvotec.lib.CommonAppInterface
import net.evvotec.util.Utils

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Implements each login fragment's listener interface plus CommonAppInterface, so any hosted
 * fragment can ask this activity to navigate, sign in, or show the progress bar, warnings and
 * alerts.
 */
class LoginActivity : AppCompatActivity(),
        LoginMainFragment.OnLoginFragmentInteractionListener,
        LoginTermFragment.OnTermFragmentInteractionListener,
        LoginSignUpFragment.OnSignUpFragmentInteractionListener,
        LoginForgetPasswordFragment.OnForgotPasswordFragmentInteractionListener,
        LoginInstruction1.OnLoginInstruction1FragmentInteractionListener,
        LoginInstruction2.OnLoginInstruction2FragmentInteractionListener,
        LoginInstruction3.OnLoginInstruction3FragmentInteractionListener,
        CommonAppInterface {
    /**
     * Set once in onCreate; the uid, displayName, email and photoUrl getters all read the current
     * user through it and return empty strings while it is null.
     */
    var mAuth: FirebaseAuth? = null
    /**
     * Built in onCreate, added in onStart and removed in onStop, so sign-in reactions such as
     * doSignIn only run while the activity is started.
     */
    private var mAuthListener: FirebaseAuth.AuthStateListener? = null
    private var mTCAnalytic: TCAnalytic? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Phones and small tablets get a fixed orientation; only devices that Utils.isTabletLarge
        // accepts may rotate.
        if (!Utils.isTabletLarge(this))
            Utils.lockDeviceOrientation(this)
        setContentView(R.layout.activity_login)
        // Sets the skip-login flag every time this screen is created, before any sign-in attempt.
        Globals.isSkipLogin = true

        mTCAnalytic = TCAnalytic.getInstant(this)
        mTCAnalytic?.sendScreens(getString(R.string.screen_login))
        mAuth = FirebaseAuth.getInstance()
        // Firebase calls this on registration with the current state and again on each sign-in
        // change, so a user who is already signed in when onStart runs also reaches doSignIn.
        mAuthListener = FirebaseAuth.AuthStateListener { firebaseAuth ->
            val user = firebaseAuth.currentUser
            if (user != null && !user.isAnonymous) {
                Log.i(TAG, "onAuthStateChanged:signed_in:\n" + user.uid + "\n" + user.getDisplayName() + "\n" + user.email)
                var providerID = user.providerId
                val providerData = user.providerData
                // Uses the user's own providerId when providerData is empty; otherwise the first
                // entry's id is passed on, and doSignIn compares it with Facebook's provider id.
                if (providerData.size > 0) {
                    providerID = providerData[0].providerId
                }
                doSignIn(providerID)
            } else {
                Log.d(TAG, "onAuthStateChanged:signed_out")
            }
        }
        // The main fragment is tagged TAG_LOGIN_MAIN so that onActivityResult and onBackPressed
        // can find and recognise it.
        val mFragment = LoginMainFragment.newInstance()
        supportFragmentManager.beginTransaction().replace(R.id.content_fragment, mFragment, TAG_LOGIN_MAIN).commit()
    }

    override fun onStart() {
        super.onStart()
        if (mAuth != null)
            // The !! cannot fail here, because onCreate always assigns mAuthListener before
            // onStart runs.
            mAuth?.addAuthStateListener(mAuthListener!!)
    }

    override fun onResume() {
        super.onResume()
        // Checked on every resume. A missing or outdated Play Services install shows the library's
        // resolution dialog with request code 1200; getErrorDialog can return null, hence the safe
        // call.
        val resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this)
        if (resultCode != ConnectionResult.SUCCESS) {
            val dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, resultCode, 1200)
            dialog?.show()
        }
    }

    override fun onStop() {
        super.onStop()
        if (mAuthListener != null && mAuth != null) {
            mAuth!!.removeAuthStateListener(mAuthListener!!)
        }
    }

    /**
     * Activity results reach the main fragment only while it is attached under TAG_LOGIN_MAIN;
     * otherwise they are dropped. Any exception is logged and swallowed.
     */
    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            super.onActivityResult(requestCode, resultCode, data)
            val fragment = supportFragmentManager.findFragmentByTag(TAG_LOGIN_MAIN)
            if (fragment is LoginMainFragment) {
                fragment.onActivityResult(requestCode, resultCode, data)
            }
        } catch (e: Exception) {
            Log.e(TAG, e.message.toString())
        }
    }

    // On API 21-25 the override is skipped while the activity's uiMode matches the application's.
    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT && Build.VERSION_CODES.N_MR1 >= Build.VERSION.SDK_INT
                && getResources().getConfiguration().uiMode == MyApplication.getAppContext()!!.getResources().getConfiguration().uiMode) return else super.applyOverrideConfiguration(overrideConfiguration)
    }

    /**
     * Empties the AQuery bitmap cache and Glide's memory cache. Failures are ignored so that a
     * memory callback cannot crash the activity.
     */
    private fun clearMemory() {
        try {
            BitmapAjaxCallback.clearCache()
            Glide.get(this).clearMemory()
        } catch (e: Exception) {
        }
    }

    override fun onLowMemory() {
        clearMemory()
    }

    override fun onTrimMemory(level: Int) {
        // Levels at or above TRIM_MEMORY_RUNNING_LOW clear the caches. For example,
        // RUNNING_MODERATE (5) is ignored, while RUNNING_CRITICAL (15) or UI_HIDDEN (20) clears
        // them.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            clearMemory()
        }
    }

    /**
     * Does nothing when Globals.isActivityValid rejects this activity. Otherwise it hides the
     * keyboard, puts a fresh main fragment in the container and logs the login screen to analytics
     * again.
     */
    fun backToLoginMain() {
        if (!Globals.isActivityValid(this)) return
        val v = currentFocus
        if (v != null) {
            (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(v.windowToken, 0)
        }
        val mFragment = LoginMainFragment.newInstance()
        supportFragmentManager.beginTransaction().replace(R.id.content_fragment, mFragment, TAG_LOGIN_MAIN).commit()
        mTCAnalytic?.sendScreens(getString(R.string.screen_login))
    }

    /**
     * Dispatches on the tag of whatever fragment fills the container, with a null fragment or tag
     * treated as "". The main screen closes the activity and the interested screen ignores back.
     * Every other screen returns to main; for example, TAG_LOGIN_TERM falls to the else branch.
     * super is never called.
     */
    override fun onBackPressed() {
        var tag = ""
        val fragment = supportFragmentManager.findFragmentById(R.id.content_fragment)
        if (fragment != null)
            tag = if (fragment.tag != null) fragment.tag!! else ""
        when (tag) {
            TAG_LOGIN_MAIN -> {
                finish()
            }
            TAG_LOGIN_INTERESTED -> {
            }
            else -> {
                backToLoginMain()
            }
        }
    }

    /**
     * The progress bar is shown before the request and hidden in the completion callback. Success
     * shows a fixed reset message and failure shows the exception text; either way the user stays
     * on the forgot-password screen.
     */
    override fun onLoginForgetPasswordSend(email: String) {
        showWorkingBar()
        if (mAuth != null) {
            mAuth!!.sendPasswordResetEmail(email).addOnCompleteListener(OnCompleteListener { task ->
                hideWorkingBar()
                if (!task.isSuccessful) {
                    Toast.makeText(baseContext, task.exception?.message, Toast.LENGTH_LONG).show()
                } else {
                    Toast.makeText(baseContext, getString(R.string.RESET_PASSWORD_MSG), Toast.LENGTH_LONG).show()
                }
            })
        }
    }

    override fun onLoginForgetPasswordClose() {
        backToLoginMain()
    }

    /**
     * Closes the login screen without signing anyone in.
     */
    override fun onLoginFragmentSkip() {
        finish()
    }

    /**
     * Terms and privacy share LoginTermFragment and differ only in URL and tag. Both fall to the
     * else branch of onBackPressed, so back returns to main.
     */
    override fun onLoginFragmentShowTerm() {
        val mUrl = getString(R.string.TERMS_URL)
        val mFragment = LoginTermFragment.newInstance(mUrl)
        supportFragmentManager.beginTransaction().replace(R.id.content_fragment, mFragment, TAG_LOGIN_TERM).commit()
    }

    override fun onLoginFragmentShowPrivacy() {
        val mUrl = getString(R.string.PRIVACY_URL)
        val mFragment = LoginTermFragment.newInstance(mUrl)
        supportFragmentManager.beginTransaction().replace(R.id.content_fragment, mFragment, TAG_LOGIN_PRIVACY).commit()
    }

    override fun onTermFragmentClose() {
        backToLoginMain()
    }

    override fun onLoginFragmentSignUp() {
        val mFragment = LoginSignUpFragment.newInstance()
        supportFragmentManager.beginTransaction().replace(R.id.content_fragment, mFragment, TAG_LOGIN_SIGNUP).commit()
    }

    /**
     * The listener is passed into the email fragment, so that fragment can report the entered
     * credentials back through onLoginFragmentLoginWithEmail.
     */
    override fun onLoginFragmentEmailSignIn(listener: LoginMainFragment.OnLoginFragmentInteractionListener) {
        val mFragment = LoginEmailFragment.newInstance(listener)
        supportFragmentManager.beginTransaction().replace(R.id.content_fragment, mFragment, TAG_LOGIN_EMAIL).commit()
    }

    override fun onLoginFragmentForgetPassword() {
        val mFragment = LoginForgetPasswordFragment.newInstance()
        supportFragmentManager.beginTransaction().replace(R.id.content_fragment, mFragment, TAG_LOGIN_FORGOT_PASS).commit()
    }

    override fun onLoginFragmentLoginWithEmail(email: String, password: String) {
        // An empty email or password returns silently, with no progress bar and no message.
        if (!TextUtils.isEmpty(email) && !TextUtils.isEmpty(password)) {
            showWorkingBar()
            if (mAuth != null) {
                mAuth!!.signInWithEmailAndPassword(email, password)
                        .addOnCompleteListener(this@LoginActivity, OnCompleteListener { task ->
                            hideWorkingBar()
                            val isSignInWithEmailSuccess = task.isSuccessful
                            if (!isSignInWithEmailSuccess) {
                                // On failure, the provider id, email and password kept in Globals
                                // are cleared, so no partial sign-in state remains.
                                Globals.setSignInProviderID("")
                                Globals.setEmail("")
                                Globals.setPassword("")
                                Toast.makeText(baseContext, task.exception?.message, Toast.LENGTH_LONG).show()
                            } else {
                                // On success, the uid, display name and photo URL are copied from
                                // the signed-in Firebase user. The photo becomes "" when there is
                                // no user or the user has no photo.
                                Globals.setFirebaseUID(if (mAuth!!.currentUser != null) mAuth!!.currentUser!!.uid else null)
                                Globals.setUserDSPName(if (mAuth!!.currentUser != null) mAuth!!.currentUser!!.displayName else null)
                                Globals.setUserProfileImg(if (mAuth!!.currentUser != null) if (mAuth!!.currentUser!!.photoUrl != null) mAuth!!.currentUser!!.photoUrl.toString() else "" else "")
                                Globals.setSignInProviderID(EmailAuthProvider.PROVIDER_ID)
                                Globals.setEmail(email)
                                Globals.setPassword(password)
                                finish()
                            }
                        })
            }
        }
    }

    /**
     * The provider id is recorded before the attempt. On success nothing else happens here: the
     * sign-in is picked up by the auth-state listener, which runs doSignIn.
     */
    override fun onLoginFragmentLoginWithFacebook(token: AccessToken) {
        try {
            showWorkingBar()
            Globals.setSignInProviderID(FacebookAuthProvider.PROVIDER_ID)
            val credential = FacebookAuthProvider.getCredential(token.token)
            if (mAuth != null) {
                val insTask = mAuth!!.signInWithCredential(credential)
                if (insTask != null) {
                    insTask.addOnCompleteListener { task ->
                        hideWorkingBar()
                        if (!task.isSuccessful) {
                            val msg = task.exception?.message ?: ""
                            // When Globals.checkNotifyClearCacheGooglePlayServices returns true
                            // for the error text, it has handled the message and the toast is
                            // skipped.
                            if (!Globals.checkNotifyClearCacheGooglePlayServices(this@LoginActivity, msg)) {
                                Toast.makeText(baseContext, task.exception?.message ?: "", Toast.LENGTH_LONG).show()
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            hideWorkingBar()
            Toast.makeText(baseContext, e.message ?: "", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * getResult throws ApiException when the Google task failed, which leads to the catch branch
     * below. Any other exception type propagates to the caller.
     */
    override fun onLoginFragmentLoginWithGoogle(completedTask: Task<GoogleSignInAccount>) {
        try {
            showWorkingBar()
            Globals.setSignInProviderID(GoogleAuthProvider.PROVIDER_ID)
            val account = completedTask.getResult(ApiException::class.java)
            // An expired account is first refreshed with a silent sign-in using the same options.
            // The refreshed task re-enters this method, and the progress bar stays visible until
            // that second pass finishes.
            if (account != null && account.isExpired) {
                val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build()
                val mGoogleSignInClient = GoogleSignIn.getClient(this, gso)
                mGoogleSignInClient.silentSignIn().addOnCompleteListener(this) { refreshed -> onLoginFragmentLoginWithGoogle(refreshed) }
                return
            }
            // The credential is built from the account's ID token, which may be null. The
            // completed Firebase sign-in is again handled by the auth-state listener.
            val credential = GoogleAuthProvider.getCredential(account?.idToken, null)
            if (mAuth != null) {
                val insTask = mAuth!!.signInWithCredential(credential)
                if (insTask != null) {
                    insTask.addOnCompleteListener(this@LoginActivity) { task ->
                        hideWorkingBar()
                        if (!task.isSuccessful) {
                            Globals.setSignInProviderID("")
                            Globals.setGoogleIdToken("")
                            val msg = task.exception?.message ?: ""
                            if (!Globals.checkNotifyClearCacheGooglePlayServices(this@LoginActivity, msg)) {
                                Toast.makeText(baseContext, task.exception?.message ?: "", Toast.LENGTH_LONG).show()
                            }
                        } else {
                            // The Google ID token is stored only after Firebase accepts the
                            // credential; any failure clears it along with the provider id.
                            Globals.setGoogleIdToken(account?.idToken)
                        }
                    }
                }
            }
        } catch (e: ApiException) {
            hideWorkingBar()
            Globals.setSignInProviderID("")
            Globals.setGoogleIdToken("")
            // The ApiException status code indicates the detailed failure reason.
            when (e.statusCode) {
                // Each known sign-in status code gets its own short message. Any other code is
                // shown by the name that GoogleSignInStatusCodes returns for it.
                GoogleSignInStatusCodes.SIGN_IN_CANCELLED -> {
                    Toast.makeText(this, "googleLogin: cancelled", Toast.LENGTH_LONG).show()
                }
                GoogleSignInStatusCodes.SIGN_IN_FAILED -> {
                    Toast.makeText(this, "googleLogin: failed", Toast.LENGTH_LONG).show()
                }
                GoogleSignInStatusCodes.DEVELOPER_ERROR -> Toast.makeText(this, "googleLogin: misconfig error", Toast.LENGTH_LONG).show()
                else -> {
                    val error = GoogleSignInStatusCodes.getStatusCodeString(e.statusCode)
                    Toast.makeText(this, "googleLogin:failure $error", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onSignUpFragmentClose() {
        backToLoginMain()
    }

    /**
     * uid, displayName, email and photoUrl are read live from the current Firebase user on each
     * access, so doSignIn sends whoever is signed in at that moment. Each one yields "" when there
     * is no auth instance, no user or no value.
     */
    val uid: String
        get() {
            var uid = ""
            if (mAuth != null) {
                val currentUser = mAuth!!.currentUser
                if (currentUser != null) {
                    uid = currentUser.uid
                }
            }
            return uid
        }
    val displayName: String
        get() {
            var displayName = ""
            if (mAuth != null) {
                val currentUser = mAuth!!.currentUser
                if (currentUser != null) {
                    displayName = currentUser.displayName ?: ""
                }
            }
            return displayName
        }
    val email: String
        get() {
            var email = ""
            if (mAuth != null) {
                val currentUser = mAuth!!.currentUser
                if (currentUser != null) {
                    email = currentUser.email ?: ""
                }
            }
            return email
        }
    val photoUrl: String
        get() {
            var photoUrl = ""
            if (mAuth != null) {
                val currentUser = mAuth!!.currentUser
                if (currentUser != null && currentUser.photoUrl != null) {
                    photoUrl = currentUser.photoUrl.toString()
                }
            }
            return photoUrl
        }

    /**
     * Creating the account also signs the user in, which triggers the auth-state listener and
     * doSignIn. The display name is set afterwards as a separate profile update.
     */
    override fun onSignUpFragmentNext(email: String, password: String, dsp_name: String) {
        showWorkingBar()
        mAuth?.createUserWithEmailAndPassword(email, password)
                ?.addOnCompleteListener(this@LoginActivity) { regTask ->
                    hideWorkingBar()
                    if (!regTask.isSuccessful) {
                        Toast.makeText(baseContext, regTask.exception?.message ?: "failed", Toast.LENGTH_LONG).show()
                    } else {
                        val profileUpdates = UserProfileChangeRequest.Builder()
                                .setDisplayName(dsp_name)
                                .build()
                        // The success callback is empty. Only a failed or cancelled display-name
                        // update is reported to the user, as an alert.
                        mAuth?.currentUser?.updateProfile(profileUpdates)?.addOnCompleteListener(object : OnCompleteListener<Void?> {
                            override fun onComplete(task: Task<Void?>) {}
                        })?.addOnFailureListener { showAlertDialog(R.string.title_failed, R.string.msg_update_profile_dspname_failed) }
                                ?.addOnCanceledListener { showAlertDialog(R.string.title_failed, R.string.msg_update_profile_dspname_failed) }
                    }
                }
    }

    /**
     * The instruction slides chain from 1 to 2 to 3 and then back to the main screen, each step
     * using the same slide-in-from-right animation.
     */
    override fun onLoginInstruction1Next() {
        val mFragment = LoginInstruction2.newInstance()
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                .replace(R.id.content_fragment, mFragment, TAG_LOGIN_INSTRUCTION2).commit()
    }

    override fun onLoginInstruction2Next() {
        val mFragment = LoginInstruction3.newInstance()
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                .replace(R.id.content_fragment, mFragment, TAG_LOGIN_INSTRUCTION3).commit()
    }

    override fun onLoginInstruction3Next() {
        // Records that the instructions were seen before leaving the last slide.
        Globals.setAlreadyShowInstruction(true)
        val v = currentFocus
        if (v != null) {
            (getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(v.windowToken, 0)
        }
        val mFragment = LoginMainFragment.newInstance()
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left)
                .replace(R.id.content_fragment, mFragment, TAG_LOGIN_MAIN).commit()
        val supportActionBar = getSupportActionBar()
        if (supportActionBar != null) {
            supportActionBar.show()
        }
        // Leaving the slides restores the action bar and drops fullscreen mode, so the main screen
        // is shown with normal system bars.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        getWindow().decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
    }

    /**
     * Any photo URL not hosted on Facebook's CDN is returned unchanged. With no user or no photo,
     * Kotlin's nullable toString yields the text "null", which is returned as is.
     */
    val updatedFacebookProfilePhotoUrl: String
        get() {
            var photoUrl = mAuth?.currentUser?.photoUrl.toString()
            if (photoUrl.contains("fbcdn.net")) {
                if (mAuth != null) {
                    val currentUser = mAuth!!.currentUser
                    if (currentUser != null) {
                        val userInfoList = currentUser.providerData
                        if (userInfoList != null) {
                            // The photo URL is rebuilt as a Graph API picture URL at 128 px height
                            // from the uid of the Facebook provider entry. If several entries
                            // match, the last one wins.
                            for (info in userInfoList) {
                                if (info.providerId == "facebook.com") {
                                    val uid = info.uid
                                    photoUrl = "https://graph.facebook.com/" + uid + "/picture?height=128"
                                }
                            }
                        }
                    }
                }
            }
            return photoUrl
        }

    /**
     * Looks the member up by Firebase uid. A hit with msgCode 0 signs in with the server's
     * profile. Any other HTTP answer, including a missing body or a non-zero msgCode, falls
     * through to registration. A network failure only shows a toast.
     */
    fun doSignIn(providerID: String) {
        showWorkingBar()
        var mRequest = GetMemberInfoRequest(uid)
        var mAPI = WebAppServer.createService()
        mAPI.GetMember(mRequest).enqueue(object : Callback<GetMemberInfoResponse?> {
            override fun onResponse(call: Call<GetMemberInfoResponse?>?, response: Response<GetMemberInfoResponse?>?) {
                hideWorkingBar()
                if (response != null && response.isSuccessful()) {
                    // Both the HTTP status and an application msgCode of exactly 0 must indicate
                    // success before the returned member data is trusted.
                    if (response.body()?.msgCode != null && response.body()!!.msgCode == 0) {
                        var item = response.body()?.msgDesc
                        Globals.setFirebaseUID(uid)
                        // For Facebook sign-ins, the rebuilt photo URL replaces the server's copy
                        // when they differ. It is written to the local item, to Globals and to the
                        // Firebase profile; the Firebase update is not awaited.
                        if (providerID == FacebookAuthProvider.PROVIDER_ID) {
                            val fb_photo_url = updatedFacebookProfilePhotoUrl
                            if (fb_photo_url != item?.photoUri) {
                                if (item != null) {
                                    // Changing the item here makes the fallback below pick the new
                                    // URL. For example, with a server photoUri of "a" and a
                                    // rebuilt URL of "b", mPhotoUri becomes "b".
                                    item.photoUri = fb_photo_url
                                }
                                Globals.setUserProfileImg(fb_photo_url)
                                val profileUpdates = UserProfileChangeRequest.Builder()
                                        .setPhotoUri(Uri.parse(fb_photo_url))
                                        .build()
                                if (mAuth != null) {
                                    val currentUser = mAuth!!.currentUser
                                    if (currentUser != null) {
                                        currentUser.updateProfile(profileUpdates)
                                    }
                                }
                            }
                        }

                        // Server values take precedence. A null display name or photo falls back
                        // to the Firebase user's value, which may itself be "".
                        val mDspName: String = if (item?.dspName != null) item?.dspName!! else displayName
                        val mPhotoUri: String = if (item?.photoUri != null) item?.photoUri!! else photoUrl
                        Globals.setUserDSPName(mDspName)
                        Globals.setUserProfileImg(mPhotoUri)
                        Globals.setSignInProviderID(providerID)
                        finish()
                        return
                    }
                }
                // Member not found on the server: register it.
                val mAddRequest: AddMemberRequest = AddMemberRequest(uid, displayName, email, photoUrl)
                // Registration sends the Firebase uid, name, email and photo.
                showWorkingBar()
                // A successful registration, again HTTP success with msgCode 0, stores the profile
                // from Firebase, opens the interest screen and closes login.
                mAPI.AddMember(mAddRequest).enqueue(object : Callback<AddMemberResponse?> {
                    override fun onResponse(call: Call<AddMemberResponse?>?, response: Response<AddMemberResponse?>?) {
                        hideWorkingBar()
                        if (response != null && response.isSuccessful()) {
                            if (response.body()?.msgCode != null && response.body()!!.msgCode == 0) {
                                Globals.setFirebaseUID(uid)
                                Globals.setUserDSPName(displayName)
                                Globals.setUserProfileImg(photoUrl)
                                Globals.setSignInProviderID(providerID)
                                Log.i(TAG, "doSignIn " + providerID)
                                Globals.startInterestActivity(this@LoginActivity)
                                finish()
                                return
                            }
                        }
                        // Any other registration answer shows the server's msgText. That text is
                        // null when there is no body.
                        Toast.makeText(baseContext, if (response != null) response.body()?.msgText else null, Toast.LENGTH_LONG).show()
                    }

                    override fun onFailure(call: Call<AddMemberResponse?>?, t: Throwable?) {
                        hideWorkingBar()
                        Toast.makeText(baseContext, "Failed !", Toast.LENGTH_LONG).show()
                    }
                })
            }

            // The lookup failed without a response, so no registration is attempted.
            override fun onFailure(call: Call<GetMemberInfoResponse?>?, t: Throwable?) {
                hideWorkingBar()
                Toast.makeText(baseContext, "Failed !", Toast.LENGTH_LONG).show()
            }
        })
    }

    /**
     * The views are looked up on every call, and the safe calls tolerate a layout that lacks them.
     */
    override fun warningNoConnection() {
        val warning_bar = findViewById<RelativeLayout>(R.id.warning_bar)
        warning_bar?.setVisibility(View.VISIBLE)
        val text_warning = findViewById<TextView>(R.id.text_warning)
        text_warning?.setText(R.string.title_device_offline)
    }

    /**
     * The device's network state decides which text is shown: offline when there is no network,
     * connection failed otherwise.
     */
    override fun warningConnectionFailed() {
        if (!Utils.isNetworkOnline(this)) {
            warningNoConnection()
            return
        }
        val warning_bar = findViewById<RelativeLayout>(R.id.warning_bar)
        warning_bar?.setVisibility(View.VISIBLE)
        val text_warning = findViewById<TextView>(R.id.text_warning)
        text_warning?.setText(R.string.title_connection_failed)
    }

    /**
     * INVISIBLE keeps the warning bar's space in the layout, whereas hideWorkingBar uses GONE and
     * frees the progress bar's space.
     */
    override fun hideWarning() {
        val warning_bar = findViewById<RelativeLayout>(R.id.warning_bar)
        warning_bar?.setVisibility(View.INVISIBLE)
    }

    /**
     * Shown before each Firebase or web API call and hidden in its completion callback.
     */
    override fun showWorkingBar() {
        val progressbar = findViewById<ProgressBar>(R.id.progressbar_loading)
        progressbar?.setVisibility(View.VISIBLE)
    }

    override fun hideWorkingBar() {
        val progressbar = findViewById<ProgressBar>(R.id.progressbar_loading)
        progressbar?.setVisibility(View.GONE)
    }

    /**
     * Both alert overloads delegate to Utils with this activity as context.
     */
    override fun showAlertDialog(title: Int, msg: Int) {
        Utils.showAlertDialog(this, title, msg)
    }

    override fun showAlertDialog(title: Int, msg_text: String) {
        Utils.showAlertDialog(this, title, msg_text)
    }

    /**
     * The fragment tags identify which screen fills the container. onBackPressed and
     * onActivityResult dispatch on them, so the values must stay distinct.
     */
    companion object {
        private const val TAG = "LoginActivity"
        const val TAG_LOGIN_MAIN = "TAG_LOGIN_MAIN"
        const val TAG_LOGIN_TERM = "TAG_LOGIN_TERM"
        const val TAG_LOGIN_PRIVACY = "TAG_LOGIN_PRIVACY"
        const val TAG_LOGIN_SIGNUP = "TAG_LGOIN_SIGNUP"
        const val TAG_LOGIN_EMAIL = "TAG_LGOIN_EMAIL"
        const val TAG_LOGIN_FORGOT_PASS = "TAG_LOGIN_FORGOT_PASS"
        const val TAG_LOGIN_INTERESTED = "TAG_LOGIN_INTERESTED"
        const val TAG_LOGIN_INSTRUCTION1 = "TAG_LOGIN_INSTRUCTION1"
        const val TAG_LOGIN_INSTRUCTION2 = "TAG_LOGIN_INSTRUCTION2"
        const val TAG_LOGIN_INSTRUCTION3 = "TAG_LOGIN_INSTRUCTION3"
    }
}
