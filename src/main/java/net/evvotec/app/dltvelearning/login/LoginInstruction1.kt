/*
 * Fragment that inflates fragment_login_instruction1 and reports taps on its Next button to the
 * hosting context. onAttach requires the host to implement the nested listener interface and keeps
 * it, onActivityCreated wires the button once the view exists, onClick forwards only
 * instruction1_next taps, and onDetach drops the host reference.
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
 * Use the [LoginInstruction1.newInstance] factory method to
 * create an instance of this fragment.
 */
class LoginInstruction1 : Fragment(), View.OnClickListener {
    /**
     * Set in onAttach and cleared in onDetach; while null, onClick's safe call ignores taps.
     */
    private var mListener: OnLoginInstruction1FragmentInteractionListener? = null
    private var mNextButton : Button? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login_instruction1, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // onCreateView has already returned the view here, so view!! holds; the cast throws if
        // instruction1_next is not a Button.
        mNextButton = view!!.findViewById<View>(R.id.instruction1_next) as Button
        mNextButton!!.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v != null && v.id == R.id.instruction1_next){
            mListener?.onLoginInstruction1Next()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnLoginInstruction1FragmentInteractionListener) {
            mListener = context
        } else {
            // Fails at attach time instead of letting Next taps go nowhere later.
            throw RuntimeException("$context must implement OnLoginInstruction1FragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    interface OnLoginInstruction1FragmentInteractionListener {
        fun onLoginInstruction1Next()
    }

    companion object {
        fun newInstance(): LoginInstruction1 = LoginInstruction1()
    }
}
