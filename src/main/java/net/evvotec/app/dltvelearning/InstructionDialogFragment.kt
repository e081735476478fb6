/*
 * Shows a full-screen dialog with a transparent background that holds three instruction images.
 * Tapping an image slides it off to the left and fades it out. Tapping the third image also
 * records through Globals that the instruction has been shown, then dismisses the dialog one
 * animation length later.
 */
package net.evvotec.app.dltvelearning

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.ImageView
import androidx.fragment.app.DialogFragment

class InstructionDialogFragment : DialogFragment() {
    var TAG = "InstructionDialogFragment"

    /**
     * Milliseconds, used both for the slide-out animation and for the dismissal delay, so the
     * dialog closes just as the last image finishes leaving.
     */
    var duration = 450

    companion object {
        fun newInstance(): InstructionDialogFragment {
            return InstructionDialogFragment()
        }
    }

    /**
     * Moves the view left by its own current width while fading it to transparent, then sets it
     * GONE when the animation ends. A view not yet laid out has width 0, so it only fades.
     */
    fun setAnimateGone(view: View) {
        view.animate()
            .translationX(-view.width.toFloat())
            .alpha(0F)
            .setDuration(duration.toLong())
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    view.visibility = View.GONE
                }
            })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    override fun onDetach() {
        super.onDetach()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(context!!, android.R.style.Theme_Black_NoTitleBar_Fullscreen)

        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawableResource(R.color.transparent)
        // Taps outside the content do not cancel the dialog.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.fragment_instruction_dialog)
        val imageInstruction1 = dialog.findViewById<View>(R.id.image_instruction1) as ImageView
        val imageInstruction2 = dialog.findViewById<View>(R.id.image_instruction2) as ImageView
        val imageInstruction3 = dialog.findViewById<View>(R.id.image_instruction3) as ImageView

        imageInstruction1.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Log.d(TAG, "image_instruction1")
                setAnimateGone(imageInstruction1)
            }
        });

        imageInstruction2.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Log.d(TAG, "image_instruction2")
                setAnimateGone(imageInstruction2)
            }
        });

        imageInstruction3.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                Log.d(TAG, "image_instruction3")
                // The flag is set at tap time, before the animation or the dismissal runs.
                Globals.setAlreadyShowInstruction(true)
                setAnimateGone(imageInstruction3)

                // Dismiss once the last instruction has finished animating out
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        // The fragment may have been removed during the delay, and then nothing is
                        // dismissed. dismissAllowingStateLoss lets the dismissal go through even
                        // after the host has saved its state.
                        if (this@InstructionDialogFragment.isAdded) {
                            this@InstructionDialogFragment.dismissAllowingStateLoss()
                        }
                    }
                }, duration.toLong())
            }
        });

        return dialog
    }
}
