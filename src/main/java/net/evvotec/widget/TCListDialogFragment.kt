/*
 * Shows a titled list of choices and reports either the picked item or a plain close to a
 * callback. The list and callback live only in fields set by newInstance. It also copies each
 * item's title into titleList, so list positions match choiceList indexes. A pick clears
 * needSendDismissCallback before dismissing, so onDismiss reports onDialogClose only when the
 * dialog closes without a selection.
 */
package net.evvotec.widget

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * Display Quality Selection Dialog
 */
class TCListDialogFragment : DialogFragment() {

    interface TCListDialogCallback {
        fun onDialogClose(dialog: DialogInterface)
        fun onSelectItem(choiceItem: TCChoiceItem)
    }

    var callback : TCListDialogCallback? = null
    private var choiceList = ArrayList<TCChoiceItem>()
    private val titleList = ArrayList<String>()
    private var needSendDismissCallback = true

    /**
     * Runs on an existing instance but configures and returns a new fragment; the given list is
     * kept by reference, not copied.
     */
    fun newInstance(choiceList: ArrayList<TCChoiceItem>, callback : TCListDialogCallback): TCListDialogFragment {
        val fragment = TCListDialogFragment()
        fragment.callback = callback
        fragment.choiceList = choiceList
        fragment.titleList.clear()
        choiceList.forEach {
            fragment.titleList.add(it.title)
        }
        return fragment
    }

    /**
     * The list and callback are only in fields, which a recreation does not bring back, so a
     * restored dialog closes at once instead of showing an empty list.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState != null) {
            showsDialog = false
            dismiss()
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        super.onCreateDialog(savedInstanceState)
        return activity?.let {
            val builder = AlertDialog.Builder(it)
            builder.setTitle("Choose Quality")
                    .setItems(titleList.toTypedArray()) { dialog, which ->
                        // The 'which' argument contains the index position of the selected item
                        callback?.let { u ->
                            u.onSelectItem(choiceList[which])
                        }
                        // Set before dismissing so the onDismiss that follows does not also report
                        // onDialogClose after onSelectItem.
                        needSendDismissCallback = false
                        try {
                            // When the fragment is detached or state is saved, the dialog stays
                            // open after the pick while needSendDismissCallback stays false.
                            if (isAdded && !parentFragmentManager.isStateSaved) {
                                dialog.dismiss()
                            }
                        } finally {
                        }
                    }
            builder.create()
        } as Dialog
    }

    /**
     * Any exception from the callback or the superclass is printed instead of thrown.
     */
    override fun onDismiss(dialog: DialogInterface) {
        try {
            if (needSendDismissCallback) {
                callback?.let {
                    it.onDialogClose(dialog)
                }
            }
            super.onDismiss(dialog)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
