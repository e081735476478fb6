/*
 * Holds one feed card as a flat, data-bound record and fills it from one of several sources: a web
 * API FeedModel, an EpgModel, a DLTV channel plus period, or a DLTV episode detail, while the
 * no-arg constructor gives an empty card with guest comment defaults. Both DLTV constructors build
 * a VOD card: they derive ids, clean the Thai lesson titles, build image and HLS stream URLs from
 * system properties, and store the period as JSON in json_data. Card type strings map to numeric
 * ids through getCardTypeId, and toggleLike and the text getters only touch the instance's own
 * fields.
 */
package net.evvotec.app.dltvelearning.model

import androidx.databinding.Bindable
import com.google.gson.GsonBuilder
import net.evvotec.app.dltvelearning.webapi.datamodel.DltvChannel
import net.evvotec.app.dltvelearning.webapi.datamodel.DltvEpisode
import net.evvotec.app.dltvelearning.webapi.datamodel.DltvEpisodeDetail
import net.evvotec.app.dltvelearning.webapi.datamodel.DltvPeriod
import net.evvotec.app.dltvelearning.webapi.datamodel.FeedModel
import net.evvotec.app.jarvis.models.EpgModel
import net.evvotec.util.BaseModel
import net.evvotec.util.Utils
import kotlin.text.Regex

class FeedItem : BaseModel {
    companion object {
        const val TAG = "FeedItem"
        const val CARD_TYPE_TOPIC = "topic"
        const val CARD_TYPE_STORY = "story"
        const val CARD_TYPE_COMMUNITY = "community"
        const val CARD_TYPE_FRIEND = "friend"
        const val CARD_TYPE_ADS = "advertise"
        const val CARD_TYPE_ADS_LIST = "advertise_list"

        const val CARD_TYPE_VOD = "vod"

        /**
         * The numeric ids are not in declaration order: friend is 7 and vod is 8, and no constant
         * here uses 6.
         */
        const val CARD_TYPE_ID_TOPIC = 1
        const val CARD_TYPE_ID_STORY = 2
        const val CARD_TYPE_ID_COMMUNITY = 3
        const val CARD_TYPE_ID_FRIEND = 7
        const val CARD_TYPE_ID_ADS = 4
        const val CARD_TYPE_ID_ADS_LIST = 5

        const val CARD_TYPE_ID_VOD = 8

        const val VIDEO_TYPE_YTUBE = "YTUBE"

        /**
         * Maps a card type string to its numeric id by exact, case-sensitive match. Any unknown
         * string falls back to the topic id, so "Story" or "" both give 1.
         */
        fun getCardTypeId(cardType: String): Int {
            return when (cardType) {
                CARD_TYPE_TOPIC -> CARD_TYPE_ID_TOPIC
                CARD_TYPE_COMMUNITY -> CARD_TYPE_ID_COMMUNITY
                CARD_TYPE_ADS -> CARD_TYPE_ID_ADS
                CARD_TYPE_FRIEND -> CARD_TYPE_ID_FRIEND
                CARD_TYPE_VOD -> CARD_TYPE_ID_VOD
                CARD_TYPE_STORY -> CARD_TYPE_ID_STORY
                CARD_TYPE_ADS_LIST -> CARD_TYPE_ID_ADS_LIST
                else -> CARD_TYPE_ID_TOPIC
            }
        }
    }

    /**
     * Starts as the topic type, but every non-default constructor overwrites it, and the FeedModel
     * and EpgModel copies may set it to null.
     */
    var card_type: String? = CARD_TYPE_TOPIC

    /**
     * ID of the post.
     */
    var id_post: Int = 0

    var id_channel:Int = 0

    /**
     * ID of the program.
     */
    var id_program: Long = 0

    /**
     * ID of the EPG data
     */
    var id_epg: Long = 0

    var like_flag: Int = 0
    var live_ep_flag: Int = 0

    var comments = 0

    var likes = 0
        @Bindable get

    var views = 0
        @Bindable get

    var topic_category: String? = null
    var community: String? = ""


    var message: String? = ""

    var nam_epg_th: String? = ""
        @Bindable get

    var desc_epg_th: String? = ""

    var onair_desc: String? = ""
        @Bindable get

    var epg_start: String? = ""
    var epg_stop: String? = ""

    var owner_id: Int = 0

    var owner_name: String? = ""
    var owner_img: String? = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/images%2Fno_images.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN"

    /**
     * The getter falls back to channel_image when the stored value is null or empty, so a card
     * without its own picture shows the channel image.
     */
    var epg_image: String? = ""
        @Bindable get() {
            if (field.isNullOrEmpty()) return channel_image
            return field
        }

    var channel_image: String? = ""
        @Bindable get

    var nam_channel_th: String? = null
    var channel_order: Int = 0

    var latest_user_img: String? = null
    var latest_user_name: String? = null
    var latest_comment: String? = null
    var latest_comment_time: String? = null

    /*
    Epg Video url
     */
    var url_live: String? = ""
    var epg_video_type: String? = ""
    var epg_video_url: String? = ""

    var flag_reminder: Boolean = false
        @Bindable get

    var ondemand: Int = 0
    var timeshift: Int = 0
    var channel_pin: Int = 0

    var comment_off: Int = 0


    var json_data: String? = ""

    /**
     * Wraps the decimal-formatted view count between a fixed Thai prefix and suffix.
     */
    @get:Bindable
    val viewsText: String get() {
        return "ดู " + Utils.formatDecimal(views) + " ครั้ง"
    }

    /**
     * Abbreviates the like count through Utils.formatCount.
     */
    @get:Bindable
    val likesText: String get() {
        return Utils.formatCount(likes.toLong())
    }

    /**
     * Flips the like state and moves likes by one in step: flag 0 with 5 likes becomes flag 1 with
     * 6. Any nonzero flag counts as liked, so flag 2 with 5 likes becomes flag 0 with 4.
     */
    fun toggleLike() {
        if (like_flag == 0) {
            like_flag = 1
            likes++
        } else {
            like_flag = 0
            likes--
        }
    }

    fun isVideoTypeYoutube(): Boolean {
        // Exact, case-sensitive compare against VIDEO_TYPE_YTUBE; a null type gives false, and the
        // DLTV constructors set "HLS", so their cards always give false.
        return epg_video_type?.equals(VIDEO_TYPE_YTUBE) ?: false
    }

    /**
     * Nullable numeric fields in the model overwrite only when present, so a missing value keeps
     * the default 0 or false. String fields are copied as they are, so a null in the model
     * replaces defaults such as owner_img.
     */
    constructor(model: FeedModel) : super() {
        model.id_post?.let { this.id_post = it }
        model.id_channel?.let { id_channel = it }
        model.id_program?.let { this.id_program = it }
        model.id_epg?.let {this.id_epg = it }

        this.topic_category = model.topic_category
        this.community = model.community
        this.card_type = model.card_type
        this.json_data = model.json_data

        this.channel_image = model.channel_image
        this.nam_channel_th = model.nam_channel_th

        this.epg_image = model.epg_image
        this.nam_epg_th = model.nam_epg_th
        this.desc_epg_th = model.desc_epg_th
        this.onair_desc = model.onair_desc
        this.epg_start = model.epg_start
        this.epg_stop = model.epg_stop

        this.epg_video_type = model.epg_video_type
        this.epg_video_url = model.epg_video_url
        this.url_live = model.url_live

        model.ondemand?.let { this.ondemand = it }
        model.timeshift?.let { this.timeshift = it }
        model.comment_off?.let { this.comment_off = it }
        model.channel_pin?.let { this.channel_pin = it }

        model.live_ep_flag?.let { this.live_ep_flag = it }

        model.flag_reminder?.let { this.flag_reminder = it }

        model.like_flag?.let { this.like_flag = it }
        model.likes?.let { this.likes = it }
        model.comments?.let { this.comments = it }
        model.views?.let { this.views = it }

        model.owner_id?.let { this.owner_id = it }
        this.owner_name = model.owner_name
        this.owner_img = model.owner_img
        this.message = model.message

        this.latest_user_img = model.latest_user_img
        this.latest_user_name = model.latest_user_name
        this.latest_comment = model.latest_comment
        this.latest_comment_time = model.latest_comment_time
    }

    /**
     * Copies the EPG fields straight across. topic_category and the latest_* comment fields are
     * not set here, so they stay null.
     */
    constructor(model: EpgModel) : super() {
        this.id_channel = model.id_channel
        this.id_program = model.id_program
        this.id_epg = model.id_epg

        this.community = model.community
        this.card_type = model.card_type
        this.json_data = model.json_data

        this.channel_image = model.channel_image
        this.nam_channel_th = model.nam_channel_th

        this.epg_image = model.epg_image
        this.nam_epg_th = model.nam_epg_th
        this.desc_epg_th = model.desc_epg_th
        this.onair_desc = model.onair_desc
        this.epg_start = model.epg_start
        this.epg_stop = model.epg_stop

        this.epg_video_type = model.epg_video_type
        this.epg_video_url = model.epg_video_url
        this.url_live = model.url_live

        live_ep_flag = model.live_ep_flag

        model.flag_reminder?.let { this.flag_reminder = it }

        this.like_flag = model.like_flag

        this.ondemand = model.ondemand
        this.timeshift = model.timeshift
        this.channel_pin = model.channel_pin

        this.likes = model.likes
        this.comments = model.comments
        this.views = model.views

        this.owner_id = model.owner_id
        this.owner_name = model.owner_name
        this.owner_img = model.owner_img
        this.message = model.message
    }

    /*
    * DLTV  Card type
    * */

     constructor() : super() {
        this.topic_category = ""
        this.latest_user_img = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/images%2Fno_images.jpg?alt=media&token=YOUR_DOWNLOAD_TOKEN"
        this.latest_user_name = "Guest"
        this.latest_comment = ""
        this.latest_comment_time = ""
    }

    /**
     * Picks the episode at episodeIndex from the period's episode map in that map's iteration
     * order. An index out of range, or a missing map, gives a null episode, and every
     * video-derived field below then falls back to its default.
     */
    constructor(channel: DltvChannel, period: DltvPeriod, episodeIndex: Int = 0) : super() {
        val episode = period.episodes?.entries?.elementAtOrNull(episodeIndex)?.value
        val video =  episode?.videos?.firstOrNull()

        // These parses share one try block, so a failure stops the rest. If channel_id cannot be
        // parsed, id_program and id_epg also stay 0.
        try {
            this.id_post = 0

            this.id_channel = channel.channel_id?.toInt() ?: 0
            this.id_program = period.lesson_id?.toLong() ?: 0
            // The episode id is appended to a fixed "9999" prefix: episode id "123" gives 9999123,
            // a null id gives 9999, and a non-numeric id throws and leaves id_epg at 0.
            this.id_epg = "9999${episode?.episode_id ?: ""}".toLong()
        } catch (e: Exception) {
        }

        this.community = channel.channel_name_for
        this.card_type = FeedItem.CARD_TYPE_VOD
        this.json_data = null

        // Serializes the whole period, with all its episodes, into json_data. If serialization
        // throws, json_data stays null as set just above.
        try {
            this.json_data = GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create()
                .toJson(period, DltvPeriod::class.java)
        } catch (e: Exception) {

        }

        // Cleans the episode title. It strips one parenthesised worksheet note by regex and
        // several other fixed parenthesised notes, trims trailing wording inside brackets, and
        // rewrites several spelling variants of one word to a single form. The rewrites run in
        // order, so variants are unified before the longer phrases that contain that form are
        // replaced.
        val episodeName = episode?.episode_name?.let {
            val regex = Regex("\\((มีใบงาน[^)]*)\\)")
            var text = it
            text = text.replace(regex,"")
            text = text.replace(" )",")")
            text = text.replace("ประกอบการสอน)",")")
            text = text.replace("ประกอบสื่อการสอน)",")")
            text = text.replace("วีดิโอ","วิดีโอ")
            text = text.replace("วีดีโอ","วิดีโอ")
            text = text.replace("วิดอโอ","วิดีโอ")
            text = text.replace("วีดอโอ","วิดีโอ")
            text = text.replace("สื่อวิดีโอ","วิดีโอ")
            text = text.replace("(มีวิดีโอ)","")
            text = text.replace("(มีใบความรู้)","")
            text = text.replace("(มีแบบฝึกหัด)","")
            text
        }

        // Builds the card title from the period. If the name lacks the unit marker, a full prefix
        // is added, so lesson_order 3 and period_order 2 give "marker 3.2 name". If the marker is
        // present, only the marker followed by the Thai numeral one is renumbered to 3.2.
        val episode_name = period.period_name?.let {
            when (it.contains("หน่วยย่อยที่")) {
                false -> "หน่วยย่อยที่ ${period.lesson_order}.${period.period_order} ${period.period_name}"
                true -> it.replace("หน่วยย่อยที่ ๑","หน่วยย่อยที่ ${period.lesson_order}.${period.period_order}")
            }
        }

        // The base URL comes from the system property or the built-in default and is joined with
        // the relative path. A missing path yields the bare base URL, which is not empty, so the
        // epg_image getter's fallback does not apply.
        this.channel_image = "${System.getProperty("dltv.site.url", "https://dltv.ac.th")}${channel.channel_logo_path ?: ""}"
        this.epg_image = "${System.getProperty("dltv.site.url", "https://dltv.ac.th")}${video?.video_thumb_path ?: ""}"

        this.nam_channel_th = "${channel.channel_name} ${channel.channel_name_for}"
        // The period-derived title becomes the card title, while the cleaned episode title goes
        // into the description.
        this.nam_epg_th = episode_name
        this.desc_epg_th = episodeName // desc
        // Keeps the text before the first space of createdate, so "d t" gives "d". A missing video
        // or date gives "-".
        this.onair_desc = video?.createdate?.split(" ")?.firstOrNull() ?: "-"
        this.epg_start = video?.createdate
        this.epg_stop = null

        this.epg_video_type = "HLS"
        // Builds the HLS master playlist URL: a video path "/a/b" gives base +
        // "/vod/a/b/master.m3u8". With no video path the URL stays null.
        this.epg_video_url = video?.video_path?.let { "${System.getProperty("dltv.vod.url", "https://dltv-edge.catcdn.cloud")}/vod${it}/master.m3u8" }
        this.url_live = ""
        this.live_ep_flag = 0

        this.ondemand = 0
        this.timeshift = 0
        this.channel_pin = 0

        this.flag_reminder = false

        // Social
        this.like_flag = 0
        this.likes = 0
        this.comments = 0
        // The view count comes from the first video; with no video it is 0.
        this.views = video?.video_viewcount?.toInt() ?: 0

        this.owner_id = 0
        this.owner_name = ""
        this.owner_img = ""
        this.message = ""

    }

    /**
     * Does the same work as the channel/period constructor but reads everything from one episode
     * detail, which already carries its channel and lesson fields.
     */
    constructor(episode: DltvEpisodeDetail) : super() {
        val video =  episode?.videos?.firstOrNull()

        // These parses share one try block as well, so if channel_id cannot be parsed, lesson_id
        // and episode_id are skipped and stay 0.
        try {
            this.id_post = 0

            this.id_channel = episode.channel_id?.toInt() ?: 0
            this.id_program = episode.lesson_id?.toLong() ?: 0
            this.id_epg = "9999${episode.episode_id ?: ""}".toLong()
        } catch (e: Exception) {
        }

        this.community = episode.channel_name_for
        this.card_type = FeedItem.CARD_TYPE_VOD
        this.json_data = null

        try {

            // Wraps the single episode into a period whose episode map has one entry, keyed by the
            // episode id or "" when it is null. json_data then has the same shape as the one the
            // channel/period constructor produces.
            val period_item = DltvPeriod(
                episode.period_id,
                episode.period_name,
                episode.period_order,
                episode.period_status,
                episode.lesson_id,
                mapOf(Pair(
                    episode.episode_id?: "",
                    DltvEpisode(
                        episode.episode_id,
                        episode.episode_name,
                        episode.episode_media,
                        episode.episode_order,
                        episode.episode_datestart,
                        episode.episode_status,
                        episode.period_id,
                        episode.files,
                        episode.videos
                    )
                )),
                episode.lesson_name,
                episode.lesson_order,
                episode.lesson_status
            )

            this.json_data = GsonBuilder()
                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                .create()
                .toJson(period_item, DltvPeriod::class.java)

        } catch (e: Exception) {

        }

        // This title cleanup uses a shorter list of fixed replacements than the channel/period
        // constructor and no regex, so the same source title may come out differently on the two
        // paths.
        val episodeName = episode?.episode_name?.let {
            it.replace("ประกอบการสอน)",")")
                .replace("และสื่อวิดีโอ)",")")
                .replace("(มีสื่อวิดีโอ)","")
                .replace("(มีสื่อวิดีโอ)","")
                .replace("(มีใบงาน)","")
                .replace("(มีแบบฝึกหัด)","")
        }

        // Uses the same numbering rule as the channel/period constructor, with lesson_order and
        // period_order read from the episode detail.
        val episode_name = episode.period_name?.let {
            when (it.contains("หน่วยย่อยที่")) {
                false -> "หน่วยย่อยที่ ${episode.lesson_order}.${episode.period_order} ${episode.period_name}"
                true -> it.replace("หน่วยย่อยที่ ๑","หน่วยย่อยที่ ${episode.lesson_order}.${episode.period_order}")
            }
        }

        this.channel_image = "${System.getProperty("dltv.site.url", "https://dltv.ac.th")}${episode.channel_logo_path ?: ""}"
        this.epg_image = "${System.getProperty("dltv.site.url", "https://dltv.ac.th")}${video?.video_thumb_path ?: ""}"

        this.nam_channel_th = "${episode.channel_name} ${episode.channel_name_for}"
        this.nam_epg_th = episode_name
        this.desc_epg_th = episodeName // desc

        this.onair_desc = video?.createdate?.split(" ")?.firstOrNull() ?: "-"
        this.epg_start = video?.createdate
        this.epg_stop = null

        this.epg_video_type = "HLS"
        // Uses the same URL rule as above; a null video path leaves the stream URL null.
        this.epg_video_url = video?.video_path?.let { "${System.getProperty("dltv.vod.url", "https://dltv-edge.catcdn.cloud")}/vod${it}/master.m3u8" }
        this.url_live = ""
        this.live_ep_flag = 0

        this.ondemand = 0
        this.timeshift = 0
        this.channel_pin = 0

        this.flag_reminder = false

        // Social
        this.like_flag = 0
        this.likes = 0
        this.comments = 0
        this.views = video?.video_viewcount?.toInt() ?: 0

        this.owner_id = 0
        this.owner_name = ""
        this.owner_img = ""
        this.message = ""

    }



}
