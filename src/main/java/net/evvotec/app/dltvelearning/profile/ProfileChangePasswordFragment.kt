/*
 * Shows a change-password form and hands the entered values to the hosting activity. onAttach
 * requires the host to implement the nested listener interface and stores it. onActivityCreated
 * looks up the views, sets their fonts and sends clicks on the close and save buttons to onClick.
 * onClick either asks the listener to close the form, or checks the three fields and then passes
 * the current and new password to the listener. onDetach clears the listener, so clicks after
 * detaching reach no one.
 */
package net.evvotec.app.dltvelearning.profile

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

class ProfileChangePasswordFragment : Fragment(), View.OnClickListener {

    /**
     * These view fields stay null until onActivityCreated fills them, and the !! uses in onClick
     * depend on that having run first.
     */
    internal var mCloseBtn: ImageButton? = null

    internal var mChangePasswordTextView: TextView? = null

    internal var mCurrentTextView: TextView? = null
    internal var mPasswordTextView: TextView? = null
    internal var mNewTextView: TextView? = null
    internal var mNewPasswordTextView: TextView? = null
    internal var mReTypeTextView: TextView? = null
    internal var mPassword2TextView: TextView? = null

    internal var mCurrentPasswordEditText: EditText? = null
    internal var mNewPasswordEditText: EditText? = null
    internal var mPassword2EditText: EditText? = null

    internal var mSaveButton: Button? = null

    /**
     * The host activity, set in onAttach and cleared in onDetach. Every call through it uses ?.,
     * so events are dropped quietly while no host is attached.
     */
    private var mListener: OnChangePasswordFragmentInteractionListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_profile_change_password, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // view is the layout inflated in onCreateView, so it is non-null here. Each cast throws if
        // the id points to a widget of a different type.
        mCloseBtn = view!!.findViewById<View>(R.id.closeBtn) as ImageButton

        mChangePasswordTextView = view!!.findViewById<View>(R.id.changePasswordTextView) as TextView

        mCurrentTextView = view!!.findViewById<View>(R.id.currentTextView) as TextView
        mPasswordTextView = view!!.findViewById<View>(R.id.passwordTextView) as TextView
        mNewTextView = view!!.findViewById<View>(R.id.newTextView) as TextView
        mNewPasswordTextView = view!!.findViewById<View>(R.id.newpasswordTextView) as TextView
        mReTypeTextView = view!!.findViewById<View>(R.id.retypeTextView) as TextView
        mPassword2TextView = view!!.findViewById<View>(R.id.password2TextView) as TextView

        mCurrentPasswordEditText = view!!.findViewById<View>(R.id.currentpasswordEditText) as EditText
        mNewPasswordEditText = view!!.findViewById<View>(R.id.newpasswordEditText) as EditText
        mPassword2EditText = view!!.findViewById<View>(R.id.password2EditText) as EditText

        mSaveButton = view!!.findViewById<View>(R.id.saveButton) as Button

        mChangePasswordTextView?.typeface = MyApplication.FONT_SUKHUMVITSET_MEDIUM

        mCurrentTextView?.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mPasswordTextView?.typeface = MyApplication.FONT_SUKHUMVITSET_BOLD
        mNewTextView?.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mNewPasswordTextView?.typeface = MyApplication.FONT_SUKHUMVITSET_BOLD
        mReTypeTextView?.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mPassword2TextView?.typeface = MyApplication.FONT_SUKHUMVITSET_BOLD

        mCurrentPasswordEditText?.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mNewPasswordEditText?.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT
        mPassword2EditText?.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT

        mSaveButton?.typeface = MyApplication.FONT_SUKHUMVITSET_TEXT

        // The fragment listens to both buttons itself, and onClick tells them apart by view id.
        mCloseBtn?.setOnClickListener(this)

        mSaveButton?.setOnClickListener(this)

    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.closeBtn -> mListener?.onChangePasswordFragmentClose()
            R.id.saveButton -> {


                // The checks run in order and stop at the first failure, showing a long toast.
                // They reject an empty current password, then an empty new password, then a new
                // password that differs from its retyped copy.
                if (mCurrentPasswordEditText!!.text.length == 0) {
                    Toast.makeText(activity, "กรุณากรอก PASSWORD ปัจจุบันค่ะ!", Toast.LENGTH_LONG).show()
                    return
                } else if (mNewPasswordEditText!!.text.length == 0) {
                    Toast.makeText(activity, "กรุณากรอก PASSWORD ใหม่ค่ะ!", Toast.LENGTH_LONG).show()
                    return
                } else if (!mNewPasswordEditText!!.text.toString().equals(mPassword2EditText!!.text.toString(), false)) {
                    Toast.makeText(activity, "กรุณากรอก PASSWORD ให้เหมือนกันทั้ง 2 ช่องค่ะ !", Toast.LENGTH_LONG).show()
                    return
                }

                // The retyped copy is not passed on. Only the current and new passwords reach the
                // host, which carries out the change itself.
                mListener?.run {
                    onChangePasswordFragmentSave(mCurrentPasswordEditText!!.text.toString(), mNewPasswordEditText!!.text.toString())
                }

            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws a RuntimeException at attach time if the host does not implement the listener,
        // instead of failing later on a click.
        if (context is OnChangePasswordFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnChangePasswordFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }


    interface OnChangePasswordFragmentInteractionListener {
        fun onChangePasswordFragmentClose()
        fun onChangePasswordFragmentSave(currentPassord: String, newPassword: String)
    }

    companion object {

        /**
         * Factory with no arguments, so the fragment keeps no state in an arguments bundle.
         */
        fun newInstance(): ProfileChangePasswordFragment {
            return ProfileChangePasswordFragment()
        }

    }

}
