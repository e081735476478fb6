/*
 * A message-only progress dialog that keeps its text in msg, so setMessage may run before the view
 * exists. onStart copies msg into the layout's TextView once the view is there, and setMessage
 * also updates that view directly when it is already shown. The window has no title bar, and show
 * adds the fragment under a fixed tag through the activity's support fragment manager.
 */
package net.evvotec.widget

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import net.evvotec.app.dltvelearning.R

class TCProgressDialog : DialogFragment() {
    private var msg: String = "Please Wait..."

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_tcprogress_dialog, container, false)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun dismiss() {
        try {
            if (isAdded && !parentFragmentManager.isStateSaved)
                super.dismissAllowingStateLoss()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    fun setMessage(msg: String) {
        this.msg = msg
        view?.let {
            it.findViewById<TextView>(R.id.textView)?.let { tv ->
                tv.text = msg
            }
        }
    }

    override fun onStart() {
        super.onStart()
        view?.let {
            it.findViewById<TextView>(R.id.textView)?.let { tv ->
                tv.text = msg
            }
        }
    }

    /**
     * The cast throws if act is a non-null Activity that is not a FragmentActivity; a null act
     * does nothing.
     */
    fun show(act: Activity?) {
        act as FragmentActivity?
        act?.let {
            it.supportFragmentManager?.let { fm ->
                this.show(fm, "progress_dialog")
            }
        }
    }

    /**
     * Unlike dismiss, this skips the attached and saved-state checks.
     */
    fun hide() {
        this.dismissAllowingStateLoss()
    }
}
