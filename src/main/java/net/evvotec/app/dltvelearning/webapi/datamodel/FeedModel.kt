/*
 * Holds one feed card as decoded from the web API's JSON by Gson: post identity, a programme-guide
 * entry with its start and stop times kept as raw strings, video and live URLs, numeric feature
 * flags, a preview of the latest comment, channel details, like/comment/view counters and owner
 * details. Each key in `@SerializedName` matches its property name, and every property carries
 * `@Expose`, so all of them are read and written even when Gson only accepts exposed fields.
 */
package net.evvotec.app.dltvelearning.webapi.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin adds a no-argument constructor that Gson can use. Keys
 * missing from the JSON then keep 0, "" or false, while an explicit JSON null still stores null,
 * which is why every type is nullable. Flags such as `ondemand` or `comment_off` are `Int`, so the
 * JSON must send numbers for them; only `flag_reminder` takes true or false. `json_data` is a
 * plain string, so any structure inside it needs a second parse.
 */
data class FeedModel (
        @Expose @SerializedName("id_post") var id_post: Int? = 0,
        @Expose @SerializedName("id_epg") var id_epg: Long? = 0,
        @Expose @SerializedName("card_type") var card_type: String? = "",
        @Expose @SerializedName("json_data") var json_data: String? = "",
        @Expose @SerializedName("epg_image") var epg_image: String? = "",
        @Expose @SerializedName("nam_epg_th") var nam_epg_th: String? = "",
        @Expose @SerializedName("desc_epg_th") var desc_epg_th: String? = "",
        @Expose @SerializedName("epg_start") var epg_start: String? = "",
        @Expose @SerializedName("epg_stop") var epg_stop: String? = "",
        @Expose @SerializedName("epg_video_type") var epg_video_type: String? = "",
        @Expose @SerializedName("epg_video_url") var epg_video_url: String? = "",
        @Expose @SerializedName("url_live") var url_live: String? = "",
        @Expose @SerializedName("live_ep_flag") var live_ep_flag: Int? = 0,
        @Expose @SerializedName("ondemand") var ondemand: Int? = 0,
        @Expose @SerializedName("timeshift") var timeshift: Int? = 0,
        @Expose @SerializedName("comment_off") var comment_off: Int? = 0,
        @Expose @SerializedName("channel_pin") var channel_pin: Int? = 0,
        @Expose @SerializedName("topic_category") var topic_category: String? = "",
        @Expose @SerializedName("onair_desc") var onair_desc: String? = "",
        @Expose @SerializedName("flag_reminder") var flag_reminder: Boolean? = false,
        @Expose @SerializedName("latest_user_img") var latest_user_img: String? = "",
        @Expose @SerializedName("latest_user_name") var latest_user_name: String? = "",
        @Expose @SerializedName("latest_comment") var latest_comment: String? = "",
        @Expose @SerializedName("latest_comment_time") var latest_comment_time: String? = "",
        @Expose @SerializedName("like_flag") var like_flag: Int? = 0,
        @Expose @SerializedName("id_program") var id_program: Long? = 0,
        @Expose @SerializedName("id_channel") var id_channel: Int? = 0,
        @Expose @SerializedName("channel_image") var channel_image: String? = "",
        @Expose @SerializedName("nam_channel_th") var nam_channel_th: String? = "",
        @Expose @SerializedName("likes") var likes: Int? = 0,
        @Expose @SerializedName("comments") var comments: Int? = 0,
        @Expose @SerializedName("views") var views: Int? = 0,
        @Expose @SerializedName("owner_id") var owner_id: Int? = 0,
        @Expose @SerializedName("owner_name") var owner_name: String? = "",
        @Expose @SerializedName("owner_img") var owner_img: String? = "",
        @Expose @SerializedName("message") var message: String? = "",
        @Expose @SerializedName("community") var community: String? = ""
) {
}
