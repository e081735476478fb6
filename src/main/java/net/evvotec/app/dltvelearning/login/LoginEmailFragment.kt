/*
 * Shows the email login form. It requires both fields to be non-empty, then hands the email and
 * password to a login listener. The listener comes from the hosting context in onAttach, which
 * throws if the host does not implement the interface. Views are looked up and wired in
 * onActivityCreated, so clicks are handled only after that step. The close button returns to the
 * login main screen, but only when the host is a LoginActivity.
 */
package net.evvotec.app.dltvelearning.login

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast

import androidx.fragment.app.Fragment

import net.evvotec.app.dltvelearning.MyApplication
import net.evvotec.app.dltvelearning.R
import net.evvotec.app.dltvelearning.TCAnalytic

class LoginEmailFragment : Fragment(), View.OnClickListener {


    private var mTCAnalytic: TCAnalytic? = null

    private var mEmailEditText: EditText? = null
    private var mPasswordEditText: EditText? = null
    private var mForgetPassBtn: Button? = null
    private var mLoginBtn: Button? = null
    /**
     * Cleared in onDetach, so clicks after detaching reach no listener.
     */
    private var mListener: LoginMainFragment.OnLoginFragmentInteractionListener? = null
    private var mCloseBtn: ImageButton? = null

    companion object {
        /**
         * onAttach later overwrites this listener with the host context. The value is not stored
         * in the fragment arguments, so it is lost if the system recreates the fragment.
         */
        fun newInstance(listener: LoginMainFragment.OnLoginFragmentInteractionListener): LoginEmailFragment {
            val fragment = LoginEmailFragment()
            fragment.mListener = listener
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login_email, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view exists here because onCreateView has already returned it. The lookups run only
        // if the view is non-null.
        view?.let {
            mEmailEditText = it.findViewById<View>(R.id.emailEditText) as EditText
            mPasswordEditText = it.findViewById<View>(R.id.passwordEditText) as EditText
            mForgetPassBtn = it.findViewById<View>(R.id.forgetPasswordButton) as Button
            mLoginBtn = it.findViewById<View>(R.id.loginButton) as Button
            mCloseBtn = it.findViewById<View>(R.id.closeBtn) as ImageButton
        }

        mEmailEditText?.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mPasswordEditText?.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT

        mForgetPassBtn?.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mLoginBtn?.typeface = MyApplication.FONT_SUKHUMVITSET_BOLD

        mForgetPassBtn?.setOnClickListener(this)

        mCloseBtn?.setOnClickListener(this)

        mLoginBtn?.setOnClickListener(this)

        // When there is no activity, no analytic instance is made and no screen event is sent.
        mTCAnalytic = activity?.let { TCAnalytic.getInstant(it) }

        mTCAnalytic?.sendScreens(getString(R.string.screen_signin_email))
    }

    override fun onClick(v: View?) {
        // Inside run, id means v.id, and the bare return statements below leave onClick itself.
        v?.run {
            when (id) {
                // The safe cast makes this a no-op when the host activity is not a LoginActivity.
                R.id.closeBtn -> (activity as? LoginActivity)?.backToLoginMain()
                R.id.forgetPasswordButton -> mListener?.onLoginFragmentForgetPassword()
                R.id.loginButton -> {
                    // TextUtils.isEmpty is true for null or zero-length text. A field holding only
                    // spaces passes and is sent as typed.
                    if (TextUtils.isEmpty(mEmailEditText?.text)) {
                        Toast.makeText(activity, "กรุณากรอก E-MAIL ค่ะ!", Toast.LENGTH_LONG).show()
                        return
                    }

                    if (TextUtils.isEmpty(mPasswordEditText?.text)) {
                        Toast.makeText(activity, "กรุณากรอก PASSWORD ค่ะ!", Toast.LENGTH_LONG).show()
                        return
                    }

                    // Reaching this line means both texts were non-null, because isEmpty returns
                    // true for null.
                    mListener?.onLoginFragmentLoginWithEmail(mEmailEditText!!.text.toString(),
                            mPasswordEditText!!.text.toString())
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the listener interface, otherwise attaching fails with a
        // RuntimeException.
        if (context is LoginMainFragment.OnLoginFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnLoginFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

}
