/*
 * A fragment that lists the comments for a video and lets the user send a new one as text, a
 * sticker or a camera photo. The host activity must implement CommentTabInterface: it supplies the
 * CommentAdapter in onStart and receives each send through sendCommentMessage, with type 0 for
 * text, 1 for a sticker URL and 2 for an uploaded photo URL. A vertical scroll turns auto-scroll
 * off and starts a countdown timer. Until the countdown ends, comments passed to addNewCommentItem
 * fill a preview panel instead of scrolling the list. The send button shows only while text, a
 * photo or a sticker is pending, and a successful send clears all three.
 */
package net.evvotec.app.dltvelearning

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.androidquery.AQuery

import java.io.File

import net.evvotec.app.dltvelearning.adapter.CommentAdapter
import net.evvotec.app.dltvelearning.model.CommentItem
import net.evvotec.app.dltvelearning.sticker.StickerAdapter
import net.evvotec.app.dltvelearning.sticker.StickerFragment
import net.evvotec.app.dltvelearning.sticker.StickerModel
import net.evvotec.app.jarvis.utils.SimpleTimer
import net.evvotec.util.BaseActivity
import net.evvotec.util.Utils

import pl.aprilapps.easyphotopicker.DefaultCallback
import pl.aprilapps.easyphotopicker.EasyImage

class BaseTabCommentFragment : Fragment(), View.OnClickListener {

    /**
     * Built once, on first access, against the host activity. The fragment reaches most views by
     * id through it.
     */
    private val aq: AQuery by lazy { AQuery(activity) }

    /**
     * Timer ticks left before auto-scroll turns back on. setAutoScrollDisable sets it to
     * SEC_COMMENT_AUTO_SCROLL.
     */
    private var mCountCommentAutoScroll: Int = 0
    private var isAutoScrollEnable = true
    /**
     * Position of the newest comment given to addNewCommentItem. setAutoScrollEnable jumps here.
     */
    private var newCommentPosition: Int = 0
    /**
     * Each tick lowers the counter by one. From 15, the fifteenth tick reaches 0, sets auto-scroll
     * back on and stops the timer. The preview panel stays visible until the next new comment
     * arrives or the panel is tapped.
     */
    private val CommentAutoScrollTimer = object : SimpleTimer() {
        override fun onTimer() {
            mCountCommentAutoScroll--
            if (mCountCommentAutoScroll <= 0) {
                isAutoScrollEnable = true
                stop()
            }
        }
    }

    /**
     * Taken from the fragment arguments. When true, the keyboard opens shortly after the views are
     * wired.
     */
    private var bShowKeyboardAddComment: Boolean = false
    /**
     * Kept apart from the views so setCommentOff can run before onActivityCreated, which applies
     * the flag again.
     */
    private var bCommentOff: Boolean = false
    private var mLinearLayoutManagerComment: LinearLayoutManager? = null
    private var mCommentRecyclerView: RecyclerView? = null
    private var mEditTextComment: EditText? = null

    private var panelMemberComment: View? = null
    private var shadowComment: View? = null
    private var imgAvatar: ImageView? = null
    private var imgMessage: ImageView? = null
    private var textMessage: TextView? = null
    private var textDuration: TextView? = null
    private var panelMsgCommentOff: View? = null

    /**
     * Copied from the listener each time an adapter is installed, and 0 when there is no listener.
     */
    private var mCurrentVideoId: Long = 0
    private var mListener: CommentTabInterface? = null

    /**
     * Photo waiting to be sent. While it is non-null, the text field is hidden and a send uploads
     * this photo ahead of any sticker or text.
     */
    private var chatImageFile: File? = null
    private var chatImageView: ImageView? = null
    private var chatStickerFragmentContainer: View? = null
    private var chatStickerFragment: StickerFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val b = arguments
        if (b != null) {
            // Missing key falls back to false; any failure is only logged.
            try {
                bShowKeyboardAddComment = b.getBoolean("EXTRA_TOPIC_SHOW_KEYBOARD", false)
            } catch (e: Exception) {
                Utils.logError(TAG, e)
            }

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_base_tab_comment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Vertical and not reversed, so positions grow toward the bottom.
        mLinearLayoutManagerComment = LinearLayoutManager(context, RecyclerView.VERTICAL, false)

        mCommentRecyclerView = view!!.findViewById<View>(R.id.recycler_view_comment) as RecyclerView
        mCommentRecyclerView?.layoutManager = mLinearLayoutManagerComment
        mCommentRecyclerView?.setHasFixedSize(false)
        mCommentRecyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            // Any nonzero vertical movement turns auto-scroll off and restarts the full countdown.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                //set auto scroll disable if the RecyclerView is scrolled
                if (dy != 0)
                    setAutoScrollDisable()
            }
        })
        mCommentRecyclerView?.isNestedScrollingEnabled = false

        shadowComment = view!!.findViewById(R.id.panel_shadow_comment)
        imgAvatar = view!!.findViewById<View>(R.id.image_comment_avatar) as ImageView
        imgMessage = view!!.findViewById<View>(R.id.image_comment_message) as ImageView
        textMessage = view!!.findViewById<View>(R.id.text_comment_message) as TextView
        textDuration = view!!.findViewById<View>(R.id.text_comment_duration) as TextView
        // Tapping the preview panel turns auto-scroll back on and jumps to the newest comment.
        aq.id(R.id.panel_shadow_comment).clicked { setAutoScrollEnable() }
        aq.id(R.id.msgCommentOffTextView).typeface(MyApplication.FONT_MAIN_REGULAR)
        aq.id(R.id.edit_member_comment).typeface(MyApplication.FONT_MAIN_REGULAR)

        chatImageView = view!!.findViewById<View>(R.id.chat_image) as ImageView
        chatImageView?.setOnClickListener(this)


        // Sticker handling
        chatStickerFragmentContainer = view!!.findViewById(R.id.stickerFragmentContainer)
        // The cast is non-nullable, so the layout must declare this fragment or the cast throws.
        // findFragmentByResID flushes pending transactions first.
        chatStickerFragment = findFragmentByResID(R.id.stickerFragment) as StickerFragment
        chatStickerFragment?.setCallback(object : StickerAdapter.StickerClickCallback {
            // A sticker flagged for sending goes out at once as type 1; otherwise only the
            // selection changed, so the send button is refreshed.
            override fun onStickerClick(model: StickerModel, sendToFirebase: Boolean) {
                if (sendToFirebase) {
                    sendCommentMessage(model.imageUrl, 1)
                } else {
                    toggleSendButtonVisibility()
                }
            }
        })

        // Hidden until toggleSendButtonVisibility finds something to send.
        aq.id(R.id.icon_send).gone()
        panelMemberComment = aq.id(R.id.panel_member_comment).view
        panelMsgCommentOff = aq.id(R.id.msgCommentOffPanel).view

        // Applies a comment-off state that may have been set before the panels existed.
        setCommentOff(bCommentOff)

        mEditTextComment = aq.id(R.id.edit_member_comment).editText
        mEditTextComment?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {}

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {
                // Typing while the sticker tray is open drops the selected sticker and closes the
                // tray, so text and sticker are not both pending.
                if (chatStickerFragmentContainer != null && chatStickerFragmentContainer!!.getVisibility() == View.VISIBLE) {
                    if (chatStickerFragment != null) {
                        chatStickerFragment!!.setSelectedSticker(null)
                    }
                    toggleStickerContainerVisibility()
                }
                toggleSendButtonVisibility()
            }

            override fun afterTextChanged(editable: Editable) {

            }
        })
        aq.id(R.id.icon_send).clicked(this)
        aq.id(R.id.icon_camera).clicked(this)
        aq.id(R.id.icon_sticker).clicked(this)

        if (bShowKeyboardAddComment) {
            // Posted on the edit text with a 500 ms delay.
            mEditTextComment?.postDelayed({ Utils.showSoftKeyboard(mEditTextComment) }, 500)
        }

        //handle swipe
        val swipeContainer = view!!.findViewById<View>(R.id.swipe_container) as? SwipeRefreshLayout
        if (mCommentRecyclerView != null && swipeContainer != null) {
            // Both branches only stop the spinner, whether or not the adapter holds fewer items
            // than totalCount.
            swipeContainer.setOnRefreshListener {
                val itemCount = mListener?.commentAdapter?.itemCount

                val totalCount = mListener?.commentAdapter?.totalCount

                if (itemCount == null || totalCount == null || itemCount >= totalCount)
                    swipeContainer.isRefreshing = false
                else
                    swipeContainer.isRefreshing = false

            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that does not implement CommentTabInterface fails here with a clearer
            // message.
            mListener = context as CommentTabInterface?
        } catch (e: ClassCastException) {
            throw ClassCastException("WARNING: MUST implement CommentTabInterface!!")
        }

    }

    override fun onDetach() {
        mListener = null
        super.onDetach()
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start. A null adapter from the listener leaves the current one in place.
        setupCommentAdapter(mListener?.commentAdapter)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.icon_send -> {
                // Send order: a pending photo is uploaded and its returned URL sent as type 2;
                // otherwise a selected sticker URL as type 1; otherwise the edit text as type 0.
                if (chatImageFile != null) {
                    Globals.uploadImageToFirebase(activity, chatImageFile?.path, null, 500, "chat", object : Globals.UploadCallback {
                        override fun uploadCompleted(url: String) {
                            sendCommentMessage(url, 2)
                        }
                    })
                } else if (chatStickerFragment != null && chatStickerFragment!!.selectedSticker != null) {
                    var url = ""
                    // Falls back to an empty URL when the sticker has none.
                    if (chatStickerFragment!!.selectedSticker != null) {
                        url = chatStickerFragment!!.selectedSticker?.imageUrl ?: ""
                    }
                    sendCommentMessage(url, 1)
                } else {
                    sendCommentMessage(mEditTextComment?.text.toString(), 0)
                }
            }

            R.id.icon_sticker -> {
                Utils.hideSoftKeyboard(activity, mEditTextComment?.windowToken)
                toggleStickerContainerVisibility()
            }

            R.id.icon_camera -> {
                Utils.hideSoftKeyboard(activity, mEditTextComment?.windowToken)
                CameraController.launchCamera(getActivity() as BaseActivity?)
            }

            // Asks for confirmation, then drops the pending photo and shows the text field again.
            R.id.chat_image -> Globals.showMessageOKCancel(context, R.string.delete_picture, DialogInterface.OnClickListener { dialog, which -> updateImageFile(null) })
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d(TAG, "REQ: $requestCode , RESULT: $resultCode")
        super.onActivityResult(requestCode, resultCode, data)

        // EasyImage reads the camera result. Only the first file is used: it is rotated by its
        // EXIF data and becomes the pending photo.
        EasyImage.handleActivityResult(requestCode, resultCode, data, activity, object : DefaultCallback() {
            override fun onImagesPicked(imagesFiles: List<File>, source: EasyImage.ImageSource, type: Int) {
                Utils.rotateImageExif(imagesFiles[0])
                updateImageFile(imagesFiles[0])
            }

            override fun onImagePickerError(e: Exception?, source: EasyImage.ImageSource?, type: Int) {

            }
        })
    }

    /**
     * Returns true to consume the key. When the activity is no longer valid, every key is
     * consumed.
     */
    fun onActivityKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (!Globals.isActivityValid(activity))
            return true

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first dismisses the sticker popup, then closes the tray, then drops a pending
            // photo. Returning false lets the activity handle Back. The condition reduces to: the
            // container exists and is not GONE.
            if (chatStickerFragmentContainer != null && (chatStickerFragmentContainer == null || chatStickerFragmentContainer!!.getVisibility() != View.GONE)) {
                if (chatStickerFragment != null && chatStickerFragment!!.dismissPopUpSticker()) return true

                toggleStickerContainerVisibility()
                return true
            }
            if (chatImageFile != null) {
                updateImageFile(null)
                return true
            }
            return false
        }
        return false
    }

    /**
     * Also records the listener's current video id, or 0 when there is no listener.
     */
    fun setupCommentAdapter(ca: CommentAdapter?) {
        if (ca == null) return
        this.mCurrentVideoId = mListener?.currentVideoId ?: 0
        mCommentRecyclerView?.adapter = ca
    }

    private fun setAutoScrollEnable() {
        // The timer is not stopped here. A running timer sees the counter at or below zero on its
        // next tick and stops itself.
        mCountCommentAutoScroll = 0
        isAutoScrollEnable = true
        mCommentRecyclerView?.scrollToPosition(newCommentPosition)
        shadowComment?.visibility = View.INVISIBLE
    }

    private fun setAutoScrollDisable() {
        isAutoScrollEnable = false
        mCountCommentAutoScroll = SEC_COMMENT_AUTO_SCROLL
        // Stopping before starting restarts the timer, so each scroll event gives a fresh full
        // countdown.
        CommentAutoScrollTimer.stop()
        CommentAutoScrollTimer.start(1000)
    }

    /**
     * The host calls this once the comment sits at position. With auto-scroll on, the list follows
     * it; otherwise the comment fills the preview panel and the position is kept for a later jump.
     */
    fun addNewCommentItem(position: Int, comment: CommentItem) {
        newCommentPosition = position
        if (isAutoScrollEnable) {
            mCommentRecyclerView?.scrollToPosition(position)
            hideShadowComment()
        } else {
            showShadowComment(comment)
        }
    }

    private fun updateImageFile(f: File?) {
        // The photo and the text field take turns in the composer: one is visible while the other
        // is hidden.
        chatImageFile = f
        try {
            if (f == null) {
                mEditTextComment?.visibility = View.VISIBLE
                chatImageView?.visibility = View.GONE
                chatImageView?.setImageDrawable(null)
            } else {
                mEditTextComment?.visibility = View.GONE
                chatImageView?.visibility = View.VISIBLE
                chatImageView?.setImageURI(Uri.fromFile(f))

            }
        } catch (e: Exception) {
            Utils.logError(TAG, e)
        }

        toggleSendButtonVisibility()
    }

    private fun toggleSendButtonVisibility() {
        try {
            // Visible when any one of three sources is pending: non-empty text, a photo or a
            // selected sticker.
            var visible = !TextUtils.isEmpty(mEditTextComment?.text.toString())
            visible = visible or (chatImageFile != null)
            visible = visible or (chatStickerFragment != null && chatStickerFragment!!.selectedSticker != null)
            (aq.id(R.id.icon_send) as AQuery).visibility(if (visible) View.VISIBLE else View.GONE)
        } catch (e: Exception) {
            Utils.logError(TAG, e)
        }

    }

    private fun toggleStickerContainerVisibility() {
        if (chatStickerFragmentContainer != null) {
            // Flips the tray's visibility. Closing it clears the selected sticker and refreshes
            // the send button.
            chatStickerFragmentContainer!!.setVisibility(if (chatStickerFragmentContainer != null && chatStickerFragmentContainer!!.getVisibility() == View.VISIBLE) View.GONE else View.VISIBLE)
        }
        if (chatStickerFragmentContainer != null && chatStickerFragmentContainer!!.getVisibility() == View.GONE) {
            if (chatStickerFragment != null) {
                chatStickerFragment!!.setSelectedSticker(null)
            }
            toggleSendButtonVisibility()
        }
    }

    /**
     * Resets all three send sources; it runs after every successful send.
     */
    fun clearSendingSource() {
        updateImageFile(null)
        try {
            if (chatStickerFragment != null) {
                chatStickerFragment!!.setSelectedSticker(null)
            }
            if (mEditTextComment != null) {
                mEditTextComment!!.setText("")
            }
        } catch (e: Exception) {
            Utils.logError(TAG, e)
        }

        toggleSendButtonVisibility()
    }

    /**
     * Returns the listener's result, or false when detached. On failure the composer keeps its
     * content so the user can retry.
     */
    fun sendCommentMessage(message: String, type: Int): Boolean {
        if (mListener == null) return false
        val isSendSuccessfully = mListener?.sendCommentMessage(message, type) ?: false
        if (isSendSuccessfully) {
            // After a successful send the list jumps to the newest comment even if the user had
            // scrolled away.
            setAutoScrollEnable()
            try {
                Utils.hideSoftKeyboard(activity, mEditTextComment?.windowToken)
            } catch (e: Exception) {
                Utils.logError(TAG, e)
            }

            clearSendingSource()
        }

        return isSendSuccessfully
    }

    fun hideShadowComment() {
        shadowComment?.visibility = View.INVISIBLE
    }

    fun showShadowComment(comment: CommentItem) {
        // Returns early when the fragment has no view, since the panel widgets belong to it.
        if (view == null) return

        // Uses the commenter's photo when photo_uri is non-empty, else the default profile icon.
        if (comment.photo_uri != null && comment.photo_uri.length > 0) {
            aq.id(imgAvatar).image(comment.photo_uri, true, false, 96, R.drawable.icon_profile_default, null, -2)
        } else {
            aq.id(imgAvatar).image(R.drawable.icon_profile_default)
        }

        val message = Globals.formatHtmlCommentMessage(comment)
        aq.id(textMessage).text(message).typeface(MyApplication.FONT_MAIN_REGULAR)

        aq.id(textDuration).text(R.string.title_comment_duration_now).typeface(MyApplication.FONT_MAIN_REGULAR)

        // For a non-text comment the message field holds an image URL, which Glide loads at the
        // thumbnail size; loading errors are ignored.
        if (comment.message_type != 0 && imgMessage != null) {
            try {
                val context = context
                if (context != null) {
                    val imageSize = resources.getDimension(R.dimen.thumb_image_size).toInt()

                    val glideMessage = GlideApp.with(context).load(comment.message).override(imageSize, imageSize)
                    glideMessage.into(imgMessage!!)
                }

            } catch (e: Exception) {
            }

        } else {
            // Clears the Glide request so an earlier picture is not left on a text comment.
            imgMessage?.let { GlideApp.with(it).clear(it) }
        }

        shadowComment?.visibility = View.VISIBLE
    }

    fun findFragmentByResID(resID: Int): Fragment? {
        try {
            // A failure while flushing is ignored and the lookup still runs.
            childFragmentManager.executePendingTransactions()
        } catch (e: Exception) {
        }

        return childFragmentManager.findFragmentById(resID)
    }

    fun showConfirmLogin() {
        // Returns silently when the activity is invalid or the fragment is not added. Confirming
        // closes the dialog and opens the login screen.
        if (!Globals.isActivityValid(activity) || !isAdded) return

        try {
            Utils.showConfirmDialog(activity, R.drawable.icon_menu_profile2, R.string.dialog_title_login, getString(R.string.msg_please_login), DialogInterface.OnClickListener { dialog, which ->
                dialog.dismiss()
                Globals.startLoginActivity(getActivity() as Activity?)
            })
        } catch (e: Exception) {
            Utils.logError(TAG, e)
        }

    }

    val isCommentOff: Boolean
        get() = bCommentOff

    /**
     * The input panel and the comment-off notice are shown one at a time; the null-safe calls
     * allow use before the views exist.
     */
    fun setCommentOff(isOff: Boolean) {
        bCommentOff = isOff
        panelMemberComment?.visibility = if (bCommentOff) View.GONE else View.VISIBLE
        panelMsgCommentOff?.visibility = if (bCommentOff) View.VISIBLE else View.GONE
    }

    fun showSnackbar(msgResId: Int, duration: Int) {
        // Needs the host activity; without one, nothing is shown.
        if (getActivity() == null) return

        Utils.getSnackbar(getActivity() as Activity, msgResId, duration, 0, null).show()
    }

    companion object {
        private const val TAG = "BaseTabCommentFragment"

        /**
         * Number of timer ticks that auto-scroll stays off after a scroll.
         */
        private const val SEC_COMMENT_AUTO_SCROLL = 15

        /**
         * Stores the flag under the same key that onCreate reads.
         */
        fun newInstance(isShowKeyboard: Boolean): BaseTabCommentFragment {
            val f = BaseTabCommentFragment()

            val args = Bundle()
            args.putBoolean("EXTRA_TOPIC_SHOW_KEYBOARD", isShowKeyboard)
            f.arguments = args

            return f
        }
    }
}
