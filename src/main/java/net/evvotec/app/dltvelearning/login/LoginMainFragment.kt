/*
 * Runs the app's login screen, offering Google, Facebook and email sign-in plus sign-up, skip,
 * terms and privacy links, and hands every choice or result to the host activity through
 * OnLoginFragmentInteractionListener. onCreate builds the Google sign-in client and the Facebook
 * callback manager, and onCreateView inflates the layout and wires the Facebook button.
 * onActivityCreated finds the remaining views, applies fonts and makes this fragment their click
 * listener. onClick dispatches those taps, and onActivityResult routes sign-in results from both
 * SDKs back to the host. onAttach requires the host to implement the listener, so all callbacks go
 * through mListener while the fragment is attached.
 */
package net.evvotec.app.dltvelearning.login

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.login.LoginResult
import com.facebook.login.widget.LoginButton
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.tasks.Task
import net.evvotec.app.dltvelearning.MyApplication
import net.evvotec.app.dltvelearning.R
import net.evvotec.util.Utils

/**
 * A simple [Fragment] subclass.
 * Use the [LoginMainFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
class LoginMainFragment : Fragment(), View.OnClickListener {

    /**
     * The host activity, set in onAttach and cleared in onDetach; every call uses ?. so taps after
     * detach do nothing.
     */
    private var mListener: OnLoginFragmentInteractionListener? = null

    /**
     * Built in onCreate only when an activity is present; if it stays null, tapping the Google
     * group does nothing.
     */
    private var mSignInClient: GoogleSignInClient? = null
    /**
     * Receives the activity results forwarded in onActivityResult so the Facebook callback
     * registered on the login button can fire.
     */
    private var mCallbackManager: CallbackManager? = null
    private var mSignUpBtn: Button? = null

    private var mSkipButton: Button? = null

    private var mGoogleBtn: View? = null
    private var mFacebookBtn: LoginButton? = null

    //privacy and term TextView
    private var mTermText: TextView? = null
    private var mPrivacyText: TextView? = null
    private var mVersionText: TextView? = null
    private var mLoginWith: TextView? = null
    private var mRegisterInstruction: TextView? = null

    /**
     * Tapping this group starts the email sign-in flow through the listener.
     */
    private var emailSignInGroup:RelativeLayout?=null

    private var signInWithEmailTextView:TextView?=null
    private var signInWithFacebookTextView:TextView?=null
    private var signInWithGoogleTextView:TextView?=null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        activity?.let {
            // Asks Google for an ID token bound to the web client ID from resources, plus the
            // user's email.
            val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build()
            mSignInClient = GoogleSignIn.getClient(it, gso)
        }

        //callback facebook
        mCallbackManager = CallbackManager.Factory.create()


    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        val root = inflater.inflate(R.layout.fragment_login_main, container, false)

        //facebook
        mFacebookBtn = root.findViewById<View>(R.id.fbBtn) as LoginButton
        if (mFacebookBtn != null) {
            val loginBtn = mFacebookBtn as LoginButton


            // Requests only the email and public profile permissions from Facebook.
            loginBtn.setPermissions("email", "public_profile")


            // Binds the login button to this fragment, so the Facebook result arrives in this
            // fragment's onActivityResult.
            loginBtn.setFragment(this@LoginMainFragment)

            // Strips the button's own background, icon, padding and label, leaving only its tap
            // behaviour visible.
            loginBtn.setBackgroundResource(android.R.color.transparent)
            loginBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null)
            loginBtn.setCompoundDrawablePadding(0)
            loginBtn.setPadding(0, 0, 0, 0)
            loginBtn.text = ""
            loginBtn.registerCallback(mCallbackManager, object : FacebookCallback<LoginResult> {
                // The token goes to the host first, and the profile request is then sent in the
                // background.
                override fun onSuccess(loginResult: LoginResult) {
                    // Logged in
                    mListener?.onLoginFragmentLoginWithFacebook(loginResult.accessToken)


                    getFacebookUserInfo(loginResult)

                }

                // A cancelled login only shows a toast and informs no listener.
                override fun onCancel() {
                    // Operation cancelled
                    Toast.makeText(activity, "Facebook login cancelled", Toast.LENGTH_LONG).show()
                }

                // Errors are shown to the user as text and are not passed to the host.
                override fun onError(error: FacebookException) {
                    Toast.makeText(activity, "Facebook login error $error", Toast.LENGTH_LONG)
                        .show()
                }
            })
        }

        // shrink the logo on short screens
        val metrics: DisplayMetrics = resources.displayMetrics
        // Converts the screen height to dp, e.g. 1280 px at density 2.5 gives 512 dp, which is
        // below 540 and shrinks the logo.
        if((metrics.heightPixels/metrics.density)<540){
            if (root != null) {
                val imge=root.findViewById<ImageView>(R.id.appLogo)
                if (imge!=null) {
                    // 67 dp in pixels, e.g. 67 × 2.5 = 167.5, truncated by toInt to 167 px.
                    imge.layoutParams!!.width=(67* metrics.density).toInt()
                    imge.layoutParams!!.height= (67*metrics.density).toInt()
                }
            }
        }




        return root
    }

    /**
     * Sends a Graph "me" request with the login's access token, asking only for the listed name
     * and picture fields.
     */
    fun getFacebookUserInfo(login_result: LoginResult) {
        val request =
            GraphRequest.newMeRequest(login_result.accessToken) { jsonObject, _ ->

                jsonObject?.put("provider","facebook.com")

            }
        val parameters = Bundle()
        parameters.putString(
            "fields",
            "id,first_name,last_name,middle_name,name,name_format,picture,short_name"
        )

        request.parameters = parameters
        // Returns at once; the lambda above runs when the response arrives and adds a provider key
        // to the returned JSON.
        request.executeAsync()
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {

        super.onActivityCreated(savedInstanceState)

        // The view exists here because onCreateView has already returned it; each cast throws if
        // an ID is missing or has a different view type.
        view?.let {
            mSignUpBtn = it.findViewById<View>(R.id.SignUpButton) as Button
            mSkipButton = it.findViewById<View>(R.id.skipButton) as Button
            mTermText = it.findViewById<View>(R.id.termTextView) as TextView
            mPrivacyText = it.findViewById<View>(R.id.privacyTextView) as TextView
            mVersionText = it.findViewById<View>(R.id.VersionTextView) as TextView
            mGoogleBtn = it.findViewById(R.id.googleLoginGroup)
            mRegisterInstruction = it.findViewById<View>(R.id.registerInstruction) as TextView
            emailSignInGroup= it.findViewById<View>(R.id.emailSignInGroup) as RelativeLayout

            signInWithEmailTextView=it.findViewById<View>(R.id.signInWithEmailTextView) as TextView
            signInWithFacebookTextView=it.findViewById<View>(R.id.signInWithFacebookTextView) as TextView
            signInWithGoogleTextView=it.findViewById<View>(R.id.signInWithGoogleTextView) as TextView
        }



        // Fonts come from shared static typefaces on MyApplication.
        mSignUpBtn?.typeface = MyApplication.FONT_SUKHUMVITSET_LIGHT
        mTermText?.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mPrivacyText?.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT

        mVersionText?.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mLoginWith?.typeface = MyApplication.FONT_SUKHUMVITSET_LIGHT
        mRegisterInstruction?.typeface= MyApplication.FONT_SUKHUMVITSET_LIGHT
        mSkipButton?.typeface = MyApplication.FONT_SUKHUMVITSET_LIGHT

        signInWithEmailTextView?.typeface= MyApplication.FONT_SUKHUMVITSET_LIGHT
        signInWithFacebookTextView?.typeface= MyApplication.FONT_SUKHUMVITSET_LIGHT
        signInWithGoogleTextView?.typeface= MyApplication.FONT_SUKHUMVITSET_LIGHT


        // All clickable views share the single onClick below, which tells them apart by view ID.
        mGoogleBtn?.setOnClickListener(this)
        mSignUpBtn?.setOnClickListener(this)

        mSkipButton?.setOnClickListener(this)
        mTermText?.setOnClickListener(this)
        mPrivacyText?.setOnClickListener(this)
        emailSignInGroup?.setOnClickListener(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        try {
            // Every result goes to the Facebook manager first, because Facebook uses its own
            // request codes.
            mCallbackManager?.onActivityResult(requestCode, resultCode, data)
            // RC_SIGN_IN matches the code used when the Google intent is started in onClick.
            if (requestCode == RC_SIGN_IN) {
                val task = GoogleSignIn.getSignedInAccountFromIntent(data)

                // The task is passed on unchecked, so the host must deal with a failed or
                // cancelled Google sign-in.
                mListener?.onLoginFragmentLoginWithGoogle(task)
            }

        } catch (e: IllegalArgumentException) {
            // An IllegalArgumentException from either handler is logged and swallowed, and that
            // result is then dropped.
            Utils.logError(TAG, e)
        }
    }

    /**
     * A null view is ignored.
     */
    override fun onClick(v: View?) {
        when {
            v != null -> when (v.id) {
                R.id.SignUpButton -> mListener?.onLoginFragmentSignUp()
                // The listener passes itself along so the email sign-in flow can report back to
                // the same host.
                R.id.emailSignInGroup -> mListener?.onLoginFragmentEmailSignIn(mListener!!)
                R.id.googleLoginGroup -> {
                    // If the client was never built, there is no intent and the tap is ignored.
                    val signInIntent = mSignInClient?.signInIntent
                    if (signInIntent != null) {
                        startActivityForResult(signInIntent, RC_SIGN_IN)
                    }
                }
                R.id.skipButton -> mListener?.onLoginFragmentSkip()
                R.id.termTextView -> mListener?.onLoginFragmentShowTerm()
                R.id.privacyTextView -> mListener?.onLoginFragmentShowPrivacy()
                R.id.forgetPasswordButton -> mListener?.onLoginFragmentForgetPassword()
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails at attach time if the host activity does not implement the callbacks.
        if (context is OnLoginFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnLoginFragmentInteractionListener")
        }



    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Callbacks the host activity implements to act on each login choice and result.
     */
    interface OnLoginFragmentInteractionListener {
        fun onLoginFragmentSignUp()
        fun onLoginFragmentForgetPassword()

        /**
         * The task may hold a failed sign-in, and the implementer must read its result and handle
         * the error.
         */
        fun onLoginFragmentLoginWithGoogle(completedTask: Task<GoogleSignInAccount>)
        fun onLoginFragmentLoginWithFacebook(token: AccessToken)
        fun onLoginFragmentSkip()
        fun onLoginFragmentShowTerm()
        fun onLoginFragmentShowPrivacy()
        fun onLoginFragmentLoginWithEmail(email:String,password:String)

        fun onLoginFragmentEmailSignIn(listener: OnLoginFragmentInteractionListener)


    }

    companion object {

        private const val TAG = "LoginMainFragment"
        /**
         * Request code shared by startActivityForResult and the check in onActivityResult.
         */
        private const val RC_SIGN_IN = 9001


        /**
         * Takes no arguments and builds a plain instance, because the fragment needs no setup
         * state.
         */
        fun newInstance(): LoginMainFragment {
            val fragment = LoginMainFragment()
            return fragment
        }
    }
}
