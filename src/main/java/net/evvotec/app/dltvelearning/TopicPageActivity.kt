package net.evvotec.app.dltvelearning

import android.app.Activity
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.percentlayout.widget.PercentRelativeLayout
import androidx.viewpager.widget.ViewPager
import com.androidquery.AQuery
import com.google.android.material.snackbar.Snackbar
import java.util.Timer
import net.evvotec.app.dltvelearning.adapter.CommentAdapter
import net.evvotec.app.dltvelearning.adapter.FeedMultiTypeAdapter
import net.evvotec.app.dltvelearning.livechannelbar.LiveChannelVerticalFragment
import net.evvotec.app.dltvelearning.model.FeedItem
import net.evvotec.lib.CommonAppInterface
import net.evvotec.lib.media.MediaPlayerCommonFragment
import net.evvotec.lib.media.PlayerControlListener
import net.evvotec.util.BaseActivity
import net.evvotec.util.SoftKeyboardUtils
import net.evvotec.widget.SlidingTabLayout

class TopicPageActivity : BaseActivity(), View.OnClickListener, CommonAppInterface, OnFragmentInteractionListener,
    FeedMultiTypeAdapter.OnTopicItemClickListener, PlayerControlListener.PlayerStateListener,
    PlayerControlListener.FullscreenListener, PlayerControlListener.CommentListener, PlayerControlListener.RemoteListener,
    PlayerControlListener.UIControlListener, CommentAdapter.OnCommentItemClickListener,
    CommentAdapter.OnCommentItemAddedListener, TopicPageInterface,
    CommentTabInterface, SoftKeyboardUtils.OnSoftKeyboardVisibility,
    ProgramFullscreenUIFragment.ProgramFullscreenUIListener {

    companion object {
        private const val TAG = "TopicPageActivity"


        private const val DURATION_SHORT_SECS = 30

        private const val STATE_VIDEO_FULLSCREEN = "STATE_VIDEO_FULLSCREEN"

        /**
         * Tablet and phone layouts both put the information tab first, so both indexes are 0;
         * comments are the second tab.
         */
        private const val TAB_INDEX_INFORMATION_TABLET = 0
        private const val TAB_INDEX_INFORMATION = 0
        private const val TAB_INDEX_COMMENT = 1
    }

    private val aq = AQuery(this)

    private var mPlayerCommonFragment: MediaPlayerCommonFragment? = null
    private var mProgramTabInfoFragment: ProgramTabInfoFragment? = null
    private var mRelatedEpisodeFragment: ProgramTabRelatedFragment? = null
    private var mFullscreenCommentFragment: ProgramFullscreenCommentFragment? = null
    private var mProgramFullscreenUIFragment: ProgramFullscreenUIFragment? = null
    private var mViewModel: LiveViewModel? = null
    private var mEpisodeCommentFragment: ProgramTabCommentFragment? = null
    private var mCommentAdapter: CommentAdapter? = null
    private var mTabViewPager: ViewPager? = null
    private var mTabLayout: SlidingTabLayout? = null
    private var mSelectedTabIdx: Int = 0

    private var mTopicContainer: LinearLayout? = null
    private var mCoverContainer: PercentRelativeLayout? = null
    private var mPlayerFrame: RelativeLayout? = null
    private var mCastingLabelFrame: TextView? = null

    // Live
    private var mLiveChannelVerticalFragment: LiveChannelVerticalFragment? = null
    /**
     * Set while the vertical channel panel is due to be hidden, so that pending hide can be acted
     * on later.
     */
    private var waitingHideChannel = false    // waiting to hide the vertical channel panel


    private var mCurrentVideoId: Long = 0
    var currentVideoUrl: String? = null
        /**
         * Readable from outside, but only this activity assigns the URL.
         */
        private set

    private var postId: Int = 0
    private var topicItem: FeedItem? = null
    internal var logItem: FeedItem? = null
    private var mFeedMultiTypeAdapter: FeedMultiTypeAdapter? = null


    private var mTopicViewHolder: FeedMultiTypeAdapter.TopicViewHolder? = null
    private var mTopicTitle = ""
    var mediaRouteMenuItem: MenuItem? = null
    var mediaRemoteMenuItem: MenuItem? = null
    private var mSnackbar: Snackbar? = null

    private var firstTimeVideoLoad = true
    private var bVideoLoaded = false
    private var source = FeedTopicFragment.SOURCE.LIVE
    private var isPlaying: Boolean = false

    /** Is media fullscreen */
    var isPlayerFullScreen = false
        /**
         * Only this activity changes the fullscreen state; other classes can read it but not set
         * it.
         */
        private set

    private var mActivity: Activity = this

    private var bPlayingYoutube = false
    private var bUseFallbackDecoderType = false

    private var isFirstUpdateProgramTabViewPager = true
    private var isCommentOff = false
    private var bShowKeyboardAddComment = false

    internal var logAction: String = ""
    internal var logData: String = ""

    private var mTCAnalytic: TCAnalytic? = null
    private var mTimerDuration: Timer? = null
    private var mDurationShowPage: Int = 0

    // Post from FCM
    private var bExtraFromNotifyFcm: Boolean = false
    private var bExtraFromNotifyReminder: Boolean = false

    private var bShowControlBar = false

    // Saved player and content sizes and margins
    private var mOldPlayerWidth: Int = 0
    /**
     * Sizes and margins from the normal layout, kept so they can be put back after a layout
     * change.
     */
    private var mOldPlayerHeight: Int = 0
    private var mOldMainTopicContentWidth: Int = 0
    private var mOldMainTopicContentHeight: Int = 0
    private var mNormalLeftMargin: Int = 0
    private var mNormalTopMargin: Int = 0
    private var mNormalRightMargin: Int = 0
    private var mNormalBottomMargin: Int = 0

    private var mMessages = java.util.ArrayList<String>()
    private var mMaxLengthMessage = 50

    private fun isVisibleFullscreenCommentPanel(): Boolean {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
        return aq.id(R.id.fullscreenCommentFragment).view.visibility == View.VISIBLE
    }

    /**
     * Same rule as the comment panel: only VISIBLE counts, so a panel that is INVISIBLE reads as
     * hidden.
     */
    private fun isVisibleVerticalChannelPanel(): Boolean {
        return aq.id(R.id.live_channel_fragment).view.visibility == View.VISIBLE
    }

    /**
     * True only once the first-load flag has been cleared and bVideoLoaded is set; either flag
     * alone still reports not loaded.
     */
    fun isVideoLoaded(): Boolean {
        return !firstTimeVideoLoad && bVideoLoaded
    }

    // Current topic is live stream
    fun isLive(): Boolean {
        // With no topic, the safe call gives null, and null == 1 is false. Any exception while
        // reading the flag also counts as not live, so callers never see an error from this check.
        return try {
            topicItem?.live_ep_flag == 1
        } catch (e: Exception) {
            false
        }
    }
}
