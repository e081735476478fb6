package net.evvotec.app.dltvelearning

import android.content.ComponentCallbacks2
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import com.androidquery.AQuery
import com.androidquery.callback.BitmapAjaxCallback
import com.bumptech.glide.Glide
import com.google.android.material.snackbar.Snackbar
import java.util.Calendar
import net.evvotec.app.dltvelearning.adapter.CommentAdapter
import net.evvotec.app.dltvelearning.adapter.FeedMultiTypeAdapter
import net.evvotec.app.dltvelearning.model.FeedItem
import net.evvotec.app.dltvelearning.webapi.base.WebAppServer
import net.evvotec.app.dltvelearning.webapi.request.GetFeedPostTopicRequest
import net.evvotec.app.dltvelearning.webapi.response.GetFeedPostTopicResponse
import net.evvotec.app.jarvis.models.EpgDataPojo
import net.evvotec.app.jarvis.models.request.EpgDataRequestObj
import net.evvotec.app.jarvis.network.NetworkServiceInterface
import net.evvotec.app.jarvis.network.ServiceGenerator
import net.evvotec.lib.CommonAppInterface
import net.evvotec.lib.media.MediaPlayerCommonFragment
import net.evvotec.lib.media.PlayerControlListener
import net.evvotec.lib.media.util.EpisodeHolder
import net.evvotec.util.BaseActivity
import net.evvotec.util.SoftKeyboardUtils
import net.evvotec.util.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TopicPageActivity : BaseActivity(), View.OnClickListener,
    CommonAppInterface,
    OnFragmentInteractionListener,
    FeedMultiTypeAdapter.OnTopicItemClickListener,
    PlayerControlListener.PlayerStateListener,
    PlayerControlListener.FullscreenListener,
    PlayerControlListener.CommentListener,
    PlayerControlListener.RemoteListener,
    PlayerControlListener.UIControlListener,
    CommentAdapter.OnCommentItemClickListener, CommentAdapter.OnCommentItemAddedListener, TopicPageInterface, CommentTabInterface,
    SoftKeyboardUtils.OnSoftKeyboardVisibility,
    ProgramFullscreenUIFragment.ProgramFullscreenUIListener{
    private val aq: AQuery = AQuery(this)
    private var bExtraFromNotifyFcm = false

    private var isPlayerFullScreen = false
    private var mEpisodeCommentFragment: ProgramTabCommentFragment? = null
    private var mPlayerCommonFragment: MediaPlayerCommonFragment? = null
    private var mRelatedEpisodeFragment: ProgramTabRelatedFragment? = null

    private var mSnackbar: Snackbar? = null
    private var mTCAnalytic: TCAnalytic? = null
    private var mTopicContainer: LinearLayout? = null
    private var mTopicViewHolder: FeedMultiTypeAdapter.TopicViewHolder? = null

    private var postId = 0

    private var topicItem: FeedItem? = null

    private var bExtraFromNotifyReminder = false

    companion object {

        private const val S_TAG = "TopicPageActivity"

    }

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration?) {
        // On API 21 to 25 the override is skipped when this activity's UI mode already equals the
        // application's; other versions and mismatched modes always apply it.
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
        // RUNNING_LOW and every higher level clear both the AQuery and Glide memory caches.
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
            // Clear image cache in memory
            BitmapAjaxCallback.clearCache()
            Glide.get(this).clearMemory()
        }
    }

    public override fun onSaveInstanceState(instanceState: Bundle) {
        // Saved so fullscreen state can be restored after recreation.
        instanceState.putBoolean("STATE_VIDEO_FULLSCREEN", isPlayerFullScreen)
        super.onSaveInstanceState(instanceState)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        super.onCreateOptionsMenu(menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (!Globals.isActivityValid(this)) {
            return false
        }
        hideWarning()
        return when (item.itemId) {
            android.R.id.home -> {
                // From a notification, Up opens the home activity instead of going back.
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

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // An invalid activity consumes every key so stale queued input is dropped.
        if (!Globals.isActivityValid(this)) {
            // Return true to clear old pending input events
            return true
        }

        // Back is offered to handlers in order: the player, an open Snackbar, the comment
        // fragment, then the notification launch check. The first to consume it stops the chain.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            if (mPlayerCommonFragment != null &&
                mPlayerCommonFragment?.onActivityKeyDown(keyCode, event) == true) {
                // Already handled by Video player
                return true
            }

            if (mSnackbar != null && mSnackbar!!.isShown) {
                // Dismiss Snackbar when press the Back key.
                mSnackbar?.dismiss()

                return true
            }

            if (mEpisodeCommentFragment?.onActivityKeyDown(keyCode, event) == true) {
                // Already handled by comment Fragment
                return true
            }

            // Launched from a reminder or FCM notification, Back opens the home activity instead
            // of finishing.
            if (bExtraFromNotifyReminder || bExtraFromNotifyFcm) {
                startHomeActivity()
                return true
            }
        }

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

        // Request code 1001 reloads the topic on return, whatever the result code.
        if (requestCode == 1001) {
            ReloadPostTopicInfo()
        }

    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (Utils.isTablet(this)) {
            // Set original Video size in portrait layout mode.
            val topicContainer = mTopicContainer
            // The tablet player width is reset only outside fullscreen, so a fullscreen layout is
            // left untouched.
            if (topicContainer != null && !isPlayerFullScreen) {
                val layoutParams = topicContainer.layoutParams
                layoutParams.width = resources.getDimensionPixelSize(R.dimen.tablet_player_width)

                mRelatedEpisodeFragment?.updateRelatedRecyclerView()
            }
        }

        // Close comment panel when not in fullscreen mode

        if (!isPlayerFullScreen) {
            closeFullscreenCommentPanel()
        }

    }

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


    fun initTCAnalytic() {
        // The analytics instance is fetched once and reused.
        if (null == mTCAnalytic) {
            mTCAnalytic = TCAnalytic.getInstant(this)
        }
    }

    fun showWorkingBarIndeterminate() {
        // The indeterminate bar is not shown over a fullscreen player.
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

    override fun warningConnectionFailed() {
        // Offline devices get the no-connection text; online ones get the connection-failed text.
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

    override fun showWorkingBar() {
        // Posted to the UI thread so callers on background threads can use it; hideWorkingBar has
        // no such guard.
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

    fun findFragmentByResID(resid: Int): Fragment? {
        val fragmentManager = supportFragmentManager
        try {
            // Pending transactions run first so a fragment committed but not yet attached is still
            // found; failures there are ignored and the lookup proceeds.
            fragmentManager.executePendingTransactions()
        } catch (ignore: Exception) {
            // Ignore failures while executing pending transactions
        }

        return fragmentManager.findFragmentById(resid)
    }

    fun findMediaPlayerFragment(): Fragment? {
        return findFragmentByResID(R.id.video_view)
    }

    fun ReloadPostTopicInfo() {

        // A topic already fetched is rebound from memory; only a missing one triggers a network
        // request.
        if (topicItem != null) {
            bindData(topicItem!!)
        } else {
            GetPostTopic(postId)
        }

    }

    private fun GetPostTopic(postId: Int) {
        val si = WebAppServer.createService()
        val getFeedPostTopicRequest = GetFeedPostTopicRequest(postId, Globals.getFirebaseUID())
        showWorkingBar()
        si.getFeedPostTopic(getFeedPostTopicRequest).enqueue(object : Callback<GetFeedPostTopicResponse> {

            override fun onResponse(call: Call<GetFeedPostTopicResponse>, response: Response<GetFeedPostTopicResponse>) {
                // The working bar stays up while the related-episode fragment is still loading, so
                // whichever request finishes last hides it.
                if (mRelatedEpisodeFragment == null || mRelatedEpisodeFragment?.isLoadingData() == false) {
                    hideWorkingBar()
                }
                // Only HTTP success with a body whose code is 0 binds data; any other response
                // leaves the bar state as is and shows no warning.
                if (response.isSuccessful && response.body() != null && response.body()?.code == 0) {
                    hideWarning()

                    try {
                        //Process data
                        val feedModel = response.body()?.data!![0]
                        topicItem = FeedItem(feedModel)

                        bindData(topicItem!!)


                    } catch (e: Exception) {
                        Utils.logError(S_TAG, e)
                    }
                }

            }

            // Failure hides the bar even if the related fragment is still loading.
            override fun onFailure(call: Call<GetFeedPostTopicResponse>, t: Throwable) {
                hideWorkingBar()
                warningConnectionFailed()
            }
        })
    }


    fun LoadUpcomingEpisodeInfo(feedItem: FeedItem) {
        //Current date time - 30 minutes
        val dateFmt = Calendar.getInstance()
        // Window runs from 30 minutes before now to 2.5 hours after: at 10:00 it is 09:30 to
        // 12:30, because the 3 hours are added to the shifted time.
        dateFmt.add(Calendar.MINUTE, -30)
        val startDate = Utils.formatXmlDate(dateFmt.time)

        //Start date time + 3 hours
        dateFmt.add(Calendar.HOUR, 3)
        val endDate = Utils.formatXmlDate(dateFmt.time)

        val pgHolder = EpisodeHolder()
        pgHolder.idCh = feedItem.id_channel
        pgHolder.idPg = feedItem.id_program.toInt()

        net.evvotec.app.jarvis.Globals.URL_JARVIS_SERVER = "https://epg-server.example/"

        val service = ServiceGenerator.createService(NetworkServiceInterface::class.java)
        service.getEpgData(EpgDataRequestObj(pgHolder.idCh, startDate, endDate)).enqueue(object : Callback<EpgDataPojo> {

            override fun onResponse(call: Call<EpgDataPojo>, response: Response<EpgDataPojo>) {
                // An unsuccessful response, a null epgData list or a failed call binds no upcoming
                // data and shows no warning.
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


}
