package net.evvotec.app.dltvelearning

import android.os.Build
import android.os.Handler
import android.util.Log
import android.view.MenuItem
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import com.androidquery.AQuery
import net.evvotec.app.dltvelearning.adapter.CommentAdapter
import net.evvotec.app.dltvelearning.adapter.FeedMultiTypeAdapter
import net.evvotec.app.dltvelearning.model.FeedItem
import net.evvotec.lib.CommonAppInterface
import net.evvotec.lib.media.MediaPlayerCommonFragment
import net.evvotec.lib.media.MediaPlayerExoFragment
import net.evvotec.lib.media.PlayerControlListener
import net.evvotec.util.BaseActivity
import net.evvotec.util.BaseViewModel
import net.evvotec.util.SoftKeyboardUtils
import net.evvotec.util.Utils

/**
 * Screen for one topic: hosts the media player, the info and comment tabs, and the fullscreen
 * overlay panels.
 */
class TopicPageActivity : BaseActivity(), View.OnClickListener,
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

    private var mCommentAdapter: CommentAdapter? = null
    private var mediaRouteMenuItem: MenuItem? = null
    private var mEpisodeCommentFragment: ProgramTabCommentFragment? = null
    private var mProgramTabInfoFragment: ProgramTabInfoFragment? = null
    private var mPlayerCommonFragment: MediaPlayerCommonFragment? = null

    private var bPlayingYoutube = false

    var isPlayerFullScreen = false

    private var topicItem: FeedItem? = null

    private val aq: AQuery = AQuery(this)

    fun exoHideTitleBar() {
        Log.d("TopicPageActivity", "exoHideTitleBar")
        try {
            if (mPlayerCommonFragment == null) return
            // A childPlayerType of 0 is taken to mean the child is a MediaPlayerExoFragment; if
            // the cast fails, the exception is logged and nothing else happens.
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
        // While YouTube is playing, the player UI is left as it is.
        if (!bPlayingYoutube) {
            if (mPlayerCommonFragment != null) {
                mPlayerCommonFragment?.setModeDefaultPlayerMode()
                mPlayerCommonFragment?.showVideoTitle = false
                mPlayerCommonFragment?.enableMediaControls = true
                setEnablePlayerCommentIcon(isPlayerFullScreen)

                // A live episode without timeshift gets no seek buttons.
                if (topicItem?.live_ep_flag==1 && topicItem?.timeshift==0) {
                    //Live Only : No ff/rw buttons
                    mPlayerCommonFragment?.setUseLiveOnly()
                }

                // This runs after setModeDefaultPlayerMode, so minimal mode overrides the defaults
                // set above; each call starts again from the default mode.
                if (isPlayerFullScreen && (isVisibleFullscreenCommentPanel() || isVisibleVerticalChannelPanel())) {
                    //comment or channel panel takes space on fullscreen mode, so use the minimal player controls
                    mPlayerCommonFragment?.setUseMinimalMode()
                    mPlayerCommonFragment?.enableMediaController = false
                }
            }
        }
    }

    fun enableFullscreenUI() {
        Log.d("TopicPageActivity", "enableFullscreenUI ${isLive()}")
        // The fullscreen overlay UI is used only for live content; on-demand playback keeps the
        // plain player.
        if (!isLive()) return
        mPlayerCommonFragment?.showVideoTitle = false
        exoHideTitleBar()
        setFullscreenUIMode()
        showFullscreenUI()
    }

    fun disableFullscreenUI() {
        Log.d("TopicPageActivity", "disableFullscreenUI")

        hideFullscreenUI()
        mPlayerCommonFragment?.showVideoTitle = true
    }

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
     * second is passed straight to delayHideTitleControlBars; this only has an effect on the Exo
     * child player.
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

    override fun onCommentClick() {
        Log.d("TopicPageActivity", "onCommentClick")
        setFullscreenUICommentMode()
        // Keeps the player bars visible for 10 more seconds after the panel switch.
        extendAutoFadeOut(10)

        setupEpisodeCommentAdapter()
    }

    override fun onPlayerClick() {
        Log.d("TopicPageActivity", "onPlayerClick")
        hideKeyboard()
        setFullscreenUIPlayerMode()
        extendAutoFadeOut(10)

        // Leaving comment mode drops the comment adapter's database reference; onCommentClick sets
        // the adapter up again.
        mCommentAdapter?.clearDatabaseReference()
    }

    override fun onChannelClick() {
        Log.d("TopicPageActivity", "onChannelClick")
        hideKeyboard()
        setFullscreenUIChannelMode()
        extendAutoFadeOut(10)
        mCommentAdapter?.clearDatabaseReference()
    }

    override fun onCastClick() {
        Log.d("TopicPageActivity", "onCastClick")

        hideKeyboard()

        // Clicks the cast menu item's view by its id; nothing happens before the menu item is set.
        mediaRouteMenuItem?.itemId?.let { aq.id(it).click() }
    }

    override fun onRemoteClick() {
        Log.d("TopicPageActivity", "onRemoteClick")
    }

    override fun onExitFullscreenClick() {
        Log.d("TopicPageActivity", "onExitFullscreenClick")

        // A NullPointerException while leaving fullscreen is ignored.
        try {
            mPlayerCommonFragment?.fullscreen = false
        } catch (e: NullPointerException) { }
    }
    ///////////////////////////////////////////////////

    private fun checkAutoHideOnscreenNavigationBar() {
        // Runs only in fullscreen, on devices with on-screen navigation buttons, and on KitKat or
        // later.
        if (isPlayerFullScreen && Utils.hasOnScreenButtons(this)) {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT)
            {
                // The 3000 ms delay lets the bars stay briefly; the lambda re-checks fullscreen
                // because the user may have left it during the wait.
                Handler().postDelayed( {
                    if (!isPlayerFullScreen) return@postDelayed

                    this@TopicPageActivity.window.addFlags(0x400) //full screen
                    val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Utils.hasOnScreenButtons(
                            this@TopicPageActivity
                        )
                    ) {
                        // IMMERSIVE is only added when on-screen buttons are present; the else
                        // branch hides navigation without it.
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
     * Only the visible tab is resumed. getItem returns the existing fragment fields, so both must
     * be assigned before the pager asks, or !! throws.
     */
    private inner class TabPagerAdapter internal constructor(fm: FragmentManager) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(pos: Int): Fragment {
            return if (Utils.isTablet(this@TopicPageActivity)) {
                when (pos) {
                    // Any position other than 1 falls back to the info tab.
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
         * Exactly two tabs: info at 0 and comments at 1.
         */
        override fun getCount(): Int {
            return 2
        }


    }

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

    companion object {
    }
}
