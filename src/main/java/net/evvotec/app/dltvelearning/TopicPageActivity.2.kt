package net.evvotec.app.dltvelearning

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProvider
import androidx.percentlayout.widget.PercentRelativeLayout
import androidx.viewpager.widget.ViewPager

import com.androidquery.AQuery
import com.androidquery.util.AQUtility
import com.google.gson.Gson
import java.util.Timer
import java.util.TimerTask

import net.evvotec.app.dltvelearning.adapter.CommentAdapter
import net.evvotec.app.dltvelearning.adapter.FeedMultiTypeAdapter
import net.evvotec.app.dltvelearning.model.FeedItem
import net.evvotec.lib.CommonAppInterface
import net.evvotec.lib.media.MediaPlayerCommonFragment
import net.evvotec.lib.media.PlayerControlListener
import net.evvotec.util.BaseActivity
import net.evvotec.util.SoftKeyboardUtils
import net.evvotec.util.Utils
import net.evvotec.widget.SlidingTabLayout

import org.greenrobot.eventbus.EventBus

class TopicPageActivity : BaseActivity(), View.OnClickListener, CommonAppInterface,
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

    private val aq = AQuery(this)
    private var mPlayerCommonFragment: MediaPlayerCommonFragment? = null
    private var mTopicViewHolder: FeedMultiTypeAdapter.TopicViewHolder? = null
    private var isPlayerFullScreen: Boolean = false

    private var mTabLayout: SlidingTabLayout? = null
    private lateinit var mTabViewPager: ViewPager
    private var mTimerDuration: Timer? = null

    private var mTCAnalytic: TCAnalytic? = null

    private var mActivity: Activity? = null

    private var bExtraFromNotifyReminder = false
    private var bExtraFromNotifyFcm = false
    private var bShowKeyboardAddComment = false

    private var mRelatedEpisodeFragment: ProgramTabRelatedFragment? = null

    private var mCastingLabelFrame: TextView? = null
    private var mCommentAdapter: CommentAdapter? = null
    private var mCoverContainer: PercentRelativeLayout? = null
    private var mFeedMultiTypeAdapter: FeedMultiTypeAdapter? = null
    private var mPlayerFrame: RelativeLayout? = null
    private var mTopicContainer: LinearLayout? = null
    private lateinit var mViewModel: LiveViewModel

    private var mDurationShowPage = 0
    private var mNormalBottomMargin = 0
    private var mNormalLeftMargin = 0
    private var mNormalRightMargin = 0
    private var mNormalTopMargin = 0
    private var mOldMainTopicContentHeight = 0
    private var mOldMainTopicContentWidth = 0
    private var mOldPlayerHeight = 0
    private var mOldPlayerWidth = 0

    private var postId = 0
    private var topicItem: FeedItem? = null
    private var mTopicTitle: String = ""
    private var source: FeedTopicFragment.SOURCE? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only phones are locked to one orientation. Tablets may rotate freely.
        if (!Utils.isTablet(this)) {
            Utils.lockDeviceOrientation(this)
        }

        setContentView(R.layout.activity_topic_page)

        initTCAnalytic()

        val intent = intent
        val extras = intent.extras
        if (extras != null) {
            try {
                // If the JSON extra is missing or malformed, topicItem stays null or the catch
                // below runs, and postId and the later extras are not read.
                topicItem = Gson().fromJson(
                    extras.getString("EXTRA_TOPIC_OBJECT"),
                    FeedItem::class.java
                )
                postId = extras.getInt("EXTRA_TOPIC_POST_ID", 0)
                mTopicTitle = extras.getString("EXTRA_TOPIC_TITLE", "")
                // valueOf throws on a missing or unknown name, including the empty default. The
                // catch then skips every extra read after this line, so the keyboard flag,
                // notification flags and comment_off check keep their defaults.
                source = FeedTopicFragment.SOURCE.valueOf(extras.getString("EXTRA_TOPIC_SOURCE",""))
                bShowKeyboardAddComment = extras.getBoolean("EXTRA_TOPIC_SHOW_KEYBOARD", false)

                bExtraFromNotifyReminder = extras.getBoolean("EXTRA_TOPIC_FROM_REMINDER_NOTIFY", false)
                bExtraFromNotifyFcm = extras.getBoolean("EXTRA_TOPIC_FROM_FCM_NOTIFY", false)

                // Topics with commenting turned off never open the keyboard for adding a comment,
                // even when the caller asked for it.
                if (topicItem?.comment_off==1) {
                    bShowKeyboardAddComment = false
                }
            } catch (e: Exception) {
                Utils.logError("TopicPageActivity", e)
            }
        }

        if (savedInstanceState != null) {
            // This restores the fullscreen state after recreation, so initFullscreenUI and
            // setFullscreenUIMode can reapply it.
            isPlayerFullScreen = savedInstanceState.getBoolean("STATE_VIDEO_FULLSCREEN", false)
        }

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        this.setSupportActionBar(toolbar)

        if (supportActionBar != null) {
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeAsUpIndicator(R.drawable.icon_home_up)
        }

        mActivity = this

        aq.id(R.id.warning_bar).clicked {
            aq.id(R.id.warning_bar).animate(android.R.anim.fade_out).invisible()
        }
        aq.id(R.id.panel_relate).gone()
        aq.id(R.id.text_app_bar_title).typeface(MyApplication.FONT_MAIN_REGULAR)

        mFeedMultiTypeAdapter = FeedMultiTypeAdapter(this)
        mTopicViewHolder = FeedMultiTypeAdapter.TopicViewHolder(findViewById(R.id.content_screen))
        mFeedMultiTypeAdapter?.setOnItemClickListener(this)


        // Only phones report landscape to CommentAdapter. On a tablet the flag stays false
        // whatever the orientation.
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
        initTabLayoutViewPager()

        if (Utils.isTablet(this)) {
            // initTabLayoutViewPager runs just before this, and the !! throws if
            // mRelatedEpisodeFragment is still null on a tablet.
            supportFragmentManager.beginTransaction().replace(R.id.relateEpisodeFragment, mRelatedEpisodeFragment!!, "relate_episode").commit()
        }

        mTopicContainer = findViewById<View>(R.id.topic_container) as LinearLayout
        mCoverContainer = findViewById<View>(R.id.cover_container) as PercentRelativeLayout
        mPlayerFrame = findViewById<View>(R.id.video_frame) as RelativeLayout
        mCastingLabelFrame = findViewById<View>(R.id.castingLabel) as TextView

        // These sizes and margins are read straight from the inflated layout, before any
        // fullscreen change is applied.
        if (mCoverContainer != null && mPlayerFrame != null) {
            val params = mPlayerFrame!!.layoutParams as ViewGroup.MarginLayoutParams
            val paramscover = mCoverContainer!!.layoutParams as ViewGroup.MarginLayoutParams

            // The cast throws if mTopicContainer or its layout params are null, even though the
            // surrounding check covers only the cover and player frames.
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

        mPlayerCommonFragment = MediaPlayerCommonFragment()

        mPlayerCommonFragment?.setFullscreenListener(this)
        mPlayerCommonFragment?.setPlayerStateListener(this)
        mPlayerCommonFragment?.setUIControlListener(this)

        mPlayerCommonFragment?.setShowVideoTitle(false)
        // The title size is the exoplayer dimension scaled by 1.25 and converted to dip. For
        // example, 16 px on a density-2 screen gives 20 px, which becomes 10 dip.
        val fontPixel = AQUtility.pixel2dip(this, resources.getDimension(R.dimen.exoplayer_title_text_size) * 1.25f).toInt()
        mPlayerCommonFragment?.setTitleFont(MyApplication.FONT_MAIN_BOLD, fontPixel)


        supportFragmentManager.beginTransaction().replace(R.id.video_view, mPlayerCommonFragment!!).commit()

        mDurationShowPage = 0
        // This is the result until the page timer passes its threshold and replaces it with
        // RESULT_OK.
        setResult(2007)

        mViewModel = ViewModelProvider(this).get(LiveViewModel::class.java)

        //analytics
        if (mTCAnalytic != null) {
            mTCAnalytic!!.sendScreens(getString(R.string.screen_program))
        }
    }

    override fun onStart() {

        super.onStart()

        initFullscreenUI()
        // This call also runs in onCreate, so the analytics object is set up again each time the
        // activity becomes visible.
        initTCAnalytic()

        // This registration is paired with the unregister in onStop. EventBus throws if the same
        // subscriber registers twice, so the two calls must stay in matching lifecycle callbacks.
        EventBus.getDefault().register(this)

        SoftKeyboardUtils.setupSoftKeyboardListener(this, this)

        ReloadPostTopicInfo()

        Log.d("TopicPageActivity", "onStart id_channel=" + topicItem?.id_channel + " id_program=" + topicItem?.id_program + " id_epg=" + topicItem?.id_epg)



    }

    override fun onResume() {
        super.onResume()
        mViewModel.reloadLiveFeedModels(true)

        // A timer is created only while mTimerDuration is null. onStop cancels the timer but never
        // sets the field back to null, so an activity instance starts at most one timer.
        if (mTimerDuration == null && mDurationShowPage < 30) { // counts seconds on the page, up to 30
            mTimerDuration = Timer()
            mTimerDuration?.schedule(object : TimerTask() {
                override fun run() {
                    mDurationShowPage++
                    if (mDurationShowPage > 30) {
                        setResult(Activity.RESULT_OK)
                        if (mTimerDuration != null) {
                            mTimerDuration!!.cancel()
                        }
                    }
                }
            }, 1000, 1000)
        }

        setFullscreenUIMode()

    }

    override fun onPause() {
        super.onPause()
    }

    override fun onStop() {
        // This unregisters before super.onStop, keeping the subscriber registered exactly from
        // onStart to onStop.
        EventBus.getDefault().unregister(this)

        if (mTimerDuration != null) {
            mTimerDuration!!.cancel()
        }

        super.onStop()
    }

    override fun onDestroy() {
        try {
            // Playback is stopped only if the player is currently playing. The reference is
            // cleared in every case, including when stop throws.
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

}
