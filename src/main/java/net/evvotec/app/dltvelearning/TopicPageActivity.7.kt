package net.evvotec.app.dltvelearning

import android.app.Activity
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import com.androidquery.AQuery
import net.evvotec.app.dltvelearning.adapter.CommentAdapter
import net.evvotec.app.dltvelearning.adapter.FeedMultiTypeAdapter
import net.evvotec.app.dltvelearning.livechannelbar.LiveChannelVerticalFragment
import net.evvotec.app.dltvelearning.livechannelbar.LiveChannelVerticalListAdapter
import net.evvotec.app.dltvelearning.model.FeedItem
import net.evvotec.app.dltvelearning.webapi.datamodel.FeedModel
import net.evvotec.lib.CommonAppInterface
import net.evvotec.lib.media.FrameworkManager
import net.evvotec.lib.media.MediaPlayerCommonFragment
import net.evvotec.lib.media.MediaPlayerExoFragment
import net.evvotec.lib.media.PlayerControlListener
import net.evvotec.util.BaseActivity
import net.evvotec.util.SoftKeyboardUtils
import net.evvotec.util.Utils

class TopicPageActivity : BaseActivity(), View.OnClickListener, CommonAppInterface,
    OnFragmentInteractionListener,
    FeedMultiTypeAdapter.OnTopicItemClickListener,
    PlayerControlListener.PlayerStateListener,
    PlayerControlListener.FullscreenListener,
    PlayerControlListener.CommentListener,
    PlayerControlListener.RemoteListener,
    PlayerControlListener.UIControlListener,
    CommentAdapter.OnCommentItemClickListener,
    CommentAdapter.OnCommentItemAddedListener, TopicPageInterface, CommentTabInterface,
    SoftKeyboardUtils.OnSoftKeyboardVisibility, ProgramFullscreenUIFragment.ProgramFullscreenUIListener {

    companion object {
        const val TAG = "TopicPageActivity"
    }

    private val aq: AQuery = AQuery(this)

    private lateinit var mActivity: Activity
    private var mLiveChannelVerticalFragment: LiveChannelVerticalFragment? = null
    private var mProgramFullscreenUIFragment: ProgramFullscreenUIFragment? = null
    private var mFullscreenCommentFragment: ProgramFullscreenCommentFragment? = null
    private var mRelatedEpisodeFragment: ProgramTabRelatedFragment? = null
    private var mTopicViewHolder: FeedMultiTypeAdapter.TopicViewHolder? = null
    private var mTopicContainer: LinearLayout? = null

    private var topicItem: FeedItem? = null
    private var currentVideoUrl: String? = null
    private var isCommentOff: Boolean = false
    private var isPlayerFullScreen: Boolean = false
    private var isPlaying: Boolean = false
    private var firstTimeVideoLoad: Boolean = false
    private var bShowControlBar: Boolean = false
    private var waitingHideChannel: Boolean = false

    private var bUseFallbackDecoderType = false
    private var bVideoLoaded : Boolean = false
    private var mPlayerCommonFragment: MediaPlayerCommonFragment? = null

    internal fun initLiveChannel() {
        mLiveChannelVerticalFragment = LiveChannelVerticalFragment.newInstance()

        val callback : LiveChannelVerticalListAdapter.OnClickCallback = object : LiveChannelVerticalListAdapter.OnClickCallback {
            override fun onItemClick(feedModel: FeedModel, position: Int) {
                // Throws if the item has no nam_epg_th, before topicItem is replaced.
                var channel_live = feedModel.nam_epg_th!!
                Log.d(TAG, "onItemClick " + channel_live)
                firstTimeVideoLoad = true

                topicItem = FeedItem(feedModel)

                TCAnalytic.getInstant(mActivity).sendEvents(
                    mActivity.resources.getString(R.string.screen_live),
                    mActivity.resources.getString(R.string.show_program_by_channel_list_ver),
                    mActivity.resources.getString(R.string.show_program_by_channel_list_ver),
                    "",
                    topicItem?.nam_channel_th,
                    topicItem?.nam_epg_th,
                    topicItem?.nam_epg_th,
                    topicItem?.community,
                    position + 1)

                bindData(topicItem, true)
            }
        }
        mLiveChannelVerticalFragment?.let {
            it.onClickCallback = callback
        }
        mLiveChannelVerticalFragment?.let {
            it.onTouchListener = object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent): Boolean {
                    if (event.action == MotionEvent.ACTION_UP) {
                        // Each finger release on the channel list pushes the auto fade-out back by
                        // 5. Returning false lets the list still handle the touch itself.
                        extendAutoFadeOut(5)
                    }
                    return false
                }
            }
        }
    }

    internal fun initFullscreenUI() {
        mProgramFullscreenUIFragment = ProgramFullscreenUIFragment.newInstance()
        mProgramFullscreenUIFragment?.let {
            it.programFullscreenUIListener = this
        }

        val mFragmentManager = supportFragmentManager
        val mFragmentTransaction = mFragmentManager.beginTransaction()

        mFragmentTransaction.replace(
            R.id.fullscreen_ui, mProgramFullscreenUIFragment!!
        )
        mFragmentTransaction.commit()

        // Both fragments must be created here before they are handed to the fullscreen UI fragment
        // below.
        initLiveChannel()
        initFullscreenComment()
        mProgramFullscreenUIFragment?.let {
            it.setLiveChannelFragment(mLiveChannelVerticalFragment)
            it.setCommentFragment(mFullscreenCommentFragment)
        }
    }

    override fun onPlayerPlay() {
        try {
            Log.d(TAG, "onPlayerPlay")
            isPlaying = true
            aq.id(mTopicViewHolder?.episodeDateImageView).gone()
            aq.id(R.id.icon_play).gone()
        } catch (e: Exception) {
        }
    }

    override fun onPlayerPause() {
        Log.d(TAG, "onPlayerPause")
        // The date image is shown again only for cards that are not "vod".
        if ("vod" != topicItem?.card_type) {
            aq.id(mTopicViewHolder?.episodeDateImageView).visible()
        }
        sendLogStop()
    }

    /**
     * The state of the player has changed.
     *
     * @param playWhenReady Whether playback will proceed when ready.
     * @param playbackState One of the `STATE` constants.
     */
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        // 3: ready
        if (playbackState == 3) {
            // The working bar is hidden only when the related-episode fragment exists and has
            // finished loading.
            if (mRelatedEpisodeFragment != null && !(mRelatedEpisodeFragment?.isLoadingData ?: false)) {
                hideWorkingBarIndeterminate()
            }
            aq.id(R.id.image_cover).gone()
            aq.id(mTopicViewHolder?.imgPlay).gone()
            aq.id(R.id.video_frame).visible()

            bVideoLoaded = true
            setEnablePlayerCommentIcon(mPlayerCommonFragment?.isFullscreen ?: false)

            if (!(mPlayerCommonFragment?.isFullscreen ?: false)) {
                Utils.unlockDeviceOrientation(this)
            }
        }
        // 4: ended
        if (playbackState == 4) {
            bVideoLoaded = false
        }

        // Only the change from playing to not-playWhenReady sends the stop log. Clearing isPlaying
        // keeps repeated state callbacks from sending it again.
        if (isPlaying && !playWhenReady) {
            isPlaying = false
            sendLogStop()
        }
    }

    /**
     * Some errors such as format errors can happen as soon as users click the play button
     * while others such as networks errors can occur at any time.
     */
    override fun onPlayerError(e: Exception) {
        // The cause is included because the response code text may only appear in the wrapped
        // exception.
        val errMsg = String.format("%s\nCaused by: %s", e, e.cause)
        Log.d(TAG, "onPlayerError: " + errMsg)

        aq.id(R.id.video_frame).invisible()
        aq.id(R.id.image_cover).visible()
        if ("vod" != topicItem?.card_type) {
            aq.id(mTopicViewHolder?.episodeDateImageView).visible()
        }
        bVideoLoaded = false
        // The orientation stays locked after an error and is unlocked again at the ready state,
        // but only outside fullscreen.
        Utils.lockDeviceOrientation(this)

        // The HTTP status is found by matching text in the exception message. A 403 or 404 skips
        // the decoder fallback, because another decoder cannot fix a refused or missing stream.
        if (errMsg.contains("Response code: 403")) {
            showMessageNotAvailable()
        } else if (errMsg.contains("Response code: 404")) {
            Utils.showNotifyToast(this, R.string.msg_streaming_not_found)
        } else {
            //Fallback to ffmpeg cpu decoding
            if (FrameworkManager.getPrefDecoderType() != 2) {
                Log.d(TAG, "onPlayerError: " + "Try fallback to play with ffmpeg s/w decoder")
                if (mPlayerCommonFragment != null) {
                    FrameworkManager.setPrefDecoderType(2)
                    var strVDOFallbackUri = currentVideoUrl ?: ""
                    if (!strVDOFallbackUri.contains("uuid") && !strVDOFallbackUri.contains("://dltv")) {
                        if (strVDOFallbackUri.contains("?"))
                            strVDOFallbackUri += "&uuid=" + Globals.getUUID() + "&device=android"
                        else
                            strVDOFallbackUri += "?uuid=" + Globals.getUUID() + "&device=android"
                    }

                    // Falls back to "DLTV" when there is no topic or it has no title.
                    val nam_epg : String? = topicItem?.nam_epg_th ?: "DLTV"

                    firstTimeVideoLoad = true
                    bUseFallbackDecoderType = true
                    mPlayerCommonFragment?.doPlayVDO(strVDOFallbackUri, 1, nam_epg)
                }
            } else {
                Utils.showNotifyToast(this, R.string.msg_streaming_play_failed)
                firstTimeVideoLoad = true
                // Shows a retry icon; tapping it hides the icon again and rebinds the current
                // topic.
                val container = AQuery(mTopicContainer)
                container
                    .id(R.id.icon_play)
                    .visible()
                    .clicked(object : View.OnClickListener {
                        override fun onClick(v: View) {
                            container
                                .id(R.id.icon_play)
                                .gone()
                            bindData(topicItem)
                        }
                    })
            }
        }
    }

    override fun onShowControlBar() {
        Log.d(TAG, "onShowControlBar " + isPlayerFullScreen + ", " + isLive)

        if (isPlayerFullScreen && isLive) {
            showFullscreenUI()
            if (mProgramFullscreenUIFragment?.playerSelected ?: false) {
                showOverlayControlBar()
            } else if (mProgramFullscreenUIFragment?.commentSelected ?: false) {
                hideOverlayControlBar()
            } else if (mProgramFullscreenUIFragment?.channelSelected ?: false) {
                hideOverlayControlBar()
            }
            // Comment availability is reapplied each time the bar is shown, so it follows changes
            // to isCommentOff.
            mProgramFullscreenUIFragment?.commentEnabled = !isCommentOff
        }
        if (!isPlayerFullScreen && isLive) {

        }
        bShowControlBar = true
    }

    fun hideControlBar() {
        waitingHideChannel = false
        Log.d(TAG, "onHideControlBar")
        aq.id(R.id.live_channel_fragment).gone()
        bShowControlBar = false
        hideFullscreenUI()
    }

    /**
     * The comment tab keeps the bar visible. With the channel tab open, the first hide request
     * only arms waitingHideChannel and extends the fade by 5, so the bar is hidden on the
     * following request.
     */
    override fun onHideControlBar() {
        if (mProgramFullscreenUIFragment?.commentSelected ?: false) {
            return
        } else if (mProgramFullscreenUIFragment?.channelSelected ?: false) {
            if (!waitingHideChannel) {
                waitingHideChannel = true
                extendAutoFadeOut(5)
                return
            }
        }
        hideControlBar()
    }

    override fun onTouchPlayerScreen() {
        Log.d(TAG, "onTouchPlayerScreen ")
        // Hides at once only if a channel-tab hide was already deferred. The cast is done only for
        // player type 0, and any failure is ignored.
        if (mProgramFullscreenUIFragment?.channelSelected ?: false && waitingHideChannel) {
            try {
                if (mPlayerCommonFragment != null && mPlayerCommonFragment?.childPlayerType == 0 /* exoplayer*/) {
                    (mPlayerCommonFragment?.childPlayerFragment as MediaPlayerExoFragment).hideTitleControlBars()
                    hideControlBar()
                    Log.d(TAG, "onTouchPlayerScreen : hideTitleControlBars")
                }
            } catch (e: Exception) {
            }
        }
    }

    fun hideKeyboard() {
        try {
            Log.d(TAG, "hideKeyboard")
            Utils.hideSoftKeyboard(this, currentFocus?.windowToken)
        } catch (e: Exception) {
        }
    }
}
