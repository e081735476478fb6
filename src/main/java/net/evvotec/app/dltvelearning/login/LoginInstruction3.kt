/*
 * Third instruction fragment: it inflates fragment_login_instruction3 and turns a tap on
 * instruction3_next into onLoginInstruction3Next on the host context. Order matters: onAttach
 * stores the host, onActivityCreated attaches the click handler after the view exists, and
 * onDetach clears the host so the safe call in onClick skips it.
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
 * Use the [LoginInstruction3.newInstance] factory method to
 * create an instance of this fragment.
 */
class LoginInstruction3 : Fragment(), View.OnClickListener {
    /**
     * Only non-null between onAttach and onDetach.
     */
    private var mListener: OnLoginInstruction3FragmentInteractionListener? = null
    private var mNextButton : Button? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_login_instruction3, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs after onCreateView, so view is non-null; the cast requires instruction3_next to be
        // a Button in the layout.
        mNextButton = view!!.findViewById<View>(R.id.instruction3_next) as Button
        mNextButton!!.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        if (v != null && v.id == R.id.instruction3_next){
            mListener?.onLoginInstruction3Next()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnLoginInstruction3FragmentInteractionListener) {
            mListener = context
        } else {
            // Any host context lacking the interface, such as a plain Activity, stops attachment
            // here.
            throw RuntimeException("$context must implement OnLoginInstruction3FragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    interface OnLoginInstruction3FragmentInteractionListener {
        fun onLoginInstruction3Next()
    }

    companion object {
        /**
         * Takes no arguments, so no Bundle is set on the new fragment.
         */
        fun newInstance(): LoginInstruction3 = LoginInstruction3()
    }
}
