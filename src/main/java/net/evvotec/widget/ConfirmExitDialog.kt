package net.evvotec.widget

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Asks whether to leave the app. Yes finishes the activity that shows the dialog; No only closes
 * the dialog.
 */
class ConfirmExitDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(requireActivity())
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setMessage("ต้องการออกจากแอปพลิเคชันใช่หรือไม่")
            .setPositiveButton(android.R.string.ok) { _, _ ->
                dismiss()
                activity?.finish()
            }
            .setNegativeButton(android.R.string.cancel) { _, _ -> dismiss() }
            .create()
    }

    /**
     * When the fragment is not added, or state is already saved, dismissing is skipped.
     */
    override fun dismiss() {
        try {
            if (isAdded && !parentFragmentManager.isStateSaved)
                super.dismissAllowingStateLoss()
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
