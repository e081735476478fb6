/*
 * Shows the forgotten-password screen, where the user enters an email and taps send or close. Both
 * actions are forwarded to the hosting context through
 * OnForgotPasswordFragmentInteractionListener. That listener is taken in onAttach and dropped in
 * onDetach. The views are looked up with non-null assertions in onActivityCreated, so the layout
 * must contain every expected id. The send action only checks that the email field is not empty
 * before passing its text on.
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

/**
 * A simple [Fragment] subclass.
 * Use the [LoginForgetPasswordFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class LoginForgetPasswordFragment : Fragment(), View.OnClickListener {

    /**
     * Null before attach and after detach. The click handlers check for this and drop the click.
     */
    private var mListener: OnForgotPasswordFragmentInteractionListener? = null

    private var mForgotTextView: TextView? = null
    private var mForgotTitle: TextView? = null
    private var mEmailTextView: TextView? = null
    private var mEmailEditText: EditText? = null
    private var mSendButton: Button? = null
    private var mCloseBtn: ImageButton? = null

    private var mTCAnalytic: TCAnalytic? = null

    companion object {
        /**
         * Takes no arguments, so the fragment carries no state in its arguments bundle.
         */
        fun newInstance(): LoginForgetPasswordFragment {
            return LoginForgetPasswordFragment()
        }
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login_forget_password, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // view!! relies on onCreateView having returned a view, which it always does here. A
        // missing id or a wrong widget type throws during this step.
        mForgotTextView = view!!.findViewById<View>(R.id.forgotPasswordTextView) as TextView
        mForgotTitle = view!!.findViewById<View>(R.id.forgotPasswordTitle) as TextView
        mEmailTextView = view!!.findViewById<View>(R.id.emailTextView) as TextView
        mEmailEditText = view!!.findViewById<View>(R.id.emailEditText) as EditText
        mSendButton = view!!.findViewById<View>(R.id.sendButton) as Button
        mCloseBtn = view!!.findViewById<View>(R.id.closeBtn) as ImageButton

        mForgotTextView!!.typeface = MyApplication.FONT_SUKHUMVITSET_MEDIUM
        mForgotTitle!!.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mEmailTextView!!.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mEmailEditText!!.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mSendButton!!.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT

        mCloseBtn!!.setOnClickListener(this)
        mSendButton!!.setOnClickListener(this)

        // The analytics screen event is sent only when the fragment has an activity.
        mTCAnalytic = activity?.let { TCAnalytic.getInstant(it) }

        mTCAnalytic?.sendScreens(getString(R.string.screen_forgetpassword))
    }

    override fun onClick(v: View?) {
        // A null view is ignored, so only the two wired buttons reach the when below.
        if (v == null)
            return

        when (v.id) {
            R.id.closeBtn -> if (mListener != null) {
                mListener!!.onLoginForgetPasswordClose()
            }
            R.id.sendButton -> {
                // isEmpty checks only the length. Spaces or a malformed address pass and are sent
                // unchanged.
                if (mEmailEditText!!.text.isEmpty()) {
                    Toast.makeText(activity, "กรุณากรอก E-MAIL ค่ะ!", Toast.LENGTH_LONG).show()
                    return
                }
                // After onDetach the listener is null, so a late tap sends nothing.
                if (mListener != null) {
                    mListener!!.onLoginForgetPasswordSend(mEmailEditText!!.text.toString())
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the interface, otherwise attaching throws a RuntimeException.
        if (context is OnForgotPasswordFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException(
                    context.toString() + " must implement OnForgotPasswordFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }


    /**
     * Implemented by the hosting context. Send receives the email exactly as typed, and close
     * takes no data.
     */
    interface OnForgotPasswordFragmentInteractionListener {
        fun onLoginForgetPasswordSend(email: String)
        fun onLoginForgetPasswordClose()
    }
}
