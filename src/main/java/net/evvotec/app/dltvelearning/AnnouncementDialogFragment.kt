/*
 * Shows an announcement image in a title-less dialog with a transparent background. Tapping
 * outside does not close it; the close icon does, and so does the image when the announcement's
 * link starts with "http". In that case the link is also passed to the host activity. newInstance
 * stores the announcement in a field, and onCreateDialog reads it, wires the click handlers and
 * starts an AQuery image load. The host is kept as the listener from onAttach until onDetach, so
 * the host must implement OnAnnouncementClickListener.
 */
package net.evvotec.app.dltvelearning

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView

import androidx.fragment.app.DialogFragment

import com.androidquery.AQuery

import net.evvotec.app.dltvelearning.webapi.datamodel.Announcement

class AnnouncementDialogFragment: DialogFragment() {
    private var mListener: OnAnnouncementClickListener? = null
    private var mAnnouncement: Announcement? = null

    private var mImageClose: ImageView? = null
    private var mImageAnnouncement: ImageView? = null
    private var aq: AQuery? = null

    companion object {
        private const val TAG = "AnnouncementDialog"

        /**
         * The announcement is assigned straight to the field, not through the fragment's arguments
         * bundle.
         */
        fun newInstance(announcement: Announcement): AnnouncementDialogFragment {
            val fragment = AnnouncementDialogFragment()
            fragment.mAnnouncement = announcement
            return fragment
        }
    }

    interface OnAnnouncementClickListener {
        fun onAnnouncementClicked(linkUrl: String)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity!!)
        dialog.window?.requestFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(R.color.transparent)
        // Only outside taps are blocked here; the dialog stays cancelable in other ways, such as
        // the back key.
        dialog.setCanceledOnTouchOutside(false)
        dialog.setContentView(R.layout.fragment_announcement_dialog)

        val maxImageWidth = Globals.maxCoverImageWidth(activity)

        var url_image = ""
        var url_name = ""

        // With no announcement, both values stay empty, so no image loads and the image gets no
        // click handler.
        mAnnouncement?.let {
            url_image = it.url_image ?: ""
            url_name = it.url_link ?: ""
        }

        mImageClose = dialog.findViewById(R.id.icon_close_announcement) as ImageView
        mImageAnnouncement = dialog.findViewById(R.id.image_announcement) as ImageView

        mImageClose?.setOnClickListener(
                object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Nothing happens when Globals.isActivityValid reports false for the host.
                        if (!Globals.isActivityValid(activity)) return
                        dismiss()
                    }
                })

        // Only links starting with "http" make the image clickable
        if (url_name.startsWith("http")) mImageAnnouncement?.setOnClickListener(
                object: View.OnClickListener {
                    override fun onClick(v: View?) {
                        if (!Globals.isActivityValid(activity)) return
                        // The dialog is dismissed before the listener is told, so the host acts on
                        // the link after the dialog has closed.
                        dismiss()
                        when {
                            mListener != null -> mListener?.onAnnouncementClicked(url_name)
                        }
                    }
                })

        aq = AQuery(activity)
        // Shows the progress view while loading. Caches the image in memory but not on file,
        // requests maxImageWidth as the target width, and shows no_images2 if the load fails.
        aq!!.id(mImageAnnouncement).progress(R.id.progress_announcement)
                .image(url_image,
                        true,
                        false,
                        maxImageWidth,
                        R.drawable.no_images2,
                        null,
                        -1)

        return dialog
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A host that does not implement the listener fails at attach, with a message that names
        // the context.
        try { mListener = context as OnAnnouncementClickListener  } catch (e: ClassCastException) { throw ClassCastException(context.toString() + " Must implement OnAnnouncementClickListener") }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

}
