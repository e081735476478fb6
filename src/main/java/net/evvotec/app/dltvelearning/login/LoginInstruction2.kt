/*
 * Second instruction fragment, built like the first: it inflates fragment_login_instruction2,
 * binds instruction2_next after the view is created, and calls onLoginInstruction2Next on the
 * attached host. The host must implement the nested interface or onAttach throws, and the
 * reference is dropped in onDetach so a detached fragment never calls back.
 */
package net.evvotec.app.dltvelearning.login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import net.evvotec.app.dltvelearning.R

/**
 * A simple [Fragment] subclass.
 * Use the [LoginInstruction2.newInstance] factory method to
 * create an instance of this fragment.
 */
class LoginInstruction2 : Fragment(), View.OnClickListener {
    private var mListener: OnLoginInstruction2FragmentInteractionListener? = null
    private var mNextButton : Button? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login_instruction2, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Needs onCreateView to have produced a view; a missing id or a non-Button view fails here
        // with an exception.
        mNextButton = view!!.findViewById<View>(R.id.instruction2_next) as Button
        mNextButton!!.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        // The id check keeps other views that might share this listener from advancing the flow.
        if (v != null && v.id == R.id.instruction2_next){
            mListener?.onLoginInstruction2Next()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnLoginInstruction2FragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnLoginInstruction2FragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Prevents holding the host after detach; later clicks become no-ops.
        mListener = null
    }

    interface OnLoginInstruction2FragmentInteractionListener {
        fun onLoginInstruction2Next()
    }

    companion object {
        fun newInstance(): LoginInstruction2 = LoginInstruction2()
    }
}
