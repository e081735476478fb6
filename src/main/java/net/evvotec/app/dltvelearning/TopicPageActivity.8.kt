package net.evvotec.app.dltvelearning

import android.os.Build
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.percentlayout.widget.PercentRelativeLayout
import com.androidquery.AQuery
import net.evvotec.app.dltvelearning.adapter.CommentAdapter
import net.evvotec.app.dltvelearning.adapter.FeedMultiTypeAdapter
import net.evvotec.app.dltvelearning.model.FeedItem
import net.evvotec.lib.CommonAppInterface
import net.evvotec.lib.media.MediaPlayerCommonFragment
import net.evvotec.lib.media.MediaPlayerExoFragment
import net.evvotec.lib.media.PlayerControlListener
import net.evvotec.util.BaseActivity
import net.evvotec.util.SoftKeyboardUtils
import net.evvotec.util.Utils

class TopicPageActivity : BaseActivity(),
    View.OnClickListener,
    CommonAppInterface,
    OnFragmentInteractionListener,
    FeedMultiTypeAdapter.OnTopicItemClickListener,
    PlayerControlListener.PlayerStateListener,
    PlayerControlListener.FullscreenListener,
    PlayerControlListener.CommentListener,
    PlayerControlListener.RemoteListener,
    PlayerControlListener.UIControlListener,
    CommentAdapter.OnCommentItemClickListener,
    CommentAdapter.OnCommentItemAddedListener,
    TopicPageInterface,
    CommentTabInterface,
    SoftKeyboardUtils.OnSoftKeyboardVisibility,
    ProgramFullscreenUIFragment.ProgramFullscreenUIListener {

    private val aq: AQuery = AQuery(this)
    private var topicItem: FeedItem? = null

    private var mTopicContainer: LinearLayout? = null

    private var mPlayerFrame: RelativeLayout? = null
    private var mCastingLabelFrame: TextView? = null
    private var mCoverContainer: PercentRelativeLayout? = null
    private var isPlayerFullScreen = false

    private var mOldPlayerWidth = 0
    private var mOldPlayerHeight = 0
    private var mOldMainTopicContentWidth = 0
    private var mOldMainTopicContentHeight = 0

    private var mNormalBottomMargin = 0
    private var mNormalTopMargin = 0
    private var mNormalLeftMargin = 0
    private var mNormalRightMargin = 0

    private var mCommentAdapter: CommentAdapter? = null

    private var mPlayerCommonFragment: MediaPlayerCommonFragment? = null

    private var isCommentOff = false

    private var bShowControlBar = false

    private var mProgramFullscreenUIFragment: ProgramFullscreenUIFragment? = null

    override fun onGoToFullscreen() {
        this.hideKeyboard()
        this.enableFullscreenUI()

        // The keyboard is hidden and the fullscreen UI enabled even when there is no player
        // fragment; only the window and layout changes below are skipped.
        if (mPlayerCommonFragment == null)
            return


        if (supportActionBar != null) {
            supportActionBar?.hide()
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Utils.hasOnScreenButtons(this)) {
                window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            }
        }

        // SYSTEM_UI_FLAG_IMMERSIVE is only added on API 19+ devices with on-screen buttons.
        // Without it, any touch clears HIDE_NAVIGATION and brings the navigation bar back.
        var flagsSystem: Int
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Utils.hasOnScreenButtons(this)) {
                flagsSystem = View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                flagsSystem = flagsSystem or View.SYSTEM_UI_FLAG_IMMERSIVE
            } else {
                flagsSystem = View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            }
        } else {
            flagsSystem = View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
        }

        window.decorView.systemUiVisibility = flagsSystem

        aq.id(R.id.panel_topic_detail).gone()
        aq.id(R.id.panel_topic_social).gone()
        aq.id(R.id.tabLayout_mode).gone()
        aq.id(R.id.view_pager_social).gone()
        aq.id(R.id.fullscreenCommentFragment).gone()

        if (bShowControlBar && isLive) {
            aq.id(R.id.live_channel_fragment).gone()
        } else {
            aq.id(R.id.live_channel_fragment).gone()
        }


        ///////////////START CHANGE VIEW////////////

        val layoutParams = mPlayerFrame?.layoutParams as ViewGroup.MarginLayoutParams
        // mPlayerFrame, mCoverContainer and mTopicContainer must already be set; if any is null,
        // the cast to a non-null type throws.
        val coverLayoutParams = mCoverContainer?.layoutParams as ViewGroup.MarginLayoutParams
        val topicLayoutParams = mTopicContainer?.layoutParams as ViewGroup.MarginLayoutParams

        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        topicLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        topicLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

        coverLayoutParams.setMargins(0, 0, 0, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // also clear the relative start & end margins
            coverLayoutParams.marginEnd = 0
            coverLayoutParams.marginStart = 0
        }

        mPlayerFrame?.layoutParams = layoutParams
        // The casting label gets the same params instance as the player frame, so both views
        // always share one size.
        mCastingLabelFrame?.layoutParams = layoutParams

        mCoverContainer?.layoutParams = coverLayoutParams

        isPlayerFullScreen = true
        checkShowSuitablePlayerUI()

        if (mCommentAdapter != null) {
            mCommentAdapter?.isFullScreen = true
        }


        //auto hide bottom navbar on devices with on-screen buttons
        SoftKeyboardUtils.resetLastOrientation()
        // The listener is only installed when the device has on-screen buttons.
        // onReturnFromFullscreen removes it under the same condition.
        if (Utils.hasOnScreenButtons(this)) {

            // When the system bars come back, they are hidden again, and the title bars too if the
            // player tab is selected. Any error here is dropped, so the listener never throws.
            window.decorView.setOnSystemUiVisibilityChangeListener { visibility ->
                if (visibility and View.SYSTEM_UI_FLAG_FULLSCREEN == 0)
                    try {

                        checkAutoHideOnscreenNavigationBar()

                        if (mProgramFullscreenUIFragment != null && mProgramFullscreenUIFragment!!.playerSelected) {

                            if (mPlayerCommonFragment != null)
                                mPlayerCommonFragment?.hideTitleControlBars()

                        }

                    } catch (e: Exception) {
                    }

            }
        }


        //////////////END CHANGE VIEW//////////////


    }

    override fun onReturnFromFullscreen() {
        this.hideKeyboard()
        // The fullscreen fragment is reset to player mode before it is disabled, so the next
        // fullscreen starts on the player tab with overlay controls on.
        this.setFullscreenUIPlayerMode()
        this.disableFullscreenUI()

        if (mPlayerCommonFragment == null)
            return



        if (supportActionBar != null) {
            supportActionBar?.show()
        }
        window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Utils.hasOnScreenButtons(this)) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            }
        }

        // Clears every system UI flag, including the immersive ones set on entry.
        window.decorView.systemUiVisibility = 0


        ///////////////START CHANGE VIEW////////////

        val layoutParams = mPlayerFrame?.layoutParams as ViewGroup.MarginLayoutParams
        val coverLayoutParams = mCoverContainer?.layoutParams as ViewGroup.MarginLayoutParams
        val topicLayoutParams = mTopicContainer?.layoutParams as ViewGroup.MarginLayoutParams

        // These values must hold the size from before fullscreen. At their initial 0 the frame and
        // topic container would be laid out with zero size.
        layoutParams.width = mOldPlayerWidth
        layoutParams.height = mOldPlayerHeight
        topicLayoutParams.width = mOldMainTopicContentWidth
        topicLayoutParams.height = mOldMainTopicContentHeight

        coverLayoutParams.setMargins(
            mNormalLeftMargin,
            mNormalTopMargin,
            mNormalRightMargin,
            mNormalBottomMargin
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // restore the relative start & end margins
            coverLayoutParams.marginEnd = mNormalRightMargin
            coverLayoutParams.marginStart = mNormalLeftMargin
        }

        mPlayerFrame?.layoutParams = layoutParams
        mCastingLabelFrame?.layoutParams = layoutParams

        mCoverContainer?.layoutParams = coverLayoutParams

        aq.id(R.id.panel_topic_detail).visible()
        aq.id(R.id.panel_topic_social).visible()
        aq.id(R.id.tabLayout_mode).visible()
        aq.id(R.id.view_pager_social).visible()
        // The fullscreen comment panel stays gone in the normal layout; it is only used in
        // fullscreen.
        aq.id(R.id.fullscreenCommentFragment).gone()
        aq.id(R.id.live_channel_fragment).gone()




        isPlayerFullScreen = false
        checkShowSuitablePlayerUI()

        if (mCommentAdapter != null) {
            mCommentAdapter?.isFullScreen = false
        }


        SoftKeyboardUtils.resetLastOrientation()
        if (Utils.hasOnScreenButtons(this))
            window.decorView.setOnSystemUiVisibilityChangeListener(null)

        ////////////END CHANGE VIEW//////////////


    }

    override fun onCommentClicked() {
        this.hideKeyboard()

        // The keyboard is hidden even when comments are off.
        if (isCommentOff) return
        this.toggleFullscreenCommentPanel()
    }

    override fun onRemoteClicked() {
        this.hideKeyboard()
    }

    /**
     * Only outside fullscreen: the detail panel and tabs are hidden to make room for the keyboard
     * and come back in onKeyboardHidden.
     */
    override fun onKeyboardShown(currentKeyboardHeight: Int) {
        if (!isPlayerFullScreen) {
            aq.id(R.id.panel_topic_detail).gone()
            aq.id(R.id.tabLayout_mode).gone()
        }

    }

    override fun onKeyboardHidden() {
        if (!isPlayerFullScreen) {
            aq.id(R.id.panel_topic_detail).visible()
            aq.id(R.id.tabLayout_mode).visible()
        }
    }

    fun showFullscreenUI() {
        aq.id(R.id.fullscreen_ui).visible()
    }

    fun hideFullscreenUI() {

        aq.id(R.id.fullscreen_ui).gone()
    }

    internal fun setFullscreenUITitle() {
        try {
            if (mProgramFullscreenUIFragment != null) {
                // If the item or its name is null, `!!` throws and the catch leaves the title
                // unchanged.
                mProgramFullscreenUIFragment!!.vdoName = topicItem?.nam_epg_th!!
            }
        } catch (e: Exception) {

        }

    }

    internal fun setFullscreenUIMode() {
        try {
            if (mProgramFullscreenUIFragment == null)
                return


            setFullscreenUITitle()
            setFullscreenUIPlayerMode()


        } catch (e: Exception) {
            Utils.logError("TopicPageActivity", e)

        }

    }


    /**
     * With no player fragment, neither the overlay flag nor the controller visibility changes.
     */
    internal fun setEnableOverlayControl(enableOverlayControl: Boolean) {
        if (mPlayerCommonFragment != null) {

            if (mPlayerCommonFragment != null)
                mPlayerCommonFragment?.setEnableOverlayControl(enableOverlayControl)
            // INVISIBLE hides the controller but keeps its layout space, unlike GONE.
            setMediaControllerVisibility(if (enableOverlayControl) View.VISIBLE else View.INVISIBLE)
        }
    }

    /**
     * Each of the three mode setters selects exactly one tab. Player mode hides the bottom view
     * and turns overlay controls and media controls on.
     */
    internal fun setFullscreenUIPlayerMode() {

        if (mProgramFullscreenUIFragment != null) {

            mProgramFullscreenUIFragment!!.setCommentSelected(false)
            mProgramFullscreenUIFragment!!.setPlayerSelected(true)
            mProgramFullscreenUIFragment!!.setChannelSelected(false)

            mProgramFullscreenUIFragment!!.setVisibleCommentFragment(false)
            mProgramFullscreenUIFragment!!.setVisibleLiveChannelFragment(false)
            mProgramFullscreenUIFragment!!.setVisibleBottomView(false)
        }

        if (mPlayerCommonFragment != null) {
            mPlayerCommonFragment!!.setEnableMediaControls(true)
            mPlayerCommonFragment!!.showTitleControlBars()
        }

        setEnableOverlayControl(true)

    }


    /**
     * Channel and comment modes both show the bottom view and disable the overlay controls, so
     * player controls don't cover that panel.
     */
    internal fun setFullscreenUIChannelMode() {

        if (mProgramFullscreenUIFragment != null) {

            mProgramFullscreenUIFragment!!.setCommentSelected(false)
            mProgramFullscreenUIFragment!!.setPlayerSelected(false)
            mProgramFullscreenUIFragment!!.setChannelSelected(true)

            mProgramFullscreenUIFragment!!.setVisibleCommentFragment(false)
            mProgramFullscreenUIFragment!!.setVisibleLiveChannelFragment(true)
            mProgramFullscreenUIFragment!!.setVisibleBottomView(true)
        }

        setEnableOverlayControl(false)

    }

    internal fun setFullscreenUICommentMode() {

        if (mProgramFullscreenUIFragment != null) {

            mProgramFullscreenUIFragment!!.setCommentSelected(true)
            mProgramFullscreenUIFragment!!.setPlayerSelected(false)
            mProgramFullscreenUIFragment!!.setChannelSelected(false)

            mProgramFullscreenUIFragment!!.setVisibleCommentFragment(true)
            mProgramFullscreenUIFragment!!.setVisibleLiveChannelFragment(false)
            mProgramFullscreenUIFragment!!.setVisibleBottomView(true)
        }

        setEnableOverlayControl(false)

    }


    fun setMediaControllerVisibility(visibile: Int) {
        Log.d("TopicPageActivity", "setMediaControllerVisibility")
        try {

            // Only an ExoPlayer child has its controller visibility changed; other child types are
            // left as they are, and a failed cast is logged, not thrown.
            if (mPlayerCommonFragment == null)
                return
            // child player type 0 is the ExoPlayer fragment
            if (mPlayerCommonFragment?.childPlayerType == 0) {
                (mPlayerCommonFragment?.childPlayerFragment as MediaPlayerExoFragment).setMediaControllerVisibility(
                    visibile
                )
            }


        } catch (e: Exception) {
            Utils.logError("TopicPageActivity", e)
        }

    }

}
