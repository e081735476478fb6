package net.evvotec.app.dltvelearning

import android.text.TextUtils
import android.util.Log
import android.view.View

import com.androidquery.AQuery
import com.androidquery.util.AQUtility
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ServerValue

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import net.evvotec.app.dltvelearning.adapter.CommentAdapter
import net.evvotec.app.dltvelearning.adapter.FeedMultiTypeAdapter
import net.evvotec.app.dltvelearning.model.CommentItem
import net.evvotec.app.dltvelearning.model.FeedItem
import net.evvotec.app.dltvelearning.webapi.base.WebAppServer
import net.evvotec.app.dltvelearning.webapi.datamodel.ProgramListModel
import net.evvotec.app.dltvelearning.webapi.datamodel.Video
import net.evvotec.app.dltvelearning.webapi.request.AddTransactionWatchRequest
import net.evvotec.lib.CommonAppInterface
import net.evvotec.lib.media.FrameworkManager
import net.evvotec.lib.media.MediaPlayerCommonFragment
import net.evvotec.lib.media.PlayerControlListener
import net.evvotec.util.BaseActivity
import net.evvotec.util.SoftKeyboardUtils
import net.evvotec.util.Utils

class TopicPageActivity : BaseActivity(),
    View.OnClickListener,
    CommonAppInterface,
    OnFragmentInteractionListener,
    FeedMultiTypeAdapter.OnTopicItemClickListener,
    PlayerControlListener.PlayerStateListener, PlayerControlListener.FullscreenListener,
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

    private var mCommentAdapter: CommentAdapter? = null

    private var topicItem: FeedItem? = null

    private var mCurrentVideoId: Long = 0

    private var mMaxLengthMessage = 0
    private var mMessages = ArrayList<String>()

    private var isPlayerFullScreen = false
    private var firstTimeVideoLoad = false
    private var mPlayerCommonFragment: MediaPlayerCommonFragment? = null
    private var mFullscreenCommentFragment: ProgramFullscreenCommentFragment? = null

    private var mEpisodeCommentFragment: ProgramTabCommentFragment? = null

    private var logAction: String = ""
    private var logData: String? = null
    private var logItem: FeedItem? = null

    private var mTCAnalytic: TCAnalytic? = null
    private var bPlayingYoutube = false
    private var bUseFallbackDecoderType = false


    private fun updateAlarmImage() {
        aq.id(R.id.icon_reminder).image(if (topicItem?.flag_reminder == true)
            R.drawable.icon_alarm_clock_on
        else
            R.drawable.icon_alarm_clock)
    }


    internal fun addTransactionWatch(id_epg: Long) {
        // With no topic item, the channel and program are sent as null.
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

    internal fun sendLogStop() {
        // A stop is sent only after a play was recorded. The state is cleared afterwards, so a
        // second call does nothing.
        if (logAction.isEmpty()) return

        try {
            // stop_youtube is chosen only when the stored action text contains "youtube". Errors
            // are ignored, and the state is still reset.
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

    override fun loadVideo(
        id: Long,
        url: String,
        autoPlay: Boolean,
        isLive: Boolean,
        epgDate: String,
        vdoTitle: String?
    ) {
        // An empty URL returns before the working bar is shown and before the current video id
        // changes.
        if (TextUtils.isEmpty(url)) return

        showWorkingBar()
        mPlayerCommonFragment?.setModeDefaultPlayerMode()

        mPlayerCommonFragment?.setShowVideoTitle(false)       //ใส่ชื่อ vdo ใน player menu
        mPlayerCommonFragment?.setEnableMediaControls(true)

        if (url.lowercase(Locale.getDefault()).contains("youtube")
            || url.lowercase(Locale.getDefault()).contains("youtu.be")
        ) {

            bPlayingYoutube = true
            aq.id(R.id.image_cover).gone()
            aq.id(R.id.fullscreenCommentFragment).gone()
        } else {
            bPlayingYoutube = false

            if (url.startsWith("http://"))
                FrameworkManager.setOkHttpClient(AQUtility.clientHTTP())
            else
                FrameworkManager.setOkHttpClient(AQUtility.clientHTTPS())


            // Non-live videos clear the remote and comment listeners so that the ones set for an
            // earlier live stream stop receiving events.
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


                // If a fallback decoder was in use for the previous stream, the preferred decoder
                // type is restored before the next one starts, and the flag is cleared.
                if(bUseFallbackDecoderType){
                    bUseFallbackDecoderType = false
                    Globals.restorePrefDecoderType()
                }


                var streamURL = url
                if (!url.contains("uuid") && !url.contains("://dltv")) {
                    if (url.contains("?")) {
                        streamURL += "&uuid=" + Globals.getUUID() + "&device=android"
                    } else {
                        streamURL += "?uuid=" + Globals.getUUID() + "&device=android"
                    }
                }

                Log.d(TAG, "streamURL: " + streamURL)

                // vdoTitle must be non-null on this path (autoplay, non-YouTube), or this throws.
                mPlayerCommonFragment?.doPlayVDO(streamURL, 1, vdoTitle!!)
                addTransactionWatch(id)
                // The play is logged as live for every autoplayed non-YouTube stream, including
                // non-live ones.
                topicItem?.let { sendPlayLive(it) }
            }
        }
        // The id is updated for YouTube and non-autoplay loads too, so comments go to the new
        // video even when nothing started playing.
        setCurrentVideoId(id)
        Log.d(TAG, "loadVideo currentVideoId = " + getCurrentVideoId())
    }

    override fun updateRelateVideo(
        episodeData: ProgramListModel,
        video: Video,
        autoPlayVideo: Boolean
    ) {
        // The topic is switched to a recorded episode. Missing id, views, likes and comments
        // become 0.
        topicItem?.live_ep_flag = 0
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
        // This is set before bindData so the bind treats the video as freshly loaded.
        firstTimeVideoLoad = true

        bindData(topicItem, autoPlayVideo)
    }

    override fun closeFullscreenCommentPanel() {
        aq.id(R.id.fullscreenCommentFragment).gone()
        checkShowSuitablePlayerUI()
    }

    override fun toggleFullscreenCommentPanel() {
        // Outside fullscreen this only forces the panel closed and never opens it.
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

    override fun sendCommentMessage(message: String, type: Int): Boolean {
        if (!Globals.isLogin()) {
            showConfirmLogin()
            return false
        }


        // Whitespace-only input such as " \n\t" is rejected, because space, CR, LF and tab are
        // stripped before the emptiness test.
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

        // The duplicate check compares trimmed text and applies only to type 0. The user sees the
        // success snackbar, but false is returned and nothing is posted.
        if (mMessages.contains(message.trim()) && type == 0) {
            showSnackbar(R.string.title_send_comment_success, -1)
            return false
        }

        // Messages of other types skip the length and duplicate checks but are still recorded
        // here.
        mMessages.add(message.trim())
        postEpgCommentToFirebase(message, type)

        return true
    }

    private fun postEpgCommentToFirebase(message: String, messageType: Int) {
        val rudeWord = TCRudeWord.getInstant()
        // The quota is checked before the profile image short link is requested, so over-quota
        // posts make no network call.
        if (!rudeWord.hasPostQuota()) {
            showAlertDialog(R.string.app_name, R.string.msg_comment_quota)
            return
        }

        val dspImage = Globals.getMemberProfileUrl()
        rudeWord.getDspImgShortLink(dspImage, EpgCommentShortLinkCallback(this@TopicPageActivity, messageType, rudeWord, message))
    }

    fun putMessageToComment(dspImage: String?, message: String, messageType: Int) {
        // Comments are written under "comment_out/<current video id>", so loadVideo must have set
        // the id first.
        val myRef: DatabaseReference = MyFirebaseDBUtil.getDatabase().getReference("comment_out/" + getCurrentVideoId())
        val key = myRef.push().key
        // If push() yields no key, nothing is written and the caller is not told.
        if (key != null) {
            val keyChild: MutableMap<String, Any?> = HashMap()
            val dspName = Globals.getUserDSPName()

            keyChild["dn"] = dspName
            keyChild["dp"] = dspImage
            keyChild["ms"] = message
            keyChild["mt"] = messageType
            // The timestamp is filled in by the Firebase server, not the device clock.
            keyChild["ts"] = ServerValue.TIMESTAMP

            val _topicChild: MutableMap<String, Any> = HashMap()
            _topicChild[key] = keyChild

            // Only the new child at the key is updated, so existing comments under the video are
            // kept.
            myRef.updateChildren(_topicChild)
        }
    }

    private fun showMessageNotAvailable() {
        showAlertDialog(R.string.app_name, R.string.msg_vdo_not_available)
    }

    private fun getTopicDescriptionString(videoName: String?, epgStart: String?): String {
        var description = Utils.formatShorterThaiDateBE(epgStart)
        if (!TextUtils.isEmpty(videoName)) {
            // The result is the formatted start date, followed by ", " and the video name only
            // when a name is present.
            description += (", " + videoName)
        }
        return description
    }

    internal fun initFullscreenComment() {
        mFullscreenCommentFragment = ProgramFullscreenCommentFragment.newInstance(
            mEpisodeCommentFragment
        )
    }

    companion object {
        const val TAG: String = "TopicPageActivity"
    }
}
