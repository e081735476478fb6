/*
 * Collects sign-up input (an email, a password typed twice and a display name), checks it and
 * hands the values to the hosting activity through OnSignUpFragmentInteractionListener. onAttach
 * stores the host as the listener, and onDetach clears it. onActivityCreated looks up the views
 * from the inflated layout, applies the app fonts, routes both buttons to onClick and reports a
 * screen view to analytics. In onClick, the close button forwards straight to the host. The next
 * button runs the checks in a fixed order and calls onSignUpFragmentNext only when all of them
 * pass.
 */
package net.evvotec.app.dltvelearning.login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import net.evvotec.app.dltvelearning.MyApplication
import net.evvotec.app.dltvelearning.R
import net.evvotec.app.dltvelearning.TCAnalytic

class LoginSignUpFragment : Fragment(), View.OnClickListener {

    private var mSignUpTextView: TextView? = null
    private var mEmailTextView: TextView? = null
    private var mPasswordTextView: TextView? = null
    private var mReTypeTextView: TextView? = null
    private var mPassword2TextView: TextView? = null
    private var mDSPNameTextView: TextView? = null
    private var mDSPName2TextView: TextView? = null
    private var mEmailEditText: EditText? = null
    private var mPasswordEditText: EditText? = null
    private var mPassword2EditText: EditText? = null
    private var mDSPNameEditText: EditText? = null
    private var mNextButton: Button? = null
    private var mCloseBtn: ImageButton? = null

    private var mListener: OnSignUpFragmentInteractionListener? = null

    private var mTCAnalytic: TCAnalytic? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login_sign_up, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The views are looked up here, after onCreateView, so view!! depends on onCreateView
        // having returned the inflated layout. A missing id or a widget of another type fails at
        // the cast and crashes.
        mSignUpTextView     = view!!.findViewById(R.id.signUpTextView) as TextView
        mEmailTextView      = view!!.findViewById(R.id.emailTextView) as TextView
        mPasswordTextView   = view!!.findViewById(R.id.passwordTextView) as TextView
        mReTypeTextView     = view!!.findViewById(R.id.retypeTextView) as TextView
        mPassword2TextView  = view!!.findViewById(R.id.password2TextView) as TextView
        mDSPNameTextView    = view!!.findViewById(R.id.dspNameTextView) as TextView
        mDSPName2TextView   = view!!.findViewById(R.id.dspName2TextView) as TextView
        mEmailEditText      = view!!.findViewById(R.id.emailEditText) as EditText
        mPasswordEditText   = view!!.findViewById(R.id.passwordEditText) as EditText
        mPassword2EditText  = view!!.findViewById(R.id.password2EditText) as EditText
        mDSPNameEditText    = view!!.findViewById(R.id.dspNameEditText) as EditText
        mNextButton         = view!!.findViewById(R.id.nextButton) as Button
        mCloseBtn           = view!!.findViewById(R.id.closeBtn) as ImageButton

        mSignUpTextView!!.typeface = MyApplication.FONT_SUKHUMVITSET_MEDIUM
        mEmailTextView!!.typeface = MyApplication.FONT_SUKHUMVITSET_BOLD
        mPasswordTextView!!.typeface = MyApplication.FONT_SUKHUMVITSET_BOLD
        mReTypeTextView!!.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mPassword2TextView!!.typeface = MyApplication.FONT_SUKHUMVITSET_BOLD
        mDSPNameTextView!!.typeface = MyApplication.FONT_SUKHUMVITSET_BOLD
        mDSPName2TextView!!.typeface = MyApplication.FONT_SUKHUMVITSET_BOLD
        mEmailEditText!!.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mPasswordEditText!!.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mPassword2EditText!!.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mDSPNameEditText!!.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mNextButton!!.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT

        // Both buttons share this fragment as their click listener, and onClick tells them apart
        // by view id.
        mCloseBtn!!.setOnClickListener(this)
        mNextButton!!.setOnClickListener(this)

        // Analytics is set up only while an activity is attached. Otherwise mTCAnalytic stays null
        // and the safe call skips the screen report.
        mTCAnalytic = activity?.let { TCAnalytic.getInstant(it) }
        mTCAnalytic?.sendScreens(getString(R.string.screen_signup))
    }

    companion object {
        fun newInstance(): LoginSignUpFragment {
            return LoginSignUpFragment()
        }
    }

    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.closeBtn -> {
                    if (mListener != null)
                        mListener!!.onSignUpFragmentClose()
                }
                R.id.nextButton -> {
                    // The checks stop at the first failure, show one long toast and return without
                    // calling the listener. For example, an empty email together with mismatched
                    // passwords reports only the email.
                    if (mEmailEditText?.text.isNullOrEmpty()) {
                        Toast.makeText(activity, "กรุณากรอก E-MAIL ค่ะ!", Toast.LENGTH_LONG).show()
                        return
                    }
                    if (mPasswordEditText?.text.isNullOrEmpty()) {
                        Toast.makeText(activity, "กรุณากรอก PASSWORD ค่ะ!", Toast.LENGTH_LONG).show()
                        return
                    }
                    // The password and the retyped password must be exactly equal, and case counts
                    // because equals is called without ignoreCase. An empty password never reaches
                    // this check because the check above catches it.
                    if (!mPasswordEditText?.text.toString().equals(mPassword2EditText?.text.toString())) {
                        Toast.makeText(activity, "กรุณากรอก PASSWORD ให้เหมือนกันทั้ง 2 ช่องค่ะ !", Toast.LENGTH_LONG).show()
                        return
                    }
                    if (mDSPNameEditText?.text.isNullOrEmpty()) {
                        Toast.makeText(activity, "กรุณากรอก DISPLAY NAME ค่ะ !", Toast.LENGTH_LONG).show()
                        return
                    }
                    // After onDetach the listener is null, so the click does nothing. The values
                    // are passed untrimmed, so any leading or trailing spaces reach the host.
                    if (mListener != null) {
                        mListener!!.onSignUpFragmentNext(mEmailEditText?.text.toString(), mPasswordEditText?.text.toString(), mDSPNameEditText?.text.toString())
                    }
                }
            }
        }
    }

    /**
     * The host activity must implement the interface. Otherwise attaching throws at once, rather
     * than failing later on a click.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnSignUpFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnSignUpFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the reference to the detached activity, so clicks that arrive after detach become
        // no-ops.
        mListener = null
    }

    interface OnSignUpFragmentInteractionListener {
        fun onSignUpFragmentClose()
        fun onSignUpFragmentNext(email: String, password: String, dsp_name: String)
    }
}
