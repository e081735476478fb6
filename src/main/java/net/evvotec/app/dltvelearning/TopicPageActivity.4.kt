package net.evvotec.app.dltvelearning

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.androidquery.AQuery
import com.androidquery.util.AQUtility
import net.evvotec.app.dltvelearning.adapter.CommentAdapter
import net.evvotec.app.dltvelearning.adapter.FeedMultiTypeAdapter
import net.evvotec.app.dltvelearning.cfsreminder.CFSReminderManager
import net.evvotec.app.dltvelearning.model.FeedItem
import net.evvotec.app.jarvis.models.EpgDataPojo
import net.evvotec.app.jarvis.network.EpgService
import net.evvotec.lib.CommonAppInterface
import net.evvotec.lib.media.MediaPlayerCommonFragment
import net.evvotec.lib.media.PlayerControlListener
import net.evvotec.lib.media.util.EpisodeHolder
import net.evvotec.util.BaseActivity
import net.evvotec.util.SoftKeyboardUtils
import net.evvotec.util.Utils
import java.util.Date

class TopicPageActivity : BaseActivity(), View.OnClickListener,
    CommonAppInterface, OnFragmentInteractionListener, FeedMultiTypeAdapter.OnTopicItemClickListener,
    PlayerControlListener.PlayerStateListener, PlayerControlListener.FullscreenListener,
    PlayerControlListener.CommentListener, PlayerControlListener.RemoteListener,
    PlayerControlListener.UIControlListener,
    CommentAdapter.OnCommentItemClickListener , CommentAdapter.OnCommentItemAddedListener,
    TopicPageInterface, CommentTabInterface, SoftKeyboardUtils.OnSoftKeyboardVisibility,
    ProgramFullscreenUIFragment.ProgramFullscreenUIListener {

    private val aq = AQuery(this)
    private var mTopicViewHolder: FeedMultiTypeAdapter.TopicViewHolder? = null
    private var topicItem: FeedItem? = null
    private var mFeedMultiTypeAdapter: FeedMultiTypeAdapter? = null
    private var mPlayerCommonFragment: MediaPlayerCommonFragment? = null
    private var mFullscreenCommentFragment: ProgramFullscreenCommentFragment? = null
    private var mEpisodeCommentFragment: ProgramTabCommentFragment? = null
    private var mCommentAdapter: CommentAdapter? = null
    private var currentVideoUrl: String? = null
    private var firstTimeVideoLoad = false

    private var isCommentOff = false


    /**
     * Keeps only episodes of pgHolder's program whose stop time is still ahead, then shows the
     * first one in list order; the list is not sorted here, so the order it arrives in decides
     * which episode wins.
     */
    private fun processBindUpcomingEpisodeData(
            epgDataList: List<EpgDataPojo.EpgData>,
            pgHolder: EpisodeHolder) {

        val currentTime = Date()
        val upcomingEpisodes = ArrayList<EpgDataPojo.EpgData>()
        for (i in 0 until epgDataList.size) {
            val epgStopDate = Utils.parseStdDateTime(epgDataList[i].epg_stop)
            val epgIdProgram = epgDataList[i].id_program
            if (epgStopDate.after(currentTime) && pgHolder.idPg == epgIdProgram) {
                upcomingEpisodes.add(epgDataList[i])
            }
        }

        // With no current or upcoming episode there is nothing to show, so this page is replaced
        // by the home screen.
        if (upcomingEpisodes.size == 0 || upcomingEpisodes.firstOrNull() == null) {
            startHomeActivity()
            return
        }
        val epgData = upcomingEpisodes[0]
        // Live flag 1 makes bindData play url_live; the on-demand URL is cleared so no stale value
        // from the earlier item is kept.
        topicItem?.setLive_ep_flag(1)
        topicItem?.setEpg_video_url("")
        topicItem?.setUrl_live(epgData.url_live)
        topicItem?.setId_channel(epgData.id_channel)
        topicItem?.setId_program(epgData.id_program)
        topicItem?.setId_epg(epgData.id_epg)
        topicItem?.setNam_epg_th(epgData.nam_epg_th)
        topicItem?.setDesc_epg_th(epgData.desc_epg_th)
        topicItem?.setChannel_image(epgData.channel_image)
        topicItem?.setEpg_image(epgData.epg_image)
        topicItem?.setCard_type(epgData.card_type)
        topicItem?.setEpg_start(epgData.epg_start)
        topicItem?.setEpg_stop(epgData.epg_stop)
        topicItem?.setViews(epgData.views)
        topicItem?.setLikes(epgData.likes)
        topicItem?.setComments(epgData.comments)
        topicItem?.setFlag_reminder(true)
        topicItem?.setOndemand(epgData.ondemand)
        topicItem?.setTimeshift(epgData.timeshift)
        topicItem?.setComment_off(epgData.comment_off)
        topicItem?.setChannel_pin(epgData.channel_pin)
        // Must be set before bindData so it calls loadVideo exactly once; bindData clears the flag
        // afterwards.
        firstTimeVideoLoad = true
        bindData(topicItem)
    }

    /**
     * Returns dateTo minus dateFrom, so it is negative when dateTo is earlier, and 0 if either
     * date is null. For example, 10:00:00 to 10:01:30 gives 90000.
     */
    internal fun getMilliSeconds(dateFrom: Date?, dateTo: Date?): Long {
        return if (dateFrom != null && dateTo != null) dateTo.time - dateFrom.time else 0
    }

    private fun startHomeActivity() {
        val homeIntent = Intent(this, HomeActivity::class.java)
        finish()
        startActivity(homeIntent)
    }

    private var mCurrentVideoId: Long = 0

    internal fun setCurrentVideoId(id: Long) {
        if (mCurrentVideoId == id) return
        mCurrentVideoId = id;
    }

    /**
     * Skipped entirely when comments are off; users who are not logged in only get the login
     * prompt. Both comment fragments share the same adapter bound to "comment_out/<video id>".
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
        val myRef = MyFirebaseDBUtil.getDatabase()
                .getReference("comment_out/" + getCurrentVideoId())
        mCommentAdapter?.setDatabaseReference(myRef)
        // The count is the adapter's item count at this moment, which is 0 if it is null.
        mTopicViewHolder?.setCommentCount(mCommentAdapter?.getItemCount()?.toLong() ?: 0L)
        mEpisodeCommentFragment?.setupEpisodeCommentAdapter(mCommentAdapter)
        mFullscreenCommentFragment?.setupEpisodeCommentAdapter(mCommentAdapter)
    }

    private fun bindData(item: FeedItem?, autoPlayVideo : Boolean = true) {
        if (!Globals.isActivityValid(this) || item == null) return

        // Records this episode's id_epg before binding so later comment setup follows the shown
        // episode.
        setCurrentVideoId(item.getId_epg())
        // Strip the image-folder prefix that was put in front of an already absolute URL
        item.setEpg_image(item.getEpg_image()?.replace("http://backend.example/backend/upload_img/img_prog/http://", "http://"))
        // Falls back to the community when the category is null or empty.
        if (item.getTopic_category().isNullOrEmpty()){
            item.setTopic_category(item.getCommunity())
        }
        mFeedMultiTypeAdapter?.bindTopicViewHolder(mTopicViewHolder, item)

        // Without autoplay only the header card is bound; video, app bar title, date-image margin
        // and comment-off state keep their previous values.
        if (!autoPlayVideo){
            return
        }

        val queryImageCover: AQuery = aq.id(R.id.image_cover)
        // The episode date image is hidden whenever the cover image is not visible.
        if (queryImageCover.getView().visibility != View.VISIBLE) {
            aq.id(mTopicViewHolder?.episodeDateImageView).gone()
        }

        val isLive = item.getLive_ep_flag() == 1
        val checkTimeshift = isLive && item.getTimeshift() == 1
        val pgDate = Globals.getDateFromString(item.getEpg_start(), Globals.getDateFormat())
        val video_url = if (isLive) item.getUrl_live() else item.getEpg_video_url()
        currentVideoUrl = video_url
        // Only live items with timeshift == 1 and an HLS URL get the marker, e.g. ".../live.m3u8"
        // becomes ".../live.m3u8?timeshift".
        if (checkTimeshift && currentVideoUrl != null && currentVideoUrl!!.endsWith(".m3u8")) {
            currentVideoUrl = "$currentVideoUrl?timeshift"
        }
        if (firstTimeVideoLoad) {
            // A null URL is passed as an empty string; the start date is shown as "dd MMM yyyy".
            loadVideo(item.getId_epg(), if (currentVideoUrl == null) "" else currentVideoUrl!!,
                    true, isLive, Globals.getStringFormatFromDate(pgDate, "dd MMM yyyy"),  item.getNam_epg_th())
            firstTimeVideoLoad = false
            // Selecting the TextViews lets a marquee ellipsize set on them scroll.
            aq.id(mTopicViewHolder?.textEpisodeName).textView.isSelected = true
            aq.id(mTopicViewHolder?.textEpisodeDesc).textView.isSelected = true
        }
        aq.id(R.id.text_app_bar_title).text(item.getNam_epg_th())
        val layoutParams = mTopicViewHolder?.episodeDateImageView?.getLayoutParams() as? ViewGroup.MarginLayoutParams
        // 30dp, converted to pixels for this screen.
        layoutParams?.bottomMargin = AQUtility.dip2pixel(this, 30f)
        mTopicViewHolder?.episodeDateImageView?.setLayoutParams(layoutParams)

        isCommentOff = item.getComment_off() == 1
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

    private fun setEnablePlayerCommentIcon(enabled: Boolean) {
        try {
            if (mPlayerCommonFragment == null) return;
            // The icon appears only when enabled and comments are on; a transparent color is used
            // to hide it.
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

    override fun onTopicLikeClick(view: View, position: Int) {
        val pid = Globals.getFirebaseUID()
        // An empty Firebase UID means not logged in.
        if (pid.length == 0) {
            showConfirmLogin()
            return
        }
        // The tag must hold a FeedItem, or this cast throws.
        val item = view.getTag(R.string.tag_id_feed_topic_item) as FeedItem
        TCSetLike.getInstant().toggleLikeEpisode(item, mTopicViewHolder)
        setResult(2008);
        if (Globals.isActivityValid(this)) {
            val lb = TCAnalytic.getInstant(this)
            val catName = resources.getString(R.string.screen_program)
            var likeFlag = resources.getString(R.string.like_action_add)
            // Maps 0 to 1 (add) and 1 to 0 (remove); position is sent one-based.
            val newLikeFlag = 1 - item.getLike_flag()
            if (newLikeFlag == 0) likeFlag = resources.getString(R.string.like_action_remove)
            lb!!.sendEvents(catName, likeFlag, likeFlag, newLikeFlag.toString() + "",
                    item.getNam_channel_th(), item.getNam_epg_th(), item.getNam_epg_th(),
                    item.getCommunity(), position + 1);
        }
    }

    override fun onTopicShareClick(view: View, position: Int, bm: Bitmap) {
        val pid = Globals.getFirebaseUID()
        if (pid.length == 0) {
            showConfirmLogin()
            return
        }
        // A tag that is not a FeedItem ends the click silently.
        val item = view.getTag(R.string.tag_id_feed_topic_item) as? FeedItem ?: return
        if (Globals.isActivityValid(this)) {
            val lb = TCAnalytic.getInstant(this)
            lb!!.sendEvents(resources.getString(R.string.screen_program),
                    resources.getString(R.string.share_action),
                    resources.getString(R.string.share_action), "",
                    topicItem?.getNam_channel_th(),
                    topicItem?.getNam_epg_th(),
                    topicItem?.getNam_epg_th(),
                    topicItem?.community, position + 1);
        }
        // A null name, description or card type throws here; the error is only logged and nothing
        // is shared.
        try {
            TCShare.instant.shareFeed(this, item.getNam_epg_th()!!,
                    item.getDesc_epg_th()!!, item.getId_epg(),
                    bm, item.card_type!!)
        } catch (e: Exception) {
            Log.e("TopicPageActivity", "shareFeed " + e.message)
        }

    }

    override fun onTopicReminderClick(view: ImageView, position: Int) {
        val firebaseUid = Globals.getFirebaseUID()
        if (TextUtils.isEmpty(firebaseUid)) {
            showConfirmLogin()
            return
        }
        val epgService = EpgService()
        // A set reminder is removed and a missing one is added; topicItem must not be null.
        if (topicItem?.getFlag_reminder() == true)
            epgService.deleteReminder(0, 0, CFSReminderManager.getInstant().feedItemToEpgModel(topicItem!!), this)
        else
            epgService.addReminder(0, 0, CFSReminderManager.getInstant().feedItemToEpgModel(topicItem!!), this, resources.getString(R.string.screen_program))
        updateAlarmImage()
    }

    override fun onEpisodeDescClick(view: View, position: Int) {
        val textEpisodeDesc = view.findViewById<TextView>(R.id.text_episode_desc)
        // Toggles the description between one line and up to 50 lines.
        if (textEpisodeDesc.getMaxLines() == 1) {
            textEpisodeDesc.setMaxLines(50)
        } else {
            textEpisodeDesc.setMaxLines(1)
        }
    }

}
