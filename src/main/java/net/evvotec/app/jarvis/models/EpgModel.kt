/*
 * Models one program-guide entry whose fields mostly map to JSON keys through Gson annotations,
 * and the class is marked for Parceler. The data property copies these fields into an EpgData on
 * read and back from one on write, so callers can move between the two shapes. programName,
 * flag_recommend and flag_reminder have no JSON keys, and neither direction of data touches them,
 * so assigning data leaves them as they were.
 */
package net.evvotec.app.jarvis.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import net.evvotec.app.jarvis.models.EpgDataPojo.EpgData

import org.parceler.Parcel

@Parcel
class EpgModel {

    @SerializedName("id_epg")
    @Expose
    var id_epg = 0L

    /**
     * Set only by the second constructor; it has no JSON key and is not carried through data.
     */
    var programName: String? = ""

    var flag_recommend: Boolean? = false

    var flag_reminder: Boolean? = false

    @SerializedName("card_type")
    @Expose
    var card_type: String? = ""

    @SerializedName("json_data")
    @Expose
    var json_data: String? = ""

    // Falls back to the channel image when the episode has no usable image
    @Expose
    @SerializedName("epg_image")
    var epg_image: String? = ""
        get() {
            // Treats null, an empty string and the literal text "null" alike: a stored "null" with
            // channel_image "ch.png" reads back as "ch.png". The fallback itself can still be null
            // or empty.
            return if (field.isNullOrEmpty() || field == "null")  {
                channel_image
            } else {
                field
            }
        }

    @SerializedName("nam_epg_th")
    @Expose
    var nam_epg_th: String? = ""

    @SerializedName("desc_epg_th")
    @Expose
    var desc_epg_th: String? = ""

    @SerializedName("epg_start")
    @Expose
    var epg_start: String? = ""

    @SerializedName("epg_stop")
    @Expose
    var epg_stop: String? = ""

    @SerializedName("epg_video_type")
    @Expose
    var epg_video_type: String? = ""

    @SerializedName("epg_video_url")
    @Expose
    var epg_video_url: String? = ""

    @SerializedName("url_live")
    @Expose
    var url_live: String? = ""

    @SerializedName("live_ep_flag")
    @Expose
    var live_ep_flag: Int = 0

    @SerializedName("like_flag")
    @Expose
    var like_flag: Int = 0

    @SerializedName("id_program")
    @Expose
    var id_program: Long = 0

    @SerializedName("id_channel")
    @Expose
    var id_channel: Int = 0

    @SerializedName("channel_image")
    @Expose
    var channel_image: String? = ""

    @SerializedName("nam_channel_th")
    @Expose
    var nam_channel_th: String? = ""

    @SerializedName("likes")
    @Expose
    var likes: Int = 0

    @SerializedName("comments")
    @Expose
    var comments: Int = 0

    @SerializedName("views")
    @Expose
    var views: Int = 0

    @SerializedName("owner_id")
    @Expose
    var owner_id: Int = 0

    @SerializedName("owner_name")
    @Expose
    var owner_name: String? = ""

    @SerializedName("owner_img")
    @Expose
    var owner_img: String? = ""

    @SerializedName("message")
    @Expose
    var message: String? = ""

    @SerializedName("community")
    @Expose
    var community: String? = ""

    @SerializedName("ondemand")
    @Expose
    var ondemand: Int = 0

    @SerializedName("timeshift")
    @Expose
    var timeshift: Int = 0

    @SerializedName("comment_off")
    @Expose
    var comment_off: Int = 0

    @SerializedName("channel_pin")
    @Expose
    var channel_pin: Int = 0

    @SerializedName("onair_desc")
    @Expose
    var onair_desc: String? = ""

    /**
     * Leaves every field at the defaults declared above.
     */
    constructor() {}

    /**
     * Fills only the program id, name, start, stop and the two flags, and every other field keeps
     * its default; programId is widened from Int to Long.
     */
    constructor(programId:Int, programName: String, startDateTime: String, stopDateTime: String, flag_recommend:Boolean?, flag_reminder:Boolean?) {
        this.id_program = programId.toLong()
        this.programName = programName
        this.epg_start = startDateTime
        this.epg_stop = stopDateTime
        this.flag_recommend = flag_recommend
        this.flag_reminder = flag_reminder
    }

    /**
     * Neither accessor keeps a reference. The getter hands out copied values and the setter copies
     * values in, so later edits to either object do not reach the other.
     */
    var data: EpgData
        get() {
            val epgData:EpgData = EpgDataPojo().epgData
            epgData.id_epg = this.id_epg
            epgData.card_type = this.card_type
            epgData.json_data = this.json_data
            // Reads through the custom getter, so the copy gets channel_image whenever the stored
            // image is null, empty or "null".
            epgData.epg_image = this.epg_image
            epgData.nam_epg_th = this.nam_epg_th
            epgData.desc_epg_th = this.desc_epg_th
            epgData.epg_start = this.epg_start
            epgData.epg_stop = this.epg_stop
            epgData.epg_video_type = this.epg_video_type
            epgData.epg_video_url = this.epg_video_url
            epgData.url_live = this.url_live
            epgData.live_ep_flag = this.live_ep_flag
            epgData.ondemand = this.ondemand
            epgData.timeshift = this.timeshift
            epgData.comment_off = this.comment_off
            epgData.channel_pin = this.channel_pin
            epgData.like_flag = this.like_flag
            // EpgData holds the program id as Int, so the Long is narrowed here and widened again
            // in the setter.
            epgData.id_program = this.id_program.toInt()
            epgData.id_channel = this.id_channel
            epgData.channel_image = this.channel_image
            epgData.nam_channel_th = this.nam_channel_th
            epgData.likes = this.likes
            epgData.comments = this.comments
            epgData.views = this.views
            epgData.owner_id = this.owner_id
            epgData.owner_name = this.owner_name
            epgData.owner_img = this.owner_img
            epgData.message = this.message
            epgData.community = this.community
            epgData.onair_desc = this.onair_desc
            return epgData
        }
        set(epgData) {
            this.id_epg = epgData.id_epg
            this.card_type = epgData.card_type
            this.json_data = epgData.json_data
            // Stores the raw value. The channel-image fallback is applied only when epg_image is
            // read, so it uses whatever channel_image holds at that time.
            this.epg_image = epgData.epg_image
            this.nam_epg_th = epgData.nam_epg_th
            this.desc_epg_th = epgData.desc_epg_th
            this.epg_start = epgData.epg_start
            this.epg_stop = epgData.epg_stop
            this.epg_video_type = epgData.epg_video_type
            this.epg_video_url = epgData.epg_video_url
            this.url_live = epgData.url_live
            this.live_ep_flag = epgData.live_ep_flag
            this.like_flag = epgData.like_flag
            this.id_program = epgData.id_program.toLong()
            this.id_channel = epgData.id_channel
            this.channel_image = epgData.channel_image
            this.nam_channel_th = epgData.nam_channel_th
            this.likes = epgData.likes
            this.comments = epgData.comments
            this.views = epgData.views
            this.owner_id = epgData.owner_id
            this.owner_name = epgData.owner_name
            this.owner_img = epgData.owner_img
            this.message = epgData.message
            this.community = epgData.community
            // These four come later here than in the getter; the order has no effect because each
            // assignment is independent of the others.
            this.ondemand = epgData.ondemand
            this.timeshift = epgData.timeshift
            this.comment_off = epgData.comment_off
            this.channel_pin = epgData.channel_pin
            this.onair_desc = epgData.onair_desc
        }
}
