/*
 * Builds a single-button alert from fragment arguments that the three companion factories write
 * under fixed keys, so the dialog can be rebuilt from them. onCreateDialog picks one of three
 * forms. A zero msg gives plain text, a nonzero layout gives an inflated custom title, and any
 * other case gives a standard icon, title and message. Every OK button calls the overridden
 * dismiss, which does nothing once the fragment is detached or its manager has saved state.
 */
package net.evvotec.widget

import android.app.Dialog
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

class AlertDialogFragment : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Each factory stores all four keys, so these reads depend on arguments being set; a
        // fragment built without a factory has null arguments and throws here. A value of 0 in
        // view or msg means none was given.
        val layoutRes = arguments!!.getInt("view")
        val title = arguments!!.getInt("title")
        val msg = arguments!!.getInt("msg")
        val msgText = arguments!!.getString("msg_text", "")

        // A plain text message is used only when no message resource was given
        if (msg == 0) {
            return AlertDialog.Builder(activity!!)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(title)
                .setMessage(msgText)
                .setPositiveButton(android.R.string.ok)
                { _, _ -> dismiss() }.create()
        }

        // For example, newInstance(layout, t, m) with a nonzero layout and message takes the first
        // branch and shows the inflated view as the custom title. newInstance(t, m) stores view as
        // 0 and takes the second branch.
        var view: View
        return if (layoutRes != 0) {
            view = activity!!.layoutInflater.inflate(layoutRes, null)
            AlertDialog.Builder(activity!!)
                .setTitle(title)
                .setMessage(msg)
                .setCustomTitle(view)
                .setPositiveButton(android.R.string.ok)
                { _, _ -> dismiss() }.create()
        } else {
            AlertDialog.Builder(activity!!)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(android.R.string.ok)
                { _, _ -> dismiss() }.create()
        }
    }

    /**
     * Dismisses only while attached and before state is saved, otherwise the call has no effect;
     * any exception is printed instead of thrown.
     */
    override fun dismiss() {
        try {
            if (isAdded && !parentFragmentManager.isStateSaved)
                super.dismissAllowingStateLoss()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    companion object {

        /**
         * Stores msg as 0 so onCreateDialog shows msg_text as a plain string.
         */
        fun newInstance(title: Int, msg_text: String): DialogFragment {
            val dialog: AlertDialogFragment = AlertDialogFragment()
            val args = Bundle()
            args.putInt("view", 0)
            args.putInt("title", title)
            args.putInt("msg", 0)
            args.putString("msg_text", msg_text)
            dialog.arguments = args
            return dialog
        }

        fun newInstance(title: Int, msg: Int): DialogFragment {
            val dialog: AlertDialogFragment = AlertDialogFragment()
            val args = Bundle()
            args.putInt("view", 0)
            args.putInt("title", title)
            args.putInt("msg", msg)
            args.putString("msg_text", "")
            dialog.arguments = args
            return dialog
        }

        fun newInstance(view: Int, title: Int, msg: Int): DialogFragment {
            val dialog: AlertDialogFragment = AlertDialogFragment()
            val args = Bundle()
            args.putInt("view", view)
            args.putInt("title", title)
            args.putInt("msg", msg)
            args.putString("msg_text", "")
            dialog.arguments = args
            return dialog
        }
    }
}
