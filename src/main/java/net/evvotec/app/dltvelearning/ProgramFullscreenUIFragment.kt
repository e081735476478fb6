/*
 * Fullscreen overlay for a program player, with a title, comment, player and channel icons, an
 * exit button, and two containers that hold a live-channel bar and a comment panel supplied by the
 * host. Each icon keeps a selected flag and an enabled flag in backing fields. These flags are
 * drawn through updateImageView, which picks a green or plain drawable and sets the alpha. Icon
 * clicks go to programFullscreenUIListener only while that icon is enabled. The visibility
 * properties look up their container by id on every access. onActivityCreated binds the views and
 * re-applies the stored flags, so flags set before the view exists still take effect.
 */
package net.evvotec.app.dltvelearning

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.mediarouter.app.MediaRouteButton

class ProgramFullscreenUIFragment : Fragment(), View.OnClickListener {

    companion object {
        fun newInstance(): ProgramFullscreenUIFragment {
            return ProgramFullscreenUIFragment()
        }
    }

    val TAG = "TopicPage Fullscreen"

    /**
     * Alpha for icons: enabled icons draw fully opaque, disabled ones at half opacity.
     */
    val alphaEnabled = 1.0f
    val alphaDisabled = 0.5f

    var titleTextView:TextView? = null
    var commentImageView:ImageView? = null
    var playerImageView:ImageView? = null
    var channelImageView:ImageView? = null
    var castImageView:ImageView? = null
    var mediaRouteButton:MediaRouteButton? = null
    var exitFullscreenView:ImageView? = null
    var bottomView:View? = null
    /**
     * Receives every forwarded click; while null, all icon taps are silently ignored.
     */
    var programFullscreenUIListener:ProgramFullscreenUIListener? = null
    /**
     * Read only in onViewCreated, so it must be assigned before the view is created; assigning it
     * later does not attach it.
     */
    var liveChannelFragment:Fragment? = null
    var commentFragment:Fragment? = null

    /**
     * Reads the container on each access, so it returns false, and the setter does nothing, while
     * the fragment has no view.
     */
    var visibleCommentFragment:Boolean
        get() {
            val frameLayout = view?.findViewById<FrameLayout>(R.id.fullscreen_comment)
            return frameLayout != null && frameLayout.visibility == View.VISIBLE
        }
        set(visible) = if (visible) {
            view?.findViewById<FrameLayout>(R.id.fullscreen_comment)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<FrameLayout>(R.id.fullscreen_comment)?.visibility = View.GONE
        }

    var visibleLiveChannelFragment:Boolean
        get() {
            val frameLayout = view?.findViewById<FrameLayout>(R.id.live_channel_bar)
            return frameLayout != null && frameLayout.visibility == View.VISIBLE
        }
        set(visible) = if (visible) {
            view?.findViewById<FrameLayout>(R.id.live_channel_bar)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<FrameLayout>(R.id.live_channel_bar)?.visibility = View.GONE
        }

    /**
     * Hides with INVISIBLE rather than GONE, so the bottom bar keeps its layout space; the getter
     * then reports false.
     */
    var visibleBottomView:Boolean
        get() {
            val relativeLayout = view?.findViewById<RelativeLayout>(R.id.bottom_bar)
            return relativeLayout != null && relativeLayout.visibility == View.VISIBLE
        }
        set(visible) = if (visible) {
            view?.findViewById<RelativeLayout>(R.id.bottom_bar)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<RelativeLayout>(R.id.bottom_bar)?.visibility = View.INVISIBLE
        }

    // Selecting an icon also enables it; disabling an icon clears its selection.
    private var _commentSelected = false
    /**
     * Example: with enabled false, setting this to true turns enabled back on and shows the green
     * comment icon at alpha 1.0.
     */
    var commentSelected:Boolean
        get() = _commentSelected
        set(selected) {
            _commentSelected = selected
            if (selected) {
                _commentEnabled = true
            }
            updateCommentImageView(selected, _commentEnabled)
        }

    private var _commentEnabled = true
    /**
     * Example: with selected true, setting this to false clears the selection and shows the plain
     * comment icon at alpha 0.5.
     */
    var commentEnabled:Boolean
        get() = _commentEnabled
        set(enabled) {
            _commentEnabled = enabled
            if (!enabled) {
                _commentSelected = false
            }
            updateCommentImageView(_commentSelected, enabled)
        }

    /**
     * Used by both setters and by onActivityCreated; it does nothing until commentImageView is
     * bound.
     */
    fun updateCommentImageView(selected:Boolean, enabled:Boolean) {
        val resId = getCommentImageViewResource(selected)
        updateImageView(commentImageView, resId, enabled)
    }

    private var _playerSelected = false
    /**
     * Same selection-implies-enabled rule as the comment icon, applied to the player icon.
     */
    var playerSelected:Boolean
        get() = _playerSelected
        set(selected) {
            _playerSelected = selected
            if (selected) {
                _playerEnabled = true
            }
            updatePlayerImageView(selected, _playerEnabled)
        }

    private var _playerEnabled = true
    /**
     * Disabling clears the player selection before the icon is redrawn.
     */
    var playerEnabled:Boolean
        get() = _playerEnabled
        set(enabled) {
            _playerEnabled = enabled
            if (!enabled) {
                _playerSelected = false
            }
            updatePlayerImageView(_playerSelected, enabled)
        }

    fun updatePlayerImageView(selected:Boolean, enabled:Boolean) {
        val resId = getPlayerImageViewResource(selected)
        updateImageView(playerImageView, resId, enabled)
    }

    private var _channelSelected = false
    /**
     * Same rules as the comment and player icons, applied to the channel-list icon.
     */
    var channelSelected:Boolean
        get() = _channelSelected
        set(selected) {
            _channelSelected = selected
            if (selected) {
                _channelEnabled = true
            }
            updateChannelImageView(selected, _channelEnabled)
        }

    private var _channelEnabled = true
    var channelEnabled:Boolean
        get() = _channelEnabled
        set(enabled) {
            _channelEnabled = enabled
            if (!enabled) {
                _channelSelected = false
            }
            updateChannelImageView(_channelSelected, enabled)
        }

    fun updateChannelImageView(selected:Boolean, enabled:Boolean) {
        val resId = getChannelImageViewResource(selected)
        updateImageView(channelImageView, resId, enabled)
    }

    /**
     * Implemented by the host to react to the overlay's buttons.
     */
    interface ProgramFullscreenUIListener {
        fun onCastClick()
        fun onRemoteClick()
        fun onCommentClick()
        fun onPlayerClick()
        fun onChannelClick()
        fun onExitFullscreenClick()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d(TAG, "onCreate $savedInstanceState")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d(TAG, "onCreateView $savedInstanceState")

        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_program_fullscreen_ui, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d(TAG, "onViewCreated $savedInstanceState")

        // Both child fragments go in one transaction. replace swaps out whatever a container
        // already holds, for example after the view is recreated. If neither fragment is set, an
        // empty transaction is committed.
        childFragmentManager.beginTransaction().run {
            if (null != liveChannelFragment) {
                replace(R.id.live_channel_bar, liveChannelFragment!!)
            }
            if (null != commentFragment) {
                replace(R.id.fullscreen_comment, commentFragment!!)
            }
            commit()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        Log.d(TAG, "onActivityCreated $savedInstanceState")

        // The !! throws if the view or the id is missing; the view exists here because
        // onViewCreated has already run.
        titleTextView = view?.findViewById(R.id.text_title)!!
        // Applies the shared bold font only when it is set, otherwise the layout font stays.
        val typeface = MyApplication.FONT_MAIN_BOLD
        if (typeface != null) {
            titleTextView?.typeface = typeface
        }

        bottomView = view?.findViewById(R.id.bottom_bar)!!

        commentImageView = view?.findViewById(R.id.icon_comment)!!
        // The enabled flag is read at click time, so later calls to commentEnabled take effect
        // without registering the listener again.
        commentImageView?.setOnClickListener {
            Log.d(TAG, "commentImageView $_commentEnabled")
            if (_commentEnabled)
                programFullscreenUIListener?.onCommentClick()
        }

        playerImageView = view?.findViewById(R.id.icon_player)!!
        playerImageView?.setOnClickListener {
            if (_playerEnabled)
                programFullscreenUIListener?.onPlayerClick()
        }

        channelImageView = view?.findViewById(R.id.icon_channel)!!
        channelImageView?.setOnClickListener {
            if (_channelEnabled)
                programFullscreenUIListener?.onChannelClick()
        }

        // Pushes the flags stored before the views were bound onto the newly found icons.
        updateCommentImageView(_commentSelected, _commentEnabled)
        updatePlayerImageView(_playerSelected, _playerEnabled)
        updateChannelImageView(_channelSelected, _channelEnabled)

        exitFullscreenView = view?.findViewById(R.id.icon_exit_fullscreen)!!
        exitFullscreenView?.setOnClickListener {
            programFullscreenUIListener?.onExitFullscreenClick()
        }
    }

    /**
     * Before onActivityCreated binds titleTextView, the name is dropped and only logged.
     */
    fun setVdoName(vdoName:String) {
        titleTextView?.text = vdoName
        Log.d(TAG, "setVdoName $titleTextView = $vdoName")
    }

    /**
     * A null view is skipped, which lets the state setters run safely before binding.
     */
    fun updateImageView(imageView:ImageView?, resId:Int, enabled:Boolean) {
        if (imageView != null) {
            imageView.setImageResource(resId)
            imageView.alpha = getAlphaEnabledValue(enabled)
        }
    }

    /**
     * Maps the enabled flag to the alpha constants, for example false gives 0.5f.
     */
    fun getAlphaEnabledValue(enabled:Boolean):Float {
        return if (enabled) { alphaEnabled } else { alphaDisabled }
    }

    /**
     * Only logs the clicked view and its id; it changes no state and calls no listener.
     */
    override fun onClick(view: View?) {
        Log.d(TAG, "onClick $view = ${view?.id}")
    }

    /**
     * The green drawable marks the selected state, and the same pattern is used for the comment
     * and player icons below.
     */
    fun getChannelImageViewResource(selected:Boolean):Int {
        return if (selected) R.drawable.tclp_ch_list_green
        else R.drawable.tclp_ch_list
    }

    fun getCommentImageViewResource(selected:Boolean):Int {
        return if (selected) R.drawable.tclp_comment_green
        else R.drawable.tclp_comment
    }

    fun getPlayerImageViewResource(selected:Boolean):Int {
        return if (selected) R.drawable.tclp_mp_green
        else R.drawable.tclp_mp
    }
}
