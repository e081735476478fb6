/*
 * Shows one program topic: a media player above an information tab and a comment tab, plus a
 * fullscreen overlay for live streams with a channel list and a comment panel. The topic comes in
 * as JSON in the launching intent, or is fetched by post id when that JSON is missing. Either way
 * bindData fills the header views and, on the first load, passes the live or on-demand URL to
 * loadVideo, which starts MediaPlayerCommonFragment. Player callbacks (state, error, fullscreen,
 * control bar) drive the layout swaps, the decoder fallback and the analytics play/stop events.
 * Comments are read and written under a Firebase path built from the current video id, which
 * bindData and loadVideo keep up to date.
 */
package net.evvotec.app.dltvelearning

import android.app.Activity
import android.content.ComponentCallbacks2
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.Log
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.ViewModelProvider
import androidx.percentlayout.widget.PercentRelativeLayout
import androidx.viewpager.widget.ViewPager
import com.androidquery.AQuery
import com.androidquery.callback.BitmapAjaxCallback
import com.androidquery.util.AQUtility
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue
import com.google.gson.Gson
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import net.evvotec.app.dltvelearning.adapter.CommentAdapter
import net.evvotec.app.dltvelearning.adapter.FeedMultiTypeAdapter
import net.evvotec.app.dltvelearning.cfsreminder.CFSReminderManager
import net.evvotec.app.dltvelearning.livechannelbar.LiveChannelVerticalFragment
import net.evvotec.app.dltvelearning.livechannelbar.LiveChannelVerticalListAdapter
import net.evvotec.app.dltvelearning.model.CommentItem
import net.evvotec.app.dltvelearning.model.FeedItem
import net.evvotec.app.dltvelearning.webapi.base.WebAppServer
import net.evvotec.app.dltvelearning.webapi.datamodel.FeedModel
import net.evvotec.app.dltvelearning.webapi.datamodel.ProgramListModel
import net.evvotec.app.dltvelearning.webapi.datamodel.Video
import net.evvotec.app.dltvelearning.webapi.request.AddTransactionWatchRequest
import net.evvotec.app.dltvelearning.webapi.request.GetFeedPostTopicRequest
import net.evvotec.app.dltvelearning.webapi.response.GetFeedPostTopicResponse
import net.evvotec.app.jarvis.eventbus.AddReminderEvent
import net.evvotec.app.jarvis.eventbus.DeleteReminderEvent
import net.evvotec.app.jarvis.models.EpgDataPojo
import net.evvotec.app.jarvis.models.request.EpgDataRequestObj
import net.evvotec.app.jarvis.network.EpgService
import net.evvotec.app.jarvis.network.NetworkServiceInterface
import net.evvotec.app.jarvis.network.ServiceGenerator
import net.evvotec.lib.CommonAppInterface
import net.evvotec.lib.media.FrameworkManager
import net.evvotec.lib.media.MediaPlayerCommonFragment
import net.evvotec.lib.media.MediaPlayerExoFragment
import net.evvotec.lib.media.PlayerControlListener
import net.evvotec.lib.media.util.EpisodeHolder
import net.evvotec.lib.media.util.HttpClientUtils
import net.evvotec.util.BaseActivity
import net.evvotec.util.BaseViewModel
import net.evvotec.util.ReminderUtils
import net.evvotec.util.SoftKeyboardUtils
import net.evvotec.util.Utils
import net.evvotec.widget.SlidingTabLayout
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The activity implements many listener interfaces so the player fragment, the feed and comment
 * adapters, the tab fragments and the fullscreen overlay can all call back here. It owns topicItem
 * and the player state that these callbacks read and change.
 */
class TopicPageActivity : BaseActivity(), View.OnClickListener, CommonAppInterface, OnFragmentInteractionListener,
    FeedMultiTypeAdapter.OnTopicItemClickListener, PlayerControlListener.PlayerStateListener,
    PlayerControlListener.FullscreenListener, PlayerControlListener.CommentListener, PlayerControlListener.RemoteListener,
    PlayerControlListener.UIControlListener, CommentAdapter.OnCommentItemClickListener,
    CommentAdapter.OnCommentItemAddedListener, TopicPageInterface,
    CommentTabInterface, SoftKeyboardUtils.OnSoftKeyboardVisibility,
    ProgramFullscreenUIFragment.ProgramFullscreenUIListener {

    companion object {
        private const val TAG = "TopicPageActivity"
        private const val S_TAG = "TopicPageActivity"


        private const val DURATION_SHORT_SECS = 30

        /**
         * Bundle key for the fullscreen flag; onSaveInstanceState and onCreate write and read the
         * same literal text.
         */
        private const val STATE_VIDEO_FULLSCREEN = "STATE_VIDEO_FULLSCREEN"

        private const val TAB_INDEX_INFORMATION_TABLET = 0
        private const val TAB_INDEX_INFORMATION = 0
        private const val TAB_INDEX_COMMENT = 1
    }

    /**
     * AQuery bound to this activity. Each aq.id(...) call selects a view, and the chained calls
     * act on that view, so every chain starts with its own id call.
     */
    private val aq = AQuery(this)

    private var mPlayerCommonFragment: MediaPlayerCommonFragment? = null
    private var mProgramTabInfoFragment: ProgramTabInfoFragment? = null
    private var mRelatedEpisodeFragment: ProgramTabRelatedFragment? = null
    private var mFullscreenCommentFragment: ProgramFullscreenCommentFragment? = null
    private var mProgramFullscreenUIFragment: ProgramFullscreenUIFragment? = null
    /**
     * Obtained from ViewModelProvider in onCreate and asked to reload live feed models on every
     * onResume.
     */
    private var mViewModel: LiveViewModel? = null
    private var mEpisodeCommentFragment: ProgramTabCommentFragment? = null
    private var mCommentAdapter: CommentAdapter? = null
    private var mTabViewPager: ViewPager? = null
    private var mTabLayout: SlidingTabLayout? = null
    /**
     * Last tab chosen through the page listener. It is not updated when the login check sends the
     * user back to tab 0.
     */
    private var mSelectedTabIdx: Int = 0

    private var mTopicContainer: LinearLayout? = null
    private var mCoverContainer: PercentRelativeLayout? = null
    private var mPlayerFrame: RelativeLayout? = null
    private var mCastingLabelFrame: TextView? = null

    // Live
    private var mLiveChannelVerticalFragment: LiveChannelVerticalFragment? = null
    /**
     * onHideControlBar sets this on the first hide request while the channel panel is selected,
     * which buys one more fade period. hideControlBar clears it, and onTouchPlayerScreen hides the
     * bars only while it is set.
     */
    private var waitingHideChannel = false    // waiting to hide the vertical channel panel


    /**
     * Episode id used for the comment path comment_out/<id> and returned by getCurrentVideoId.
     * Only setCurrentVideoId changes it.
     */
    private var mCurrentVideoId: Long = 0
    /**
     * URL last chosen by bindData, including the ?timeshift suffix when that applies.
     * onPlayerError builds the fallback stream from it.
     */
    var currentVideoUrl: String? = null
        private set

    /**
     * Only used when no topic JSON arrived. ReloadPostTopicInfo then fetches the topic by this id.
     * It stays 0 when the extra is absent.
     */
    private var postId: Int = 0
    /**
     * The topic on screen. EPG data, related-episode picks and channel clicks change it in place
     * or replace it, and then bindData is called again.
     */
    private var topicItem: FeedItem? = null
    /**
     * Item from the last play event. sendLogStop reads it for the stop event and then resets it to
     * null, together with logAction and logData.
     */
    internal var logItem: FeedItem? = null
    private var mFeedMultiTypeAdapter: FeedMultiTypeAdapter? = null


    private var mTopicViewHolder: FeedMultiTypeAdapter.TopicViewHolder? = null
    private var mTopicTitle = ""
    var mediaRouteMenuItem: MenuItem? = null
    var mediaRemoteMenuItem: MenuItem? = null
    private var mSnackbar: Snackbar? = null

    /**
     * bindData calls loadVideo only while this is true and then clears it. Every path that
     * switches content (related episode, channel click, upcoming EPG, error retry) sets it back to
     * true first.
     */
    private var firstTimeVideoLoad = true
    /**
     * True once the player reports ready; false after the end state or an error.
     */
    private var bVideoLoaded = false
    /**
     * Starts as LIVE and is replaced from the EXTRA_TOPIC_SOURCE extra in onCreate.
     */
    private var source = FeedTopicFragment.SOURCE.LIVE
    /**
     * onPlayerPlay sets this. onPlayerStateChanged clears it and logs a stop the first time
     * playWhenReady turns false, so each play is paired with one stop event.
     */
    private var isPlaying: Boolean = false

    /** Is media fullscreen */
    var isPlayerFullScreen = false
        /**
         * Only onGoToFullscreen, onReturnFromFullscreen and the restore in onCreate write this
         * flag. Layout, keyboard and comment-panel branches throughout the class read it.
         */
        private set

    /**
     * Always the same instance as this. The anonymous listeners use it where this would refer to
     * the listener object.
     */
    private var mActivity: Activity = this

    /**
     * loadVideo sets this from the URL. checkShowSuitablePlayerUI changes no player modes while it
     * is true.
     */
    private var bPlayingYoutube = false
    /**
     * Set when onPlayerError switches the decoder preference to type 2. The next autoplay load of
     * a non-YouTube URL in loadVideo restores the saved preference and clears this flag.
     */
    private var bUseFallbackDecoderType = false

    /**
     * Ensures initTabLayoutViewPager sends the initial page-selected analytics event once, even
     * though it can run from onCreate and again after the fetch.
     */
    private var isFirstUpdateProgramTabViewPager = true
    /**
     * Mirrors comment_off == 1 of the last bound item. It hides the player's comment icon and
     * stops onCommentClicked from opening the fullscreen panel.
     */
    private var isCommentOff = false
    /**
     * Passed to the comment tab when it is created. onCreate forces it to false when the topic has
     * comments turned off.
     */
    private var bShowKeyboardAddComment = false

    /**
     * An empty value means no play is being tracked, and sendLogStop returns at once.
     */
    internal var logAction: String = ""
    internal var logData: String = ""

    private var mTCAnalytic: TCAnalytic? = null
    /**
     * Page-time timer; onResume creates it and onStop cancels it.
     */
    private var mTimerDuration: Timer? = null
    /**
     * Seconds spent on this page. The Timer thread increments it, and onResume reads it to decide
     * whether to start a new timer.
     */
    private var mDurationShowPage: Int = 0

    // Post from FCM
    private var bExtraFromNotifyFcm: Boolean = false
    /**
     * When either notification flag is set, Up and Back start HomeActivity and finish this
     * activity instead of using normal back navigation.
     */
    private var bExtraFromNotifyReminder: Boolean = false

    /**
     * True from onShowControlBar until hideControlBar; onGoToFullscreen reads it.
     */
    private var bShowControlBar = false

    // Saved player and content sizes and margins
    private var mOldPlayerWidth: Int = 0
    /**
     * These sizes and margins are captured once in onCreate from the inflated layout.
     * onReturnFromFullscreen restores exactly these values, so any size change made elsewhere is
     * replaced when fullscreen ends.
     */
    private var mOldPlayerHeight: Int = 0
    private var mOldMainTopicContentWidth: Int = 0
    private var mOldMainTopicContentHeight: Int = 0
    private var mNormalLeftMargin: Int = 0
    private var mNormalTopMargin: Int = 0
    private var mNormalRightMargin: Int = 0
    private var mNormalBottomMargin: Int = 0

    /**
     * Trimmed texts already sent from this page. sendCommentMessage refuses a text message that
     * repeats one of them. Entries are never removed.
     */
    private var mMessages = java.util.ArrayList<String>()
    /**
     * Character threshold for text messages in sendCommentMessage. For example, 51 or more
     * characters takes the local-only branch, while exactly 50 is posted.
     */
    private var mMaxLengthMessage = 50

    /**
     * Reads the visibility straight from the view, so it reflects the most recent gone() or
     * visible() call made here.
     */
    private fun isVisibleFullscreenCommentPanel(): Boolean {
        return aq.id(R.id.fullscreenCommentFragment).view.visibility == View.VISIBLE
    }

    private fun isVisibleVerticalChannelPanel(): Boolean {
        return aq.id(R.id.live_channel_fragment).view.visibility == View.VISIBLE
    }

    /**
     * True only after the first load has run (firstTimeVideoLoad false) and the player has reached
     * ready without ending or failing since then.
     */
    fun isVideoLoaded(): Boolean {
        return !firstTimeVideoLoad && bVideoLoaded
    }

    // Current topic is live stream
    fun isLive(): Boolean {
        // A null topic gives false through the safe-call comparison; the catch returns false for
        // any exception.
        return try {
            topicItem?.live_ep_flag == 1
        } catch (e: Exception) {
            false
        }
    }

    /**
     * Order matters here. Extras are parsed before initTabLayoutViewPager so the tab fragments
     * receive the topic, and the views are found before their normal sizes are saved for the
     * fullscreen restore. Playback does not start here; onStart binds the topic.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Phones start with the orientation locked. onPlayerStateChanged unlocks it once video is
        // ready outside fullscreen, and onPlayerError locks it again.
        if (!Utils.isTablet(this)) {
            Utils.lockDeviceOrientation(this)
        }

        setContentView(R.layout.activity_topic_page)

        initTCAnalytic()

        val intent = intent
        val extras = intent.extras
        if (extras != null) {
            try {
                // The topic arrives as JSON. A parse failure is logged and leaves topicItem null,
                // so onStart falls back to fetching by postId.
                topicItem = Gson().fromJson(
                    extras.getString("EXTRA_TOPIC_OBJECT"),
                    FeedItem::class.java
                )
                postId = extras.getInt("EXTRA_TOPIC_POST_ID", 0)
                mTopicTitle = extras.getString("EXTRA_TOPIC_TITLE", "")
                source = FeedTopicFragment.SOURCE.valueOf(extras.getString("EXTRA_TOPIC_SOURCE",""))
                bShowKeyboardAddComment = extras.getBoolean("EXTRA_TOPIC_SHOW_KEYBOARD", false)

                bExtraFromNotifyReminder = extras.getBoolean("EXTRA_TOPIC_FROM_REMINDER_NOTIFY", false)
                bExtraFromNotifyFcm = extras.getBoolean("EXTRA_TOPIC_FROM_FCM_NOTIFY", false)

                // The add-comment keyboard is not opened on arrival when the topic has comments
                // turned off.
                if (topicItem?.comment_off==1) {
                    bShowKeyboardAddComment = false
                }
            } catch (e: Exception) {
                Utils.logError("TopicPageActivity", e)
            }
        }

        // Only the flag is restored here; the fullscreen layout itself is applied through the
        // player's fullscreen callbacks.
        if (savedInstanceState != null) {
            isPlayerFullScreen = savedInstanceState.getBoolean("STATE_VIDEO_FULLSCREEN", false)
        }

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        this.setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeAsUpIndicator(R.drawable.icon_home_up)
        }

        mActivity = this

        // Tapping the warning bar fades it out and makes it invisible; hideWarning uses gone
        // instead.
        aq.id(R.id.warning_bar).clicked {
            aq.id(R.id.warning_bar).animate(android.R.anim.fade_out).invisible()
        }
        aq.id(R.id.panel_relate).gone()
        aq.id(R.id.text_app_bar_title).typeface(MyApplication.FONT_MAIN_REGULAR)

        mFeedMultiTypeAdapter = FeedMultiTypeAdapter(this)
        mTopicViewHolder = FeedMultiTypeAdapter.TopicViewHolder(findViewById(R.id.content_screen))
        mFeedMultiTypeAdapter?.setOnItemClickListener(this)


        // Only phones pass the real landscape state to the comment adapter; tablets always pass
        // false.
        var isLandscape = false
        if (!Utils.isTablet(this)) {
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                isLandscape = true
            }
        }
        mCommentAdapter = CommentAdapter(this, isLandscape)
        mCommentAdapter?.setOnItemClickListener(this)
        mCommentAdapter?.setOnItemAddedListener(this)

        aq.id(mTopicViewHolder?.textViewCount).typeface(MyApplication.FONT_MAIN_REGULAR)
        aq.id(mTopicViewHolder?.textLikeCount).typeface(MyApplication.FONT_MAIN_REGULAR)
        aq.id(mTopicViewHolder?.textCommentCount).typeface(MyApplication.FONT_MAIN_REGULAR)
        aq.id(mTopicViewHolder?.textTopicCategory).typeface(MyApplication.FONT_MAIN_BOLD)
        aq.id(mTopicViewHolder?.textTitle).typeface(MyApplication.FONT_MAIN_REGULAR)
        aq.id(mTopicViewHolder?.textOwnerName).typeface(MyApplication.FONT_MAIN_REGULAR)

        aq.id(mTopicViewHolder?.textEpisodeName).typeface(MyApplication.FONT_MAIN_BOLD)
        aq.id(mTopicViewHolder?.textEpisodeDesc).typeface(MyApplication.FONT_MAIN_REGULAR)
        aq.id(mTopicViewHolder?.episodeDateImageView).typeface(MyApplication.FONT_MAIN_BOLD)

        mTopicViewHolder?.textEpisodeName?.setOnClickListener(this)
        mTopicViewHolder?.textEpisodeDesc?.setOnClickListener(this)

        mTabLayout = findViewById<View>(R.id.tabLayout_mode) as SlidingTabLayout
        mTabViewPager = findViewById<View>(R.id.view_pager_social) as ViewPager
        // Returns early while topicItem is null. In that case GetPostTopic calls it again after
        // the fetch.
        initTabLayoutViewPager()

        if (Utils.isTablet(this)) {
            // mRelatedEpisodeFragment is still null here when only a post id was given; the
            // fetched topic attaches it then.
            mRelatedEpisodeFragment?.let {
                supportFragmentManager.beginTransaction().replace(R.id.relateEpisodeFragment, it, "relate_episode").commit()
            }
        }

        mTopicContainer = findViewById<View>(R.id.topic_container) as LinearLayout
        mCoverContainer = findViewById<View>(R.id.cover_container) as PercentRelativeLayout
        mPlayerFrame = findViewById<View>(R.id.video_frame) as RelativeLayout
        mCastingLabelFrame = findViewById<View>(R.id.castingLabel) as TextView

        // The topic container's params are cast without a null check, so this block needs that
        // view whenever the player frame and cover exist.
        if (mCoverContainer != null && mPlayerFrame != null) {
            val params = mPlayerFrame!!.layoutParams as ViewGroup.MarginLayoutParams
            val paramscover = mCoverContainer!!.layoutParams as ViewGroup.MarginLayoutParams

            val paramsTopic = mTopicContainer?.layoutParams as ViewGroup.MarginLayoutParams

            mOldMainTopicContentWidth = paramsTopic.width
            mOldMainTopicContentHeight = paramsTopic.height

            mOldPlayerWidth = params.width
            mOldPlayerHeight = params.height

            mNormalTopMargin = paramscover.topMargin
            mNormalLeftMargin = paramscover.leftMargin
            mNormalRightMargin = paramscover.rightMargin
            mNormalBottomMargin = paramscover.bottomMargin
        }

        // The player fragment is created and given its listeners before the transaction below
        // attaches it to video_view.
        mPlayerCommonFragment = MediaPlayerCommonFragment()

        mPlayerCommonFragment?.setFullscreenListener(this)
        mPlayerCommonFragment?.setPlayerStateListener(this)
        mPlayerCommonFragment?.setUIControlListener(this)

        mPlayerCommonFragment?.setShowVideoTitle(false)
        // The title size is the dimension scaled by 1.25 and then converted from pixels to dip.
        // For example, a 32 px dimension becomes 40 px before the conversion.
        val fontPixel = AQUtility.pixel2dip(this, resources.getDimension(R.dimen.exoplayer_title_text_size) * 1.25f).toInt()
        mPlayerCommonFragment?.setTitleFont(MyApplication.FONT_MAIN_BOLD, fontPixel)


        supportFragmentManager.beginTransaction().replace(R.id.video_view, mPlayerCommonFragment!!).commit()

        mDurationShowPage = 0
        // Default result code. The page timer changes it to RESULT_OK after more than 30 seconds,
        // and a like changes it to 2008.
        setResult(2007)

        mViewModel = ViewModelProvider(this).get(LiveViewModel::class.java)

        //analytics
        if (mTCAnalytic != null) {
            mTCAnalytic!!.sendScreens(getString(R.string.screen_program))
        }
    }

    /**
     * Runs on every start. It rebuilds the fullscreen overlay fragments, registers for reminder
     * events, and then rebinds the known topic or fetches it.
     */
    override fun onStart() {

        super.onStart()

        initFullscreenUI()
        initTCAnalytic()

        // onStop undoes this registration, so reminder events are handled only while the page is
        // started.
        EventBus.getDefault().register(this)

        SoftKeyboardUtils.setupSoftKeyboardListener(this, this)

        // Once the topic is known, a restart rebinds it without restarting playback, because
        // firstTimeVideoLoad is already false.
        ReloadPostTopicInfo()

        Log.d("TopicPageActivity", "onStart id_channel=" + topicItem?.id_channel + " id_program=" + topicItem?.id_program + " id_epg=" + topicItem?.id_epg)


    }

    override fun onResume() {
        super.onResume()
        // The live feed models are reloaded on every resume, including a return from another
        // screen.
        mViewModel?.reloadLiveFeedModels(true)

        // A timer is created only while mTimerDuration is null. onStop cancels the timer and sets
        // the field back to null, so the count goes on after the page returns.
        if (mTimerDuration == null && mDurationShowPage < 30) { // counts seconds on the page, up to 30
            mTimerDuration = Timer()
            mTimerDuration?.schedule(object : TimerTask() {
                override fun run() {
                    // This runs on the Timer's background thread. Example: after 31 ticks the
                    // count is 31, which is past 30, so the result becomes RESULT_OK and the timer
                    // stops. A later onResume then sees 31, which is not below 30, and creates no
                    // new timer.
                    mDurationShowPage++
                    if (mDurationShowPage > 30) {
                        setResult(Activity.RESULT_OK)
                        mTimerDuration?.cancel()
                    }
                }
            }, 1000, 1000)
        }

        // Every resume resets the fullscreen overlay to player mode and refreshes its title.
        setFullscreenUIMode()

    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        // Unregistering here pairs with the register call in onStart; the timer is stopped next.
        EventBus.getDefault().unregister(this)

        if (mTimerDuration != null) {
            mTimerDuration!!.cancel()
            mTimerDuration = null
        }

        super.onStop()
    }

    override fun onDestroy() {
        try {
            // The player is stopped only if it reports that it is playing. The field is set to
            // null on both the normal path and the error path.
            if (mPlayerCommonFragment != null && mPlayerCommonFragment!!.isPlaying) {
                mPlayerCommonFragment?.stop()
            }
            mPlayerCommonFragment = null
        } catch (ex: Exception) {
            mPlayerCommonFragment = null
            Log.e("TopicPageActivity", "onDestroy " + ex.message)
        }

        super.onDestroy()
    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // The shortcut applies only on API levels 21 to 25. On every other level the override is
        // always applied.
        if (Build.VERSION.SDK_INT in 21..25) {
            // Skip the override when the UI mode already matches the application's
            if (resources.configuration.uiMode == MyApplication.getAppContext().resources.configuration.uiMode) {
                return
            }
        }
        super.applyOverrideConfiguration(overrideConfiguration)
    }


    override fun onLowMemory() {
        BitmapAjaxCallback.clearCache()
        Glide.get(this).clearMemory()
    }

    override fun onTrimMemory(level: Int) {
        // Trim levels at or above TRIM_MEMORY_RUNNING_LOW clear both in-memory image caches; lower
        // levels keep them.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            // Clear image cache in memory
            BitmapAjaxCallback.clearCache()
            Glide.get(this).clearMemory()
        }
    }

    public override fun onSaveInstanceState(instanceState: Bundle) {
        // Saved before super so the fullscreen flag is part of the state bundle that onCreate
        // receives.
        instanceState.putBoolean("STATE_VIDEO_FULLSCREEN", isPlayerFullScreen)
        super.onSaveInstanceState(instanceState)
    }

    /**
     * Nothing is inflated here; returning true still lets the menu be shown.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        return true
    }

    /**
     * Does nothing while the activity is not valid. Otherwise it hides the warning bar before
     * handling the item.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (!Globals.isActivityValid(this)) {
            return false
        }
        hideWarning()
        return when (item.itemId) {
            android.R.id.home -> {
                if (bExtraFromNotifyReminder || bExtraFromNotifyFcm) {
                    startHomeActivity()
                    true
                } else {
                    onBackPressed()
                    true
                }
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Back is offered, in this order, to the player, the snackbar, the comment tab and then the
     * notification-launch check. The first one that consumes it ends the chain. Volume keys go to
     * the player first.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (!Globals.isActivityValid(this)) {
            // Return true to clear old pending input events
            return true
        }

        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (mPlayerCommonFragment != null &&
                mPlayerCommonFragment?.onActivityKeyDown(keyCode, event) == true) {
                // Already handled by Video player
                return true
            }

            // An open snackbar takes the first Back press; the page stays open.
            if (mSnackbar != null && mSnackbar!!.isShown) {
                // Dismiss Snackbar when press the Back key.
                mSnackbar?.dismiss()

                return true
            }

            if (mEpisodeCommentFragment?.onActivityKeyDown(keyCode, event) == true) {
                // Already handled by comment Fragment
                return true
            }

            if (bExtraFromNotifyReminder || bExtraFromNotifyFcm) {
                startHomeActivity()
                return true
            }
        }

        // Volume keys the player does not consume fall through to the default handling.
        if (KeyEvent.KEYCODE_VOLUME_UP == keyCode ||
            KeyEvent.KEYCODE_VOLUME_DOWN == keyCode) {
            if (mPlayerCommonFragment != null &&
                mPlayerCommonFragment?.onActivityKeyDown(keyCode, event) == true) {
                // Already handled by Video player
                return true
            }
        }

        return super.onKeyDown(keyCode, event)
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The comment tab opens the picture picker through this activity, so the pick comes back here.
        mEpisodeCommentFragment?.onActivityResult(requestCode, resultCode, data)

        // Request code 1001 triggers a reload. When topicItem is already set, this only rebinds
        // it.
        if (requestCode == 1001) {
            ReloadPostTopicInfo()
        }

    }

    /**
     * On tablets outside fullscreen, the topic container width is reset to the tablet player width
     * and the related list is refreshed.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (Utils.isTablet(this)) {
            // Set original Video size in portrait layout mode.
            val topicContainer = mTopicContainer
            if (topicContainer != null && !isPlayerFullScreen) {
                val layoutParams = topicContainer.layoutParams
                layoutParams.width = resources.getDimensionPixelSize(R.dimen.tablet_player_width)

                mRelatedEpisodeFragment?.updateRelatedRecyclerView()
            }
        }

        // Close comment panel when not in fullscreen mode

        if (!isPlayerFullScreen) {
            // Outside fullscreen, every configuration change hides the comment panel and
            // recomputes the player modes.
            closeFullscreenCommentPanel()
        }

    }

    /**
     * Setting isSelected on a TextView is what starts its marquee when the view uses marquee
     * ellipsizing; a tap selects it again.
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.text_episode_name -> {
                aq.id(mTopicViewHolder?.textEpisodeName).textView.isSelected = true
            }
            R.id.text_episode_desc -> {
                aq.id(mTopicViewHolder?.textEpisodeDesc).textView.isSelected = true
            }
        }

    }


    /**
     * Fetched once and reused; onCreate and onStart both call this.
     */
    fun initTCAnalytic() {
        if (null == mTCAnalytic) {
            mTCAnalytic = TCAnalytic.getInstant(this)
        }
    }

    /**
     * The indeterminate bar is shown only when the player is missing or not fullscreen. Its
     * drawable is tinted orange each time it appears.
     */
    fun showWorkingBarIndeterminate() {
        if (null == mPlayerCommonFragment || !(mPlayerCommonFragment?.isFullscreen() ?: false)) {
            aq.id(R.id.progressbar_indeterminate).visible()

            if (aq.id(R.id.progressbar_indeterminate).progressBar != null) {
                aq.id(R.id.progressbar_indeterminate).progressBar.indeterminateDrawable.setColorFilter(resources.getColor(R.color.color_orange), PorterDuff.Mode.SRC_IN)
            }
        }
    }

    fun hideWorkingBarIndeterminate() {
        aq.id(R.id.progressbar_indeterminate).gone()
    }

    override fun warningNoConnection() {
        aq.id(R.id.text_warning).text(R.string.title_device_offline)
        aq.id(R.id.warning_bar).visible()
    }

    /**
     * Shows the offline text when Utils reports no network; otherwise shows the generic
     * connection-failure text.
     */
    override fun warningConnectionFailed() {
        if (!Utils.isNetworkOnline(this)) {
            warningNoConnection()
        } else {
            aq.id(R.id.text_warning).text(R.string.title_connection_failed)
            aq.id(R.id.warning_bar).visible()
        }
    }

    override fun hideWarning() {
        aq.id(R.id.warning_bar).gone()
    }

    /**
     * Wrapped in runOnUiThread so it can be called from any thread; hideWorkingBar has no such
     * wrapper.
     */
    override fun showWorkingBar() {
        runOnUiThread {
            showWorkingBarIndeterminate()
            aq.id(R.id.progressbar_loading).visible()
        }
    }

    override fun hideWorkingBar() {
        hideWorkingBarIndeterminate()
        aq.id(R.id.progressbar_loading).gone()
    }

    override fun onWarningConnectionFailed() {
        warningConnectionFailed()
    }

    override fun showAlertDialog(title: Int, msg: Int) {
        Utils.showAlertDialog(this, title, msg)
    }

    override fun showAlertDialog(title: Int, msg_text: String) {
        Utils.showAlertDialog(this, title, msg_text)
    }

    /**
     * The snackbar is kept in mSnackbar so onKeyDown can dismiss it on Back. If Utils returns
     * null, nothing is shown.
     */
    override fun showSnackbar(msgResId: Int, duration: Int, actionResId: Int, onClickListener: View.OnClickListener?) {
        mSnackbar = Utils.getSnackbar(this, msgResId, duration, actionResId, onClickListener)
        if (mSnackbar != null) {
            mSnackbar?.show()
        }
    }

    override fun showSnackbar(msgResId: Int, duration: Int) {
        showSnackbar(msgResId, duration, 0, null)
    }

    override fun hideSnackbar() {
        if (mSnackbar != null && mSnackbar != null) {
            mSnackbar?.dismiss()
        }
    }

    /**
     * Pending transactions run first, so fragments added with commit() can be found right away. A
     * failure there is ignored and the lookup still runs.
     */
    fun findFragmentByResID(resid: Int): Fragment? {
        val fragmentManager = supportFragmentManager
        try {
            fragmentManager.executePendingTransactions()
        } catch (ignore: Exception) {
            // Ignore failures while executing pending transactions
        }

        return fragmentManager.findFragmentById(resid)
    }

    fun findMediaPlayerFragment(): Fragment? {
        return findFragmentByResID(R.id.video_view)
    }

    /**
     * Uses the in-memory topic when there is one; otherwise the topic is fetched by postId.
     */
    fun ReloadPostTopicInfo() {

        if (topicItem != null) {
            bindData(topicItem!!)
        } else {
            GetPostTopic(postId)
        }

    }

    /**
     * Fetches the topic by post id. On success the first data entry becomes topicItem and is
     * bound; if the tabs were never built, they are built now and, on tablets, the related
     * fragment is attached. A non-zero code or an empty body only hides the bar.
     */
    private fun GetPostTopic(postId: Int) {
        val si = WebAppServer.createService()
        val getFeedPostTopicRequest = GetFeedPostTopicRequest(postId, Globals.getFirebaseUID())
        showWorkingBar()
        si.getFeedPostTopic(getFeedPostTopicRequest).enqueue(object : Callback<GetFeedPostTopicResponse> {

            override fun onResponse(call: Call<GetFeedPostTopicResponse>, response: Response<GetFeedPostTopicResponse>) {
                // The progress bar stays up while the related fragment reports that it is still
                // loading.
                if (mRelatedEpisodeFragment == null || mRelatedEpisodeFragment?.isLoadingData() == false) {
                    hideWorkingBar()
                }
                if (response.isSuccessful && response.body() != null && response.body()?.code == 0) {
                    hideWarning()

                    // A null or empty data list makes the [0] lookup throw. The catch logs it, and
                    // topicItem stays as it was.
                    try {
                        //Process data
                        val feedModel = response.body()?.data!![0]
                        topicItem = FeedItem(feedModel)

                        bindData(topicItem!!)

                        // mProgramTabInfoFragment is null only when initTabLayoutViewPager
                        // returned early in onCreate, so the tabs are built once.
                        if (mProgramTabInfoFragment == null) {
                            initTabLayoutViewPager()
                            mEpisodeCommentFragment?.setCommentOff(isCommentOff)
                            if (Utils.isTablet(this@TopicPageActivity)) {
                                mRelatedEpisodeFragment?.let {
                                    supportFragmentManager.beginTransaction().replace(R.id.relateEpisodeFragment, it, "relate_episode").commit()
                                }
                            }
                        }


                    } catch (e: Exception) {
                        Utils.logError(S_TAG, e)
                    }
                }

            }

            override fun onFailure(call: Call<GetFeedPostTopicResponse>, t: Throwable) {
                hideWorkingBar()
                warningConnectionFailed()
            }
        })
    }


    /**
     * Requests the channel's EPG over a window from 30 minutes ago to 2.5 hours ahead. For
     * example, at 10:00 the window runs from 09:30 to 12:30, because the second step adds 3 hours
     * to the already shifted time.
     */
    fun LoadUpcomingEpisodeInfo(feedItem: FeedItem) {
        //Current date time - 30 minutes
        val dateFmt = Calendar.getInstance()
        dateFmt.add(Calendar.MINUTE, -30)
        val startDate = Utils.formatXmlDate(dateFmt.time)

        //Start date time + 3 hours
        dateFmt.add(Calendar.HOUR, 3)
        val endDate = Utils.formatXmlDate(dateFmt.time)

        val pgHolder = EpisodeHolder()
        pgHolder.idCh = feedItem.id_channel
        // id_program is a Long and is narrowed to Int here, because processBindUpcomingEpisodeData
        // compares it with the EPG entries.
        pgHolder.idPg = feedItem.id_program.toInt()

        net.evvotec.app.jarvis.Globals.URL_JARVIS_SERVER = "https://epg-server.example/"

        val service = ServiceGenerator.createService(NetworkServiceInterface::class.java)
        service.getEpgData(EpgDataRequestObj(pgHolder.idCh, startDate, endDate)).enqueue(object : Callback<EpgDataPojo> {

            override fun onResponse(call: Call<EpgDataPojo>, response: Response<EpgDataPojo>) {
                if (response.isSuccessful && response.body() != null) {
                    try {
                        val epgData: List<EpgDataPojo.EpgData>? = response.body()?.msgDesc?.epgData

                        if (epgData != null) {
                            processBindUpcomingEpisodeData(epgData, pgHolder)
                        }

                    } catch (e: Exception) {
                        Utils.logError(S_TAG, e)
                    }
                }
            }

            override fun onFailure(call: Call<EpgDataPojo>, t: Throwable) {
            }
        })
    }

    /**
     * Keeps entries for the same program whose stop time is still in the future, in list order;
     * the first one becomes the live topic. If none are left, the page closes and HomeActivity
     * opens. Example: with the time at 10:00, entries stopping at 09:50 and 11:00 leave only the
     * 11:00 one.
     */
    private fun processBindUpcomingEpisodeData(
            epgDataList: List<EpgDataPojo.EpgData>,
            pgHolder: EpisodeHolder) {

        val currentTime = Date()
        val upcomingEpisodes = ArrayList<EpgDataPojo.EpgData>()
        for (i in 0 until epgDataList.size) {
            val epgStopDate = Utils.parseStdDateTime(epgDataList[i].epg_stop)
            val epgIdProgram = epgDataList[i].id_program
            // Both conditions are needed: entries of other programs on the same channel are
            // skipped, even when they are still running.
            if (epgStopDate.after(currentTime) && pgHolder.idPg == epgIdProgram) {
                upcomingEpisodes.add(epgDataList[i])
            }
        }

        if (upcomingEpisodes.size == 0 || upcomingEpisodes.firstOrNull() == null) {
            startHomeActivity()
            return
        }
        val epgData = upcomingEpisodes[0]
        // The topic is overwritten in place as a live episode with a reminder set, and its
        // on-demand URL is cleared. Resetting firstTimeVideoLoad makes bindData start the live
        // stream.
        topicItem?.live_ep_flag = 1
        topicItem?.epg_video_url = ""
        topicItem?.url_live = epgData.url_live
        topicItem?.id_channel = epgData.id_channel
        topicItem?.id_program = epgData.id_program.toLong()
        topicItem?.id_epg = epgData.id_epg
        topicItem?.nam_epg_th = epgData.nam_epg_th
        topicItem?.desc_epg_th = epgData.desc_epg_th
        topicItem?.channel_image = epgData.channel_image
        topicItem?.epg_image = epgData.epg_image
        topicItem?.card_type = epgData.card_type
        topicItem?.epg_start = epgData.epg_start
        topicItem?.epg_stop = epgData.epg_stop
        topicItem?.views = epgData.views
        topicItem?.likes = epgData.likes
        topicItem?.comments = epgData.comments
        topicItem?.flag_reminder = true
        topicItem?.ondemand = epgData.ondemand
        topicItem?.timeshift = epgData.timeshift
        topicItem?.comment_off = epgData.comment_off
        topicItem?.channel_pin = epgData.channel_pin
        firstTimeVideoLoad = true
        bindData(topicItem)
    }

    /**
     * Returns dateTo minus dateFrom in milliseconds, or 0 when either date is null. The result is
     * negative when dateTo is earlier. Example: 10:00 to 10:01 gives 60000.
     */
    internal fun getMilliSeconds(dateFrom: Date?, dateTo: Date?): Long {
        return if (dateFrom != null && dateTo != null) dateTo.time - dateFrom.time else 0
    }

    /**
     * finish() only schedules the close, so the HomeActivity start on the next line still runs.
     */
    private fun startHomeActivity() {
        val homeIntent = Intent(this, HomeActivity::class.java)
        finish()
        startActivity(homeIntent)
    }


    /**
     * Assigns the id only when it differs from the current one.
     */
    internal fun setCurrentVideoId(id: Long) {
        if (mCurrentVideoId == id) return
        mCurrentVideoId = id;
    }

    /**
     * Points the shared CommentAdapter at comment_out/<video id> and hands it to both the tab and
     * the fullscreen comment fragments. It stops early when comments are off, or shows the login
     * prompt when the user is not logged in. The count shown is the adapter's item count right
     * after the reference is set.
     */
    fun setupEpisodeCommentAdapter() {

        if (topicItem?.comment_off == 1){
            return
        }

        if(!Globals.isLogin()){
            showConfirmLogin()
            return
        }

        if (mCommentAdapter == null) return
        val myRef = MyFirebaseDBUtil.database
                .getReference("comment_out/" + getCurrentVideoId())
        mCommentAdapter?.setDatabaseReference(myRef)
        mTopicViewHolder?.setCommentCount(mCommentAdapter?.getItemCount()?.toLong() ?: 0L)
        mEpisodeCommentFragment?.setupEpisodeCommentAdapter(mCommentAdapter)
        mFullscreenCommentFragment?.setupEpisodeCommentAdapter(mCommentAdapter)
    }

    /**
     * Fills the header from item. When autoPlayVideo is true it also picks the stream: url_live
     * for live items, epg_video_url otherwise. loadVideo runs only on the first bind after
     * firstTimeVideoLoad is set, so a plain rebind, such as the one from onStart, updates the text
     * without restarting playback.
     */
    private fun bindData(item: FeedItem?, autoPlayVideo : Boolean = true) {
        if (!Globals.isActivityValid(this) || item == null) return

        // The id is updated before anything else, so comments follow the item even when the method
        // returns early below.
        setCurrentVideoId(item.id_epg)
        // Strip the image-folder prefix that was put in front of an already absolute URL
        item.epg_image = item.epg_image?.replace("http://backend.example/backend/upload_img/img_prog/http://", "http://")
        // An empty or null category falls back to the community name before the header is bound.
        if (item.topic_category.isNullOrEmpty()){
            item.topic_category = item.community
        }
        mFeedMultiTypeAdapter?.bindTopicViewHolder(mTopicViewHolder, item)

        // With autoPlayVideo false, only the header is refreshed. The title bar, the comment-off
        // flag and currentVideoUrl keep their previous values.
        if (!autoPlayVideo){
            return
        }

        val queryImageCover: AQuery = aq.id(R.id.image_cover)
        // The date overlay is hidden whenever the cover image is not visible.
        if (queryImageCover.getView().visibility != View.VISIBLE) {
            aq.id(mTopicViewHolder?.episodeDateImageView).gone()
        }

        val isLive = item.live_ep_flag == 1
        // Timeshift counts only for live items. Example: live, timeshift 1 and a URL ending in
        // .m3u8 gives the same URL with ?timeshift appended; a non-HLS URL stays unchanged.
        val checkTimeshift = isLive && item.timeshift == 1
        // epg_start is parsed with the app's date format and shown as dd MMM yyyy in the player.
        val pgDate = Globals.getDateFromString(item.epg_start, Globals.getDateFormat())
        val video_url = if (isLive) item.url_live else item.epg_video_url
        currentVideoUrl = video_url
        if (checkTimeshift && currentVideoUrl != null && currentVideoUrl!!.endsWith(".m3u8")) {
            currentVideoUrl = "$currentVideoUrl?timeshift"
        }
        if (firstTimeVideoLoad) {
            // A null URL is passed as an empty string, which loadVideo ignores. firstTimeVideoLoad
            // is still cleared, so no load happens until it is set to true again.
            loadVideo(item.id_epg, if (currentVideoUrl == null) "" else currentVideoUrl!!,
                    true, isLive, Globals.getStringFormatFromDate(pgDate, "dd MMM yyyy"),  item.nam_epg_th)
            firstTimeVideoLoad = false
            aq.id(mTopicViewHolder?.textEpisodeName).textView.isSelected = true
            aq.id(mTopicViewHolder?.textEpisodeDesc).textView.isSelected = true
        }
        aq.id(R.id.text_app_bar_title).text(item.nam_epg_th)
        val layoutParams = mTopicViewHolder?.episodeDateImageView?.getLayoutParams() as? ViewGroup.MarginLayoutParams
        // The date label's bottom margin is set to 30 dp converted to pixels on every bind.
        layoutParams?.bottomMargin = AQUtility.dip2pixel(this, 30f)
        mTopicViewHolder?.episodeDateImageView?.setLayoutParams(layoutParams)

        // comment_off is read again on every bind, so a newly chosen episode or channel applies
        // its own setting.
        isCommentOff = item.comment_off == 1
        mEpisodeCommentFragment?.setCommentOff(isCommentOff)

    }

    private fun gotoLogin() {
        Globals.startLoginActivity(this)
    }


    private fun showConfirmLogin() {

        val listener = DialogInterface.OnClickListener { di, _ ->
            di.dismiss()
            gotoLogin()
        }
        Utils.showConfirmDialog(this, R.drawable.icon_menu_profile2, R.string.dialog_title_login, getString(R.string.msg_please_login), listener)
    }

    /**
     * The comment icon shows only when enabled is true and comments are on. Otherwise the icon is
     * set to the transparent color resource.
     */
    private fun setEnablePlayerCommentIcon(enabled: Boolean) {
        try {
            if (mPlayerCommonFragment == null) return;
            if (enabled && !isCommentOff){
                mPlayerCommonFragment!!.setCommentIcon(R.drawable.icon_menu_comment);
            }
            else {
                mPlayerCommonFragment!!.setCommentIcon(R.color.transparent);
            }
        } catch (e: Exception) {
            Utils.logError("TopicPageActivity", e);
        }
    }

    /**
     * Requires a Firebase uid. The like is toggled through TCSetLike and the result is set to
     * 2008. The analytics value is newLikeFlag = 1 - item.like_flag: 0 becomes 1 and is logged as
     * add, 1 becomes 0 and is logged as remove. The position is sent one-based.
     */
    override fun onTopicLikeClick(view: View, position: Int) {
        val pid = Globals.getFirebaseUID()
        if (pid.length == 0) {
            showConfirmLogin()
            return
        }
        // The clicked view must carry the FeedItem under this tag key; the hard cast fails
        // otherwise.
        val item = view.getTag(R.string.tag_id_feed_topic_item) as FeedItem
        TCSetLike.instant.toggleLikeEpisode(item, mTopicViewHolder)
        setResult(2008);
        if (Globals.isActivityValid(this)) {
            val lb = TCAnalytic.getInstant(this)
            val catName = resources.getString(R.string.screen_program)
            var likeFlag = resources.getString(R.string.like_action_add)
            val newLikeFlag = 1 - item.like_flag
            if (newLikeFlag == 0) likeFlag = resources.getString(R.string.like_action_remove)
            lb!!.sendEvents(catName, likeFlag, likeFlag, newLikeFlag.toString() + "",
                    item.nam_channel_th, item.nam_epg_th, item.nam_epg_th,
                    item.community, position + 1);
        }
    }

    /**
     * The tagged item supplies the share content, while topicItem supplies the analytics fields.
     */
    override fun onTopicShareClick(view: View, position: Int, bm: Bitmap) {
        val pid = Globals.getFirebaseUID()
        if (pid.length == 0) {
            showConfirmLogin()
            return
        }
        // A missing or wrong tag ends the method quietly. The share handler casts with as? here,
        // unlike the like handler.
        val item = view.getTag(R.string.tag_id_feed_topic_item) as? FeedItem ?: return
        if (Globals.isActivityValid(this)) {
            val lb = TCAnalytic.getInstant(this)
            lb!!.sendEvents(resources.getString(R.string.screen_program),
                    resources.getString(R.string.share_action),
                    resources.getString(R.string.share_action), "",
                    topicItem?.nam_channel_th,
                    topicItem?.nam_epg_th,
                    topicItem?.nam_epg_th,
                    topicItem?.community, position + 1);
        }
        // A null name, description or card type throws from !! and is only logged, so no share
        // sheet appears.
        try {
            TCShare.instant.shareFeed(this, item.nam_epg_th!!,
                    item.desc_epg_th!!, item.id_epg,
                    bm, item.card_type!!)
        } catch (e: Exception) {
            Log.e("TopicPageActivity", "shareFeed " + e.message)
        }

    }

    /**
     * Chooses delete or add based on flag_reminder. The flag changes in onAddReminder or
     * onDeleteReminder when the service posts its result event; updateAlarmImage here draws from
     * the flag as it stands at this point.
     */
    override fun onTopicReminderClick(view: ImageView, position: Int) {
        val firebaseUid = Globals.getFirebaseUID()
        if (TextUtils.isEmpty(firebaseUid)) {
            showConfirmLogin()
            return
        }
        val epgService = EpgService()
        if (topicItem?.flag_reminder == true)
            epgService.deleteReminder(0, 0, CFSReminderManager.getInstant().feedItemToEpgModel(topicItem!!), this)
        else
            epgService.addReminder(0, 0, CFSReminderManager.getInstant().feedItemToEpgModel(topicItem!!), this, resources.getString(R.string.screen_program))
        updateAlarmImage()
    }

    /**
     * Switches the description between 1 line and 50 lines on each click.
     */
    override fun onEpisodeDescClick(view: View, position: Int) {
        val textEpisodeDesc = view.findViewById<TextView>(R.id.text_episode_desc)
        if (textEpisodeDesc.getMaxLines() == 1) {
            textEpisodeDesc.setMaxLines(50)
        } else {
            textEpisodeDesc.setMaxLines(1)
        }
    }

    override fun onCommentItemClick(view: View, position: Int) {
        if (mFullscreenCommentFragment != null) {
            mFullscreenCommentFragment!!.hideShadowComment()
        }

        if (mPlayerCommonFragment != null) {
            mPlayerCommonFragment!!.showTitleControlBars()
        }
    }

    /**
     * A new comment reaches both the tab list and the fullscreen overlay, whichever of them exist.
     */
    override fun onCommentItemAdded(position: Int, comment: CommentItem) {
        if (mEpisodeCommentFragment != null) {
            mEpisodeCommentFragment!!.addNewCommentItem(position, comment)
        }

        if (mFullscreenCommentFragment != null) {
            mFullscreenCommentFragment!!.showNewCommentItem(comment)
        }
    }


    /**
     * EventBus delivers this while the page is registered (onStart to onStop). Only successful
     * events set the topic's flag. Local reminders are then updated with action 0, while
     * onDeleteReminder passes 1.
     */
    @Subscribe fun onAddReminder(addReminderEvent: AddReminderEvent) {
        if (addReminderEvent.isSuccess) {
            if (topicItem != null) {
                topicItem!!.flag_reminder = true
            }

            val episode = EpisodeHolder()
            episode.idPg = addReminderEvent.programId.toInt()
            episode.idCh = addReminderEvent.channelId
            episode.pgName = addReminderEvent.programName
            // Program, channel and name come from the event, not from topicItem, so the local
            // reminder matches what the service acted on.
            ReminderUtils.updateReminderOfProgram(this, 0, null, episode)

            updateAlarmImage()
        }
    }

    @Subscribe fun onDeleteReminder(deleteReminderEvent: DeleteReminderEvent) {
        if (deleteReminderEvent.isSuccess) {
            if (topicItem != null) {
                topicItem!!.flag_reminder = false
            }

            val episode = EpisodeHolder()
            episode.idPg = deleteReminderEvent.programId.toInt()
            episode.idCh = deleteReminderEvent.channelId
            episode.pgName = deleteReminderEvent.programName
            ReminderUtils.updateReminderOfProgram(this, 1, null, episode)

            updateAlarmImage()
        }
    }

    /**
     * Creates new info, related and comment fragments from topicItem on each call, then installs
     * an adapter and a page listener. It returns at once while there is no topic. The related
     * fragment is attached only by the tablet code in the callers.
     */
    private fun initTabLayoutViewPager() {
        if (topicItem == null) {
            return
        }

        // These fragments must exist before the adapter is set, because TabPagerAdapter reads them
        // with !!.
        mProgramTabInfoFragment = ProgramTabInfoFragment.newInstance(topicItem!!)
        mRelatedEpisodeFragment = ProgramTabRelatedFragment.newInstance(topicItem!!)
        mEpisodeCommentFragment = ProgramTabCommentFragment.newInstance(bShowKeyboardAddComment)

        if (mTabViewPager != null) {
            mTabViewPager?.adapter = TabPagerAdapter(supportFragmentManager)
        }

        if (mTabViewPager != null) {
            // With only two pages, a limit of 3 keeps both tab fragments alive while the user
            // switches between them.
            mTabViewPager?.offscreenPageLimit = 3
        }

        if (mTabViewPager != null) {
            mTabViewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageSelected(position: Int) {

                    // Moving to the comments tab without a login shows the login prompt and
                    // returns to tab 0, unless the topic has comments turned off.
                    if (position == 1 && !Globals.isLogin()) {
                        if (topicItem != null && topicItem!!.comment_off == 0) {
                            showConfirmLogin()
                            mTabViewPager?.setCurrentItem(0)
                            return
                        }
                    }

                    mSelectedTabIdx = position

                    // Leaving the comments tab detaches the comment adapter from Firebase, and
                    // opening tab 1 attaches it through setupEpisodeCommentAdapter. Any exception
                    // in this block is ignored.
                    try {
                        val pageActionSelectProgramExtension = resources.getString(R.string.page_action_select_program_extension)
                        if (Utils.isTablet(mActivity)) {
                            when (position) {
                                0 -> {
                                    if (mTCAnalytic != null) {
                                        mTCAnalytic?.sendEvents(resources.getString(R.string.screen_program), pageActionSelectProgramExtension,
                                                "PageSelected", getString(R.string.relate), topicItem?.nam_channel_th, topicItem?.nam_epg_th, topicItem?.nam_epg_th, topicItem?.community,
                                                0)
                                    }

                                    if (mCommentAdapter != null) {
                                        mCommentAdapter?.clearDatabaseReference()
                                    }
                                }
                                1 -> {
                                    if (mTCAnalytic != null) {
                                        mTCAnalytic?.sendEvents(resources.getString(R.string.screen_program), pageActionSelectProgramExtension,
                                                "PageSelected", getString(R.string.comments), topicItem?.nam_channel_th, topicItem?.nam_epg_th, topicItem?.nam_epg_th, topicItem?.community,
                                                0)
                                    }
                                    if (mTCAnalytic != null) {
                                        mTCAnalytic?.sendEvents(resources.getString(R.string.screen_program), pageActionSelectProgramExtension,
                                                "PageSelected", getString(R.string.relate), topicItem?.nam_channel_th, topicItem?.nam_epg_th, topicItem?.nam_epg_th, topicItem?.community,
                                                0)
                                    }

                                    if (mCommentAdapter != null) {
                                        mCommentAdapter?.clearDatabaseReference()
                                    }

                                    setupEpisodeCommentAdapter()
                                }
                                else -> {
                                    if (mTCAnalytic != null) {
                                        mTCAnalytic?.sendEvents(resources.getString(R.string.screen_program), pageActionSelectProgramExtension,
                                                "PageSelected", getString(R.string.relate), topicItem?.nam_channel_th, topicItem?.nam_epg_th, topicItem?.nam_epg_th, topicItem?.community,
                                                0)
                                    }

                                    if (mCommentAdapter != null) {
                                        mCommentAdapter?.clearDatabaseReference()
                                    }
                                }
                            }
                        } else {
                            // On phones the reference is cleared only on tab 0. Tab 1 calls
                            // setupEpisodeCommentAdapter without clearing first.
                            when (position) {
                                0 -> {
                                    if (mTCAnalytic != null) {
                                        mTCAnalytic?.sendEvents(resources.getString(R.string.screen_program), pageActionSelectProgramExtension,
                                                "PageSelected", getString(R.string.information), topicItem?.nam_channel_th, topicItem?.nam_epg_th, topicItem?.nam_epg_th, topicItem?.community,
                                                0)
                                    }

                                    if (mCommentAdapter != null) {
                                        mCommentAdapter?.clearDatabaseReference()
                                    }
                                }
                                1 -> {
                                    if (mTCAnalytic != null) {
                                        mTCAnalytic?.sendEvents(resources.getString(R.string.screen_program), pageActionSelectProgramExtension,
                                                "PageSelected", getString(R.string.comments), topicItem?.nam_channel_th, topicItem?.nam_epg_th, topicItem?.nam_epg_th, topicItem?.community,
                                                0)
                                    }
                                    setupEpisodeCommentAdapter()
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                }

                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                }

                override fun onPageScrollStateChanged(state: Int) {
                }
            })
        }

        // setViewPager must follow the adapter assignment above so the tab strip builds its titles
        // from getPageTitle.
        mTabLayout?.setDistributeEvenly(true)
        mTabLayout?.setSelectedIndicatorColors(resources.getColor(R.color.sliding_tab_bg_selected))
        mTabLayout?.setViewPager(mTabViewPager)
        MyApplication.applyViewGroupFont(mTabLayout!!, 2)

        // The initial page sends no page-selected callback, so this sends its analytics event
        // once. The flag is cleared only if no exception was thrown.
        if (isFirstUpdateProgramTabViewPager) {
            try {
                val pageActionSelectProgramExtension = resources.getString(R.string.page_action_select_program_extension)
                val currentItem = mTabViewPager?.getCurrentItem()
                if (Utils.isTablet(mActivity)) {
                    when (currentItem) {
                        1 -> {
                            if (mTCAnalytic != null) {
                                mTCAnalytic?.sendEvents(resources.getString(R.string.screen_program), pageActionSelectProgramExtension,
                                        "PageSelected", getString(R.string.comments), topicItem?.nam_channel_th, topicItem?.nam_epg_th, topicItem?.nam_epg_th, topicItem?.community,
                                        0)
                            }
                            if (mTCAnalytic != null) {
                                mTCAnalytic?.sendEvents(resources.getString(R.string.screen_program), pageActionSelectProgramExtension,
                                        "PageSelected", getString(R.string.relate), topicItem?.nam_channel_th, topicItem?.nam_epg_th, topicItem?.nam_epg_th, topicItem?.community,
                                        0)
                            }
                        }
                        0 -> {
                            if (mTCAnalytic != null) {
                                mTCAnalytic?.sendEvents(resources.getString(R.string.screen_program), pageActionSelectProgramExtension,
                                        "PageSelected", getString(R.string.relate), topicItem?.nam_channel_th, topicItem?.nam_epg_th, topicItem?.nam_epg_th, topicItem?.community,
                                        0)
                            }
                        }
                        else -> {
                            if (mTCAnalytic != null) {
                                mTCAnalytic?.sendEvents(resources.getString(R.string.screen_program), pageActionSelectProgramExtension,
                                        "PageSelected", getString(R.string.relate), topicItem?.nam_channel_th, topicItem?.nam_epg_th, topicItem?.nam_epg_th, topicItem?.community,
                                        0)
                            }
                        }
                    }
                } else {
                    when (currentItem) {
                        1 -> {
                            if (mTCAnalytic != null) {
                                mTCAnalytic?.sendEvents(resources.getString(R.string.screen_program), pageActionSelectProgramExtension,
                                        "PageSelected", getString(R.string.comments), topicItem?.nam_channel_th, topicItem?.nam_epg_th, topicItem?.nam_epg_th, topicItem?.community,
                                        0)
                            }
                        }
                        0 -> {
                            if (mTCAnalytic != null) {
                                mTCAnalytic?.sendEvents(resources.getString(R.string.screen_program), pageActionSelectProgramExtension,
                                        "PageSelected", getString(R.string.information), topicItem?.nam_channel_th, topicItem?.nam_epg_th, topicItem?.nam_epg_th, topicItem?.community,
                                        0)
                            }
                        }
                    }
                }
                isFirstUpdateProgramTabViewPager = false
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The icon follows flag_reminder; a null topic shows the off icon.
     */
    private fun updateAlarmImage() {
        aq.id(R.id.icon_reminder).image(if (topicItem?.flag_reminder == true)
            R.drawable.icon_alarm_clock_on
        else
            R.drawable.icon_alarm_clock)
    }


    /**
     * Records a watch for the given episode with the current topic's channel and program ids. Both
     * ids are null when topicItem is null.
     */
    internal fun addTransactionWatch(id_epg: Long) {
        val id_channel = topicItem?.id_channel
        val id_program = topicItem?.id_program

        Log.d(TAG, "addTransactionWatch = " + id_channel + "," + id_program + "," + id_epg)
        val call = WebAppServer.createService()
            .addTransactionWatch(
                AddTransactionWatchRequest(
                    Globals.getFirebaseUID(), Globals.getUUID(),
                    id_channel, id_program, id_epg
                )
            )
        call.enqueue(AddTransactionWatchCallback())
    }

    /**
     * Sends a stop event matching the last play event: a YouTube stop when logAction contains
     * youtube, otherwise a live stop. It then clears the tracking fields, so a second call sends
     * nothing.
     */
    internal fun sendLogStop() {
        if (logAction.isEmpty()) return

        try {
            mTCAnalytic?.sendEvents(
                resources.getString(R.string.screen_program), if (logAction.contains("youtube")) resources.getString(R.string.stop_youtube) else resources.getString(
                    R.string.stop_live
                ), if (logAction.contains("youtube")) resources.getString(R.string.stop_youtube) else resources.getString(
                    R.string.stop_live
                ), logData, logItem?.nam_channel_th, logItem?.nam_epg_th, logItem?.nam_epg_th,
                logItem?.community, 0
            )
        } catch (e: Exception) {
        }

        logAction = ""
        logData = ""
        logItem = null
    }

    /**
     * Stores the tracking fields before sending, so a later sendLogStop can pair with this play
     * even if the send throws.
     */
    internal fun sendPlayYoutube(item: FeedItem, title: String, url: String) {
        try {
            logAction = resources.getString(R.string.play_youtube)
            logData = item.nam_channel_th + "," + title + "," + url
            logItem = item
            mTCAnalytic?.sendEvents(
                resources.getString(R.string.screen_program), logAction, logAction, logData,
                item.nam_channel_th, item.nam_epg_th, item.nam_epg_th, item.community, 0
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Live and other non-YouTube plays share this event; the data string is channel, episode name
     * and community joined by commas.
     */
    internal fun sendPlayLive(item: FeedItem) {
        try {
            logAction = resources.getString(R.string.play_live)
            logData = item.nam_channel_th + "," + item.nam_epg_th + "," + item.community
            logItem = item
            mTCAnalytic?.sendEvents(
                resources.getString(R.string.screen_program), logAction, logAction, logData,
                item.nam_channel_th, item.nam_epg_th, item.nam_epg_th, item.community, 0
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Sets logAction and logData but not logItem, so a following stop event is sent with null item
     * fields.
     */
    @Deprecated("")
    internal fun sendLog(cat: String, action: String, data: String, nam_channel_th: String) {
        logAction = action
        logData = data
        try {
            mTCAnalytic?.sendEvents(
                resources.getString(R.string.screen_program),
                cat, action, data, nam_channel_th, topicItem?.nam_epg_th,
                topicItem?.nam_epg_th, topicItem?.community, 0
            )
        } catch (e: Exception) {
        }
    }

    /**
     * An empty URL returns before anything changes, including the video id. YouTube URLs play with
     * type -1. Other URLs get an HTTP or HTTPS client chosen by scheme, have any current playback
     * stopped, get uuid and device parameters added, and play with type 1.
     */
    override fun loadVideo(
        id: Long,
        url: String,
        autoPlay: Boolean,
        isLive: Boolean,
        epgDate: String,
        vdoTitle: String?
    ) {
        if (TextUtils.isEmpty(url)) return

        showWorkingBar()
        mPlayerCommonFragment?.setModeDefaultPlayerMode()

        mPlayerCommonFragment?.setShowVideoTitle(false)       //ใส่ชื่อ vdo ใน player menu
        mPlayerCommonFragment?.setEnableMediaControls(true)

        // The match ignores case, so a URL containing YouTube in mixed case also takes this
        // branch.
        if (url.lowercase(Locale.getDefault()).contains("youtube")
            || url.lowercase(Locale.getDefault()).contains("youtu.be")
        ) {

            bPlayingYoutube = true
            aq.id(R.id.image_cover).gone()
            aq.id(R.id.fullscreenCommentFragment).gone()
            // Without autoPlay, a YouTube URL only sets the flag and hides the cover and the
            // comment panel; nothing plays and no watch is recorded.
            if (autoPlay) {
                aq.id(R.id.video_frame).visible()
                mPlayerCommonFragment?.doPlayVDO(url, -1, vdoTitle)
                addTransactionWatch(id)
                topicItem?.let { sendPlayYoutube(it, vdoTitle ?: "", url) }
            }
        } else {
            bPlayingYoutube = false

            if (url.startsWith("http://"))
                FrameworkManager.setOkHttpClient(HttpClientUtils.clientHTTP())
            else
                FrameworkManager.setOkHttpClient(HttpClientUtils.clientHTTPS())


            // The remote and comment listeners are attached only for live streams; on-demand
            // streams detach them.
            if (isLive) {
                checkShowSuitablePlayerUI()
                mPlayerCommonFragment?.setRemoteListener(this)
                mPlayerCommonFragment?.setCommentListener(this)
            } else {
                mPlayerCommonFragment?.setRemoteListener(null)
                mPlayerCommonFragment?.setCommentListener(null)
            }


            if (autoPlay) {
                if (mPlayerCommonFragment?.isPlaying == true) {
                    mPlayerCommonFragment?.stop()
                }


                // Restoring here means a stream that needed the software decoder does not keep it
                // for the next video.
                if(bUseFallbackDecoderType){
                    bUseFallbackDecoderType = false
                    Globals.restorePrefDecoderType()
                }


                // Example: .../a.m3u8 becomes .../a.m3u8?uuid=<id>&device=android, and
                // .../a.m3u8?timeshift becomes .../a.m3u8?timeshift&uuid=<id>&device=android. URLs
                // that already contain uuid or ://dltv are left unchanged.
                var streamURL = url
                if (!url.contains("uuid") && !url.contains("://dltv")) {
                    if (url.contains("?")) {
                        streamURL += "&uuid=" + Globals.getUUID() + "&device=android"
                    } else {
                        streamURL += "?uuid=" + Globals.getUUID() + "&device=android"
                    }
                }

                Log.d(TAG, "streamURL: " + streamURL)

                mPlayerCommonFragment?.doPlayVDO(streamURL, 1, vdoTitle!!)
                addTransactionWatch(id)
                topicItem?.let { sendPlayLive(it) }
            }
        }
        // The id is updated for non-autoplay loads too, so comments go to the new video even
        // when nothing started playing.
        setCurrentVideoId(id)
        Log.d(TAG, "loadVideo currentVideoId = " + getCurrentVideoId())
    }

    /**
     * Turns the topic into a non-live episode from the related list and binds it again. With
     * autoPlayVideo false, only the header changes and firstTimeVideoLoad stays true, so the next
     * bind with autoplay, such as the one from onStart's reload, starts the video.
     */
    override fun updateRelateVideo(
        episodeData: ProgramListModel,
        video: Video,
        autoPlayVideo: Boolean
    ) {
        topicItem?.live_ep_flag = 0
        // A null idEpg gives 0, and the comment path then uses that value.
        topicItem?.id_epg = episodeData.idEpg?.toLong() ?: 0L
        topicItem?.nam_epg_th = episodeData.namEpgTh
        topicItem?.desc_epg_th =
            getTopicDescriptionString(video.videoName, episodeData.epgStart)
        topicItem?.epg_start = episodeData.epgStart
        topicItem?.epg_stop = episodeData.epgStop
        topicItem?.views = episodeData.views ?: 0
        topicItem?.likes = episodeData.likes ?: 0
        topicItem?.comments = episodeData.comments ?: 0

        topicItem?.epg_image = video.urlImage
        topicItem?.epg_video_url = video.videoUrl
        topicItem?.epg_video_type = video.videoType
        // Without this, bindData would not reload after the first video had already been started.
        firstTimeVideoLoad = true

        bindData(topicItem, autoPlayVideo)
    }

    /**
     * Hiding the panel changes the space available, so the player modes are recomputed.
     */
    override fun closeFullscreenCommentPanel() {
        aq.id(R.id.fullscreenCommentFragment).gone()
        checkShowSuitablePlayerUI()
    }

    /**
     * Outside fullscreen it only closes the panel. In fullscreen it flips the panel's visibility,
     * provided initFullscreenComment has created the fragment. Unlike closeFullscreenCommentPanel,
     * it does not recompute the player modes.
     */
    override fun toggleFullscreenCommentPanel() {
        if (!isPlayerFullScreen) {
            closeFullscreenCommentPanel()
            return
        }
        if (mFullscreenCommentFragment == null) return

        if (isVisibleFullscreenCommentPanel()) {
            aq.id(R.id.fullscreenCommentFragment).gone()
        } else {
            aq.id(R.id.fullscreenCommentFragment).visible()
            Log.d(TAG, "FullscreenCommentFragment visible")
        }
    }

    override fun getCurrentVideoId(): Long {
        return mCurrentVideoId
    }

    override fun getCommentAdapter(): CommentAdapter? {
        return mCommentAdapter
    }

    override fun getOlderComment() {
        mCommentAdapter?.getOldComment()
    }

    /**
     * Returns true when the message is accepted (posted or shown locally) and false when it is
     * refused. The checks run in this order: login, blank text, length, duplicate. Types other
     * than 0 skip the length and duplicate checks.
     */
    override fun sendCommentMessage(message: String, type: Int): Boolean {
        if (!Globals.isLogin()) {
            showConfirmLogin()
            return false
        }


        // Spaces, CR, LF and tabs are removed before the emptiness test, so a message made only of
        // whitespace is refused. A duration of -1 matches Snackbar.LENGTH_SHORT.
        if (TextUtils.isEmpty(message) || message.replace("[ \r\n\t]".toRegex(), "").isEmpty()) {
            showSnackbar(R.string.title_send_comment_empty, -1)
            return false
        }

        // Over-long messages are only shown locally and not posted
        if (message.length > mMaxLengthMessage && type == 0) {
            val item = CommentItem()
            item.dsp_name = Globals.getUserDSPName()
            item.photo_uri = Globals.getMemberProfileUrl()
            item.message_type = 0
            item.message = message
            mCommentAdapter?.AddComment("", item)
            return true
        }

        // A repeated text shows the success snackbar and returns false, so nothing is posted a
        // second time.
        if (mMessages.contains(message.trim()) && type == 0) {
            showSnackbar(R.string.title_send_comment_success, -1)
            return false
        }

        // The text is recorded before the quota check in postEpgCommentToFirebase, so a message
        // refused for quota still counts as sent for the duplicate check.
        mMessages.add(message.trim())
        postEpgCommentToFirebase(message, type)

        return true
    }

    /**
     * Checks the post quota, then asks for a short link to the profile picture; the actual write
     * happens in EpgCommentShortLinkCallback.
     */
    private fun postEpgCommentToFirebase(message: String, messageType: Int) {
        val rudeWord = TCRudeWord.instant
        if (!rudeWord.hasPostQuota()) {
            showAlertDialog(R.string.app_name, R.string.msg_comment_quota)
            return
        }

        val dspImage = Globals.getMemberProfileUrl()
        rudeWord.getDspImgShortLink(dspImage, EpgCommentShortLinkCallback(this@TopicPageActivity, messageType, rudeWord, message))
    }

    /**
     * Writes one comment under a new push key at comment_out/<current video id> with the fields
     * dn, dp, ms, mt and ts. The id is read at write time, so a video switch during the short-link
     * lookup posts under the new video.
     */
    fun putMessageToComment(dspImage: String?, message: String, messageType: Int) {
        val myRef: DatabaseReference = MyFirebaseDBUtil.database.getReference("comment_out/" + getCurrentVideoId())
        // push() only creates a client-side key; nothing is written until updateChildren.
        val key = myRef.push().key
        if (key != null) {
            val keyChild: MutableMap<String, Any?> = HashMap()
            val dspName = Globals.getUserDSPName()

            keyChild["dn"] = dspName
            keyChild["dp"] = dspImage
            keyChild["ms"] = message
            keyChild["mt"] = messageType
            keyChild["ts"] = ServerValue.TIMESTAMP

            val _topicChild: MutableMap<String, Any> = HashMap()
            _topicChild[key] = keyChild

            // updateChildren writes only the given child, so the comments already stored under
            // this path stay untouched. ts is filled in with the server's timestamp.
            myRef.updateChildren(_topicChild)
        }
    }

    private fun showMessageNotAvailable() {
        showAlertDialog(R.string.app_name, R.string.msg_vdo_not_available)
    }

    /**
     * Example: a start date plus the video name Lesson 1 gives the formatted date followed by ",
     * Lesson 1". An empty or null name leaves only the date.
     */
    private fun getTopicDescriptionString(videoName: String?, epgStart: String?): String {
        var description = Utils.formatShorterThaiDateBE(epgStart)
        if (!TextUtils.isEmpty(videoName)) {
            description += (", " + videoName)
        }
        return description
    }

    /**
     * The fullscreen panel is built around the tab's comment fragment, so it must run after
     * initTabLayoutViewPager has created that fragment to receive a non-null one.
     */
    internal fun initFullscreenComment() {
        mFullscreenCommentFragment = ProgramFullscreenCommentFragment.newInstance(
            mEpisodeCommentFragment
        )
    }

    /**
     * A channel click replaces topicItem with a new FeedItem built from the feed model, logs the
     * click with a one-based position, and binds with autoplay. A null nam_epg_th throws before
     * the switch.
     */
    internal fun initLiveChannel() {
        mLiveChannelVerticalFragment = LiveChannelVerticalFragment.newInstance()

        val callback : LiveChannelVerticalListAdapter.OnClickCallback = object : LiveChannelVerticalListAdapter.OnClickCallback {
            override fun onItemClick(feedModel: FeedModel, position: Int) {
                var channel_live = feedModel.nam_epg_th!!
                Log.d(TAG, "onItemClick " + channel_live)
                // Set before the new topic is bound, so bindData starts the selected channel's
                // stream.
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
            it.setOnClickCallback(callback)
        }
        mLiveChannelVerticalFragment?.let {
            it.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(v: View?, event: MotionEvent): Boolean {
                    // Any touch that ends on the channel list extends the overlay's fade-out by 5
                    // seconds. Returning false lets the list still handle the touch.
                    if (event.action == MotionEvent.ACTION_UP) {
                        extendAutoFadeOut(5)
                    }
                    return false
                }
            })
        }
    }

    /**
     * Runs on every onStart, so each start replaces the overlay fragment and creates new channel
     * and comment fragments. initLiveChannel and initFullscreenComment must run before the last
     * block, which hands those fragments to the overlay.
     */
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

        initLiveChannel()
        initFullscreenComment()
        mProgramFullscreenUIFragment?.let {
            it.liveChannelFragment = mLiveChannelVerticalFragment
            it.commentFragment = mFullscreenCommentFragment
        }
    }

    /**
     * Playback hides the date overlay and the play icon; exceptions are ignored.
     */
    override fun onPlayerPlay() {
        try {
            Log.d(TAG, "onPlayerPlay")
            isPlaying = true
            aq.id(mTopicViewHolder?.episodeDateImageView).gone()
            aq.id(R.id.icon_play).gone()
        } catch (e: Exception) {
        }
    }

    /**
     * The date overlay comes back on pause for anything except vod cards, and the pause is logged
     * as a stop.
     */
    override fun onPlayerPause() {
        Log.d(TAG, "onPlayerPause")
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
            // Hides only the small indeterminate bar, and only when the related fragment exists
            // and is not loading; the loading bar from showWorkingBar is left as it is.
            if (mRelatedEpisodeFragment != null && !(mRelatedEpisodeFragment?.isLoadingData() ?: false)) {
                hideWorkingBarIndeterminate()
            }
            aq.id(R.id.image_cover).gone()
            aq.id(mTopicViewHolder?.imgPlay).gone()
            aq.id(R.id.video_frame).visible()

            bVideoLoaded = true
            // The comment icon is enabled only while the player is fullscreen.
            setEnablePlayerCommentIcon(mPlayerCommonFragment?.isFullscreen ?: false)

            // Outside fullscreen the orientation is unlocked once video is ready, so a phone can
            // be rotated only after playback can start.
            if (!(mPlayerCommonFragment?.isFullscreen ?: false)) {
                Utils.unlockDeviceOrientation(this)
            }
        }
        // 4: ended
        if (playbackState == 4) {
            bVideoLoaded = false
        }

        // Logs a stop once when a playing stream stops requesting playback.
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
        // The text of the exception and its cause is matched as a string. A 403 shows the
        // not-available dialog and a 404 shows a not-found toast. Anything else retries once with
        // decoder type 2; if that preference is already 2, the user gets a failure toast and a
        // play icon.
        val errMsg = String.format("%s\nCaused by: %s", e, e.cause)
        Log.d(TAG, "onPlayerError: " + errMsg)

        aq.id(R.id.video_frame).invisible()
        aq.id(R.id.image_cover).visible()
        if ("vod" != topicItem?.card_type) {
            aq.id(mTopicViewHolder?.episodeDateImageView).visible()
        }
        bVideoLoaded = false
        Utils.lockDeviceOrientation(this)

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
                    // This builds the same uuid and device query as loadVideo, here from
                    // currentVideoUrl, because this retry calls doPlayVDO directly.
                    if (!strVDOFallbackUri.contains("uuid") && !strVDOFallbackUri.contains("://dltv")) {
                        if (strVDOFallbackUri.contains("?"))
                            strVDOFallbackUri += "&uuid=" + Globals.getUUID() + "&device=android"
                        else
                            strVDOFallbackUri += "?uuid=" + Globals.getUUID() + "&device=android"
                    }

                    val nam_epg : String? = topicItem?.nam_epg_th ?: "DLTV"

                    // firstTimeVideoLoad goes back to true so a later bind loads again, and
                    // bUseFallbackDecoderType makes the next autoplay loadVideo of a non-YouTube
                    // URL restore the saved decoder.
                    firstTimeVideoLoad = true
                    bUseFallbackDecoderType = true
                    mPlayerCommonFragment?.doPlayVDO(strVDOFallbackUri, 1, nam_epg)
                }
            } else {
                Utils.showNotifyToast(this, R.string.msg_streaming_play_failed)
                firstTimeVideoLoad = true
                // The play icon's tap binds again with firstTimeVideoLoad true, so bindData calls
                // loadVideo again.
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

    /**
     * Only live playback in fullscreen shows the overlay. The control bar stays in player mode and
     * is hidden in comment or channel mode.
     */
    override fun onShowControlBar() {
        Log.d(TAG, "onShowControlBar " + isPlayerFullScreen + ", " + isLive())

        if (isPlayerFullScreen && isLive()) {
            showFullscreenUI()
            if (mProgramFullscreenUIFragment?.playerSelected ?: false) {
                showOverlayControlBar()
            } else if (mProgramFullscreenUIFragment?.commentSelected ?: false) {
                hideOverlayControlBar()
            } else if (mProgramFullscreenUIFragment?.channelSelected ?: false) {
                hideOverlayControlBar()
            }
            // The overlay's comment button follows the topic's comment_off setting each time the
            // bars appear.
            mProgramFullscreenUIFragment?.commentEnabled = !isCommentOff
        }
        if (!isPlayerFullScreen && isLive()) {

        }
        // The flag is set whether or not the overlay was shown.
        bShowControlBar = true
    }

    /**
     * Clears the channel wait, hides the channel list and the overlay, and marks the bars as
     * hidden.
     */
    fun hideControlBar() {
        waitingHideChannel = false
        Log.d(TAG, "onHideControlBar")
        aq.id(R.id.live_channel_fragment).gone()
        bShowControlBar = false
        hideFullscreenUI()
    }

    /**
     * Comment mode ignores hide requests entirely. In channel mode the first request is delayed 5
     * seconds through waitingHideChannel; the next request, or a screen touch, then hides. Player
     * mode hides at once.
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
        // A touch hides everything only after a channel-mode hide has been delayed, and only with
        // the ExoPlayer child.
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

    /**
     * Any failure, such as a missing focused view, is ignored.
     */
    fun hideKeyboard() {
        try {
            Log.d(TAG, "hideKeyboard")
            Utils.hideSoftKeyboard(this, currentFocus?.windowToken)
        } catch (e: Exception) {
        }
    }

    /**
     * Hides the app bar and the system bars, collapses the topic panels, stretches the player
     * frame and topic container to match parent, and sets the cover margins to zero.
     * enableFullscreenUI runs before the null check and shows the overlay for live topics only.
     */
    override fun onGoToFullscreen() {
        this.hideKeyboard()
        this.enableFullscreenUI()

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

        // With on-screen buttons, the immersive flag is added, so the navigation bar stays hidden
        // until the user swipes. Other devices get only the low-profile and hide-navigation flags.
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

        // The topic panels and tabs are hidden before the sizes change; onReturnFromFullscreen
        // shows them again.
        aq.id(R.id.panel_topic_detail).gone()
        aq.id(R.id.panel_topic_social).gone()
        aq.id(R.id.tabLayout_mode).gone()
        aq.id(R.id.view_pager_social).gone()
        aq.id(R.id.fullscreenCommentFragment).gone()

        if (bShowControlBar && isLive()) {
            aq.id(R.id.live_channel_fragment).gone()
        } else {
            aq.id(R.id.live_channel_fragment).gone()
        }


        ///////////////START CHANGE VIEW////////////

        val layoutParams = mPlayerFrame?.layoutParams as ViewGroup.MarginLayoutParams
        val coverLayoutParams = mCoverContainer?.layoutParams as ViewGroup.MarginLayoutParams
        val topicLayoutParams = mTopicContainer?.layoutParams as ViewGroup.MarginLayoutParams

        // MATCH_PARENT on both containers lets the player fill the screen.
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        topicLayoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        topicLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT

        // Start and end margins are cleared as well, because on newer API levels they take
        // precedence over the left and right values.
        coverLayoutParams.setMargins(0, 0, 0, 0)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // also clear the relative start & end margins
            coverLayoutParams.marginEnd = 0
            coverLayoutParams.marginStart = 0
        }

        mPlayerFrame?.layoutParams = layoutParams
        // The casting label receives the same params object as the player frame, so both views
        // share size and margins.
        mCastingLabelFrame?.layoutParams = layoutParams

        mCoverContainer?.layoutParams = coverLayoutParams

        // The flag is set before checkShowSuitablePlayerUI, which reads it to choose the comment
        // icon and minimal mode.
        isPlayerFullScreen = true
        checkShowSuitablePlayerUI()

        if (mCommentAdapter != null) {
            mCommentAdapter?.isFullScreen = true
        }


        //auto hide bottom navbar on devices with on-screen buttons
        SoftKeyboardUtils.resetLastOrientation()
        // Devices with on-screen buttons get a listener. When the fullscreen bit is cleared
        // because the bars came back, it schedules hiding them again and, in player mode, hides
        // the player's title bars.
        if (Utils.hasOnScreenButtons(this)) {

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

    /**
     * Reverses onGoToFullscreen: restores the app bar, the window flags, the sizes and margins
     * saved in onCreate, and the topic panels, and removes the system UI listener.
     */
    override fun onReturnFromFullscreen() {
        this.hideKeyboard()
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

        // Setting 0 clears every system UI flag, which brings the status and navigation bars back.
        window.decorView.systemUiVisibility = 0


        ///////////////START CHANGE VIEW////////////

        val layoutParams = mPlayerFrame?.layoutParams as ViewGroup.MarginLayoutParams
        val coverLayoutParams = mCoverContainer?.layoutParams as ViewGroup.MarginLayoutParams
        val topicLayoutParams = mTopicContainer?.layoutParams as ViewGroup.MarginLayoutParams

        // These are the values captured in onCreate, not the sizes in effect just before
        // fullscreen.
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
        aq.id(R.id.fullscreenCommentFragment).gone()
        aq.id(R.id.live_channel_fragment).gone()


        isPlayerFullScreen = false
        // Recomputed after the flag is cleared, so the comment icon is hidden and minimal mode is
        // not chosen.
        checkShowSuitablePlayerUI()

        if (mCommentAdapter != null) {
            mCommentAdapter?.isFullScreen = false
        }


        // Resets the keyboard utility's stored orientation, as on entering fullscreen.
        SoftKeyboardUtils.resetLastOrientation()
        if (Utils.hasOnScreenButtons(this))
            window.decorView.setOnSystemUiVisibilityChangeListener(null)

        ////////////END CHANGE VIEW//////////////


    }

    /**
     * Comment-off topics ignore the player's comment button.
     */
    override fun onCommentClicked() {
        this.hideKeyboard()

        if (isCommentOff) return
        this.toggleFullscreenCommentPanel()
    }

    override fun onRemoteClicked() {
        this.hideKeyboard()
    }

    /**
     * Outside fullscreen, the detail panel and tab strip are hidden while the keyboard is up;
     * onKeyboardHidden shows them again.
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

    /**
     * A null episode name throws from !!, and the exception is ignored, so the overlay keeps its
     * old title.
     */
    internal fun setFullscreenUITitle() {
        try {
            if (mProgramFullscreenUIFragment != null) {
                mProgramFullscreenUIFragment!!.setVdoName(topicItem?.nam_epg_th!!)
            }
        } catch (e: Exception) {

        }

    }

    /**
     * Refreshes the overlay's title, then resets it to player mode; it does nothing until
     * initFullscreenUI has run.
     */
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
     * true shows the media controller; false makes it INVISIBLE, so it keeps its layout space.
     */
    internal fun setEnableOverlayControl(enableOverlayControl: Boolean) {
        if (mPlayerCommonFragment != null) {

            if (mPlayerCommonFragment != null)
                mPlayerCommonFragment?.setEnableOverlayControl(enableOverlayControl)
            setMediaControllerVisibility(if (enableOverlayControl) View.VISIBLE else View.INVISIBLE)
        }
    }

    /**
     * Each of the three mode setters leaves exactly one selection flag true. Player mode hides the
     * comment list, the channel list and the bottom view, and brings back the controls.
     */
    internal fun setFullscreenUIPlayerMode() {

        if (mProgramFullscreenUIFragment != null) {

            mProgramFullscreenUIFragment!!.commentSelected = false
            mProgramFullscreenUIFragment!!.playerSelected = true
            mProgramFullscreenUIFragment!!.channelSelected = false

            mProgramFullscreenUIFragment!!.visibleCommentFragment = false
            mProgramFullscreenUIFragment!!.visibleLiveChannelFragment = false
            mProgramFullscreenUIFragment!!.visibleBottomView = false
        }

        if (mPlayerCommonFragment != null) {
            mPlayerCommonFragment!!.setEnableMediaControls(true)
            mPlayerCommonFragment!!.showTitleControlBars()
        }

        // Player mode turns the overlay controls back on; channel and comment modes turn them off.
        setEnableOverlayControl(true)

    }


    /**
     * Channel mode shows the live channel list and the bottom view and turns off the overlay
     * controls.
     */
    internal fun setFullscreenUIChannelMode() {

        if (mProgramFullscreenUIFragment != null) {

            mProgramFullscreenUIFragment!!.commentSelected = false
            mProgramFullscreenUIFragment!!.playerSelected = false
            mProgramFullscreenUIFragment!!.channelSelected = true

            mProgramFullscreenUIFragment!!.visibleCommentFragment = false
            mProgramFullscreenUIFragment!!.visibleLiveChannelFragment = true
            mProgramFullscreenUIFragment!!.visibleBottomView = true
        }

        setEnableOverlayControl(false)

    }

    /**
     * Comment mode shows the comment fragment and the bottom view and turns off the overlay
     * controls.
     */
    internal fun setFullscreenUICommentMode() {

        if (mProgramFullscreenUIFragment != null) {

            mProgramFullscreenUIFragment!!.commentSelected = true
            mProgramFullscreenUIFragment!!.playerSelected = false
            mProgramFullscreenUIFragment!!.channelSelected = false

            mProgramFullscreenUIFragment!!.visibleCommentFragment = true
            mProgramFullscreenUIFragment!!.visibleLiveChannelFragment = false
            mProgramFullscreenUIFragment!!.visibleBottomView = true
        }

        setEnableOverlayControl(false)

    }


    /**
     * Only the ExoPlayer child has its controller changed; other child types are left as they are.
     */
    fun setMediaControllerVisibility(visibile: Int) {
        Log.d("TopicPageActivity", "setMediaControllerVisibility")
        try {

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

    /**
     * Hides the title bar only on the ExoPlayer child; errors are logged.
     */
    fun exoHideTitleBar() {
        Log.d("TopicPageActivity", "exoHideTitleBar")
        try {
            if (mPlayerCommonFragment == null) return
            if (mPlayerCommonFragment!!.childPlayerType == 0) {
                val exo = mPlayerCommonFragment!!.childPlayerFragment as MediaPlayerExoFragment
                exo.hideTitleBar()
            }
        } catch (e: Exception) {
            Utils.logError("TopicPageActivity", e)
        }
    }

    ///////////////////////////////////////////////////
    //fullscreen ui

    private fun checkShowSuitablePlayerUI() {
        // Resets the player to default mode with controls and the title hidden, then narrows it.
        // Live without timeshift uses live-only controls. Fullscreen with the comment or channel
        // panel visible uses minimal mode with the media controller off. YouTube playback skips
        // all of this.
        if (!bPlayingYoutube) {
            if (mPlayerCommonFragment != null) {
                mPlayerCommonFragment?.setModeDefaultPlayerMode()
                mPlayerCommonFragment?.setShowVideoTitle(false)
                mPlayerCommonFragment?.setEnableMediaControls(true)
                setEnablePlayerCommentIcon(isPlayerFullScreen)

                if (topicItem?.live_ep_flag==1 && topicItem?.timeshift==0) {
                    //Live Only : No ff/rw buttons
                    mPlayerCommonFragment?.setUseLiveOnly()
                }

                if (isPlayerFullScreen && (isVisibleFullscreenCommentPanel() || isVisibleVerticalChannelPanel())) {
                    //comment or channel panel takes space on fullscreen mode, so use the minimal player controls
                    mPlayerCommonFragment?.setUseMinimalMode()
                    mPlayerCommonFragment?.setEnableMediaController(false)
                }
            }
        }
    }

    /**
     * Non-live topics never get the overlay; for live topics the player title is hidden and the
     * overlay is reset to player mode.
     */
    fun enableFullscreenUI() {
        Log.d("TopicPageActivity", "enableFullscreenUI ${isLive()}")
        if (!isLive()) return
        mPlayerCommonFragment?.setShowVideoTitle(false)
        exoHideTitleBar()
        setFullscreenUIMode()
        showFullscreenUI()
    }

    /**
     * Hides the overlay and brings back the player's own video title.
     */
    fun disableFullscreenUI() {
        Log.d("TopicPageActivity", "disableFullscreenUI")

        hideFullscreenUI()
        mPlayerCommonFragment?.setShowVideoTitle(true)
    }

    /**
     * Only the ExoPlayer child has an overlay bar; errors are only logged.
     */
    internal fun showOverlayControlBar() {
        try {
            Log.d("TopicPageActivity", "showOverlayControlBar")
            if (mPlayerCommonFragment != null && mPlayerCommonFragment!!.childPlayerType == 0) {
                val exo = mPlayerCommonFragment!!.childPlayerFragment as MediaPlayerExoFragment
                exo.showOverlayControlBar()
            }
        } catch (e: Exception) {
            Log.d("TopicPageActivity", "showOverlayControlBar "+e.message)
        }
    }

    internal fun hideOverlayControlBar() {
        try {
            Log.d("TopicPageActivity", "hideOverlayControlBar")
            if (mPlayerCommonFragment != null && mPlayerCommonFragment!!.childPlayerType == 0) {
                val exo = mPlayerCommonFragment!!.childPlayerFragment as MediaPlayerExoFragment
                exo.hideOverlayControlBar()
            }
        } catch (e: Exception) {
            Log.d("TopicPageActivity", "hideOverlayControlBar "+e.message)
        }
    }

    /**
     * Delays the auto-hide of the title and control bars by the given number of seconds on the
     * ExoPlayer child.
     */
    internal fun extendAutoFadeOut(second:Int) {
        try {
            Log.d("TopicPageActivity", "extendAuto")
            if (mPlayerCommonFragment != null && mPlayerCommonFragment!!.childPlayerType == 0) {
                val exo = mPlayerCommonFragment!!.childPlayerFragment as MediaPlayerExoFragment
                exo.delayHideTitleControlBars(second)
            }
        } catch (e: Exception) {
            Log.d("TopicPageActivity", "extendAuto "+e.message)
        }
    }

    /**
     * Switching the overlay to comments attaches the comment adapter, and the fade-out is extended
     * by 10 seconds.
     */
    override fun onCommentClick() {
        Log.d("TopicPageActivity", "onCommentClick")
        setFullscreenUICommentMode()
        extendAutoFadeOut(10)

        setupEpisodeCommentAdapter()
    }

    /**
     * Leaving comment mode for player mode detaches the adapter from Firebase again.
     */
    override fun onPlayerClick() {
        Log.d("TopicPageActivity", "onPlayerClick")
        hideKeyboard()
        setFullscreenUIPlayerMode()
        extendAutoFadeOut(10)

        mCommentAdapter?.clearDatabaseReference()
    }

    /**
     * Channel mode also detaches the comment adapter while the channel list is shown.
     */
    override fun onChannelClick() {
        Log.d("TopicPageActivity", "onChannelClick")
        hideKeyboard()
        setFullscreenUIChannelMode()
        extendAutoFadeOut(10)
        mCommentAdapter?.clearDatabaseReference()
    }

    /**
     * Clicks the view whose id matches the media route menu item, if that item has been assigned.
     */
    override fun onCastClick() {
        Log.d("TopicPageActivity", "onCastClick")

        hideKeyboard()

        mediaRouteMenuItem?.itemId?.let { aq.id(it).click() }
    }

    override fun onRemoteClick() {
        Log.d("TopicPageActivity", "onRemoteClick")
    }

    /**
     * Asks the player to leave fullscreen; the player's fullscreen callback then calls
     * onReturnFromFullscreen.
     */
    override fun onExitFullscreenClick() {
        Log.d("TopicPageActivity", "onExitFullscreenClick")

        try {
            mPlayerCommonFragment?.setFullscreen(false)
        } catch (e: NullPointerException) { }
    }
    ///////////////////////////////////////////////////

    private fun checkAutoHideOnscreenNavigationBar() {
        // After 3 seconds, and only if still fullscreen when the delay ends, sets the fullscreen
        // window flag again and hides navigation. The check inside the delayed block covers
        // leaving fullscreen during the wait.
        if (isPlayerFullScreen && Utils.hasOnScreenButtons(this)) {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
            {
                // Handler() binds to the calling thread's looper, and the system UI listener runs
                // on the main thread.
                Handler().postDelayed( {
                    if (!isPlayerFullScreen) return@postDelayed

                    this@TopicPageActivity.window.addFlags(0x400) //full screen
                    val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Utils.hasOnScreenButtons(
                            this@TopicPageActivity
                        )
                    ) {
                        View.SYSTEM_UI_FLAG_IMMERSIVE or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE
                    } else {
                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LOW_PROFILE
                    }
                    this@TopicPageActivity.window.decorView.systemUiVisibility = flag
                }, 3000)
            }
        }
    }
    ///////////////////////////////////////////////////

    override fun onTopicItemClick(view: View, position: Int) {
    }

    override fun onSeeMoreButtonClick(view: View, position: Int) {
    }

    override fun onTopicAddCommentClick(view: View, position: Int) {
    }

    /**
     * Two pages, information and comments, on phones and tablets alike. Pages come from the
     * activity fields, so initTabLayoutViewPager must create them before setting the adapter.
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the page being shown.
     */
    private inner class TabPagerAdapter internal constructor(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        /**
         * Any position other than 1 returns the information fragment.
         */
        override fun getItem(pos: Int): Fragment {
            return if (Utils.isTablet(this@TopicPageActivity)) {
                when (pos) {
                    0 -> mProgramTabInfoFragment!!
                    1 -> mEpisodeCommentFragment!!
                    else -> mProgramTabInfoFragment!!
                }
            } else {
                when (pos) {
                    0 -> mProgramTabInfoFragment!!
                    1 -> mEpisodeCommentFragment!!
                    else -> mProgramTabInfoFragment!!
                }
            }
        }

        /**
         * Titles follow the same positions as getItem: 0 is information, 1 is comments.
         */
        override fun getPageTitle(pos: Int): CharSequence? {
            return if (Utils.isTablet(this@TopicPageActivity)) {
                when (pos) {
                    0 -> getString(R.string.information)
                    1 -> getString(R.string.comments)
                    else -> getString(R.string.information)
                }
            } else {
                when (pos) {
                    0 -> getString(R.string.information)
                    1 -> getString(R.string.comments)
                    else -> getString(R.string.information)
                }
            }
        }

        /**
         * Must stay in line with the positions that getItem and getPageTitle handle.
         */
        override fun getCount(): Int {
            return 2
        }


    }

    /**
     * Returns null to the base class; LiveViewModel is obtained separately in onCreate.
     */
    override fun initViewModel(): BaseViewModel? {
        return null
    }

    override fun onVideoSizeChanged(
        videoWidth: Int,
        videoHeight: Int,
        unappliedRotationDegrees: Int,
        pixelWidthHeightRatio: Float
    ) {
    }

    /**
     * The watch record is fire-and-forget: the reply is only logged, and a failure is not
     * retried.
     */
    private inner class AddTransactionWatchCallback<T> : Callback<T> {
        /**
         * Only the HTTP status code is logged.
         */
        override fun onResponse(call: Call<T>, response: Response<T>) {
            Log.d(TAG, "addTransactionWatch response = " + response.code())
        }

        /**
         * The failure is logged and nothing else happens.
         */
        override fun onFailure(call: Call<T>, t: Throwable) {
            Log.e(TAG, "addTransactionWatch failed " + t.message)
        }
    }

    /**
     * Once the profile picture's short link is known, the comment is posted. Text (type 0) goes
     * through the rude-word filter first; sticker and picture URLs (types 1 and 2) are posted
     * as they are.
     */
    private class EpgCommentShortLinkCallback(
        private val activity: TopicPageActivity,
        private val messageType: Int,
        private val rudeWord: TCRudeWord,
        private val message: String
    ) : TCRudeWord.ShortLinkCallback {
        /**
         * Message types other than 0 are written straight away with the short link as the display
         * picture.
         */
        override fun onReceiveShortLink(shortLink: String) {
            if (messageType != 0) {
                activity.putMessageToComment(shortLink, message, messageType)
                return
            }
            // Text is cleaned first, and the cleaned text, not the original, is what gets stored.
            rudeWord.cleanMessage(message, object : TCRudeWord.CleanMessageCallback {
                override fun onCleanMessageDone(cleanMsg: String) {
                    activity.putMessageToComment(shortLink, cleanMsg, messageType)
                }
            })
        }
    }
}
