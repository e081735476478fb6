/*
 * Holds one reminder record as Gson reads it from JSON. Each constructor property is bound by
 * @SerializedName to the JSON key of the same name, and @Expose keeps it included when Gson is
 * built to serialize or deserialize only exposed fields. Every property is a nullable var, so any
 * key missing from the payload simply leaves that property null.
 */
package net.evvotec.app.jarvis.reminder

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Gson can fill this class even though it has no no-argument constructor. Flag-like and count
 * fields are plain Ints. epg_start, epg_stop and json_data stay Strings, so Gson accepts only JSON
 * strings for them and does no date or nested parsing. Being a data class, equality and copy cover
 * every property.
 */
data class ReminderItem(
    @SerializedName("id_reminder") @Expose var id_reminder: Int?,
    @SerializedName("url_image_program") @Expose var url_image_program: String?,
    @SerializedName("nam_program_th") @Expose var nam_program_th: String?,
    @SerializedName("desc_program_th") @Expose var desc_program_th: String?,
    @SerializedName("onair_desc") @Expose var onair_desc: String?,
    @SerializedName("url_image_channel") @Expose var url_image_channel: String?,
    @SerializedName("id_epg") @Expose var id_epg: Long?,
    @SerializedName("card_type") @Expose var card_type: String?,
    @SerializedName("json_data") @Expose var json_data: String?,
    @SerializedName("epg_image") @Expose var epg_image: String?,
    @SerializedName("nam_epg_th") @Expose var nam_epg_th: String?,
    @SerializedName("desc_epg_th") @Expose var desc_epg_th: String?,
    @SerializedName("epg_start") @Expose var epg_start: String?,
    @SerializedName("epg_stop") @Expose var epg_stop: String?,
    @SerializedName("epg_video_type") @Expose var epg_video_type: String?,
    @SerializedName("epg_video_url") @Expose var epg_video_url: String?,
    @SerializedName("url_live") @Expose var url_live: String?,
    @SerializedName("live_ep_flag") @Expose var live_ep_flag: Int?,
    @SerializedName("like_flag") @Expose var like_flag: Int?,
    @SerializedName("id_program") @Expose var id_program: Int?,
    @SerializedName("id_channel") @Expose var id_channel: Int?,
    @SerializedName("channel_image") @Expose var channel_image: String?,
    @SerializedName("nam_channel_th") @Expose var nam_channel_th: String?,
    @SerializedName("likes") @Expose var likes: Int?,
    @SerializedName("comments") @Expose var comments: Int?,
    @SerializedName("views") @Expose var views: Int?,
    @SerializedName("owner_id") @Expose var owner_id: Int?,
    @SerializedName("owner_name") @Expose var owner_name: String?,
    @SerializedName("owner_img") @Expose var owner_img: String?,
    @SerializedName("message") @Expose var message: String?,
    @SerializedName("community") @Expose var community: String?,
    @SerializedName("ondemand") @Expose var ondemand: Int?,
    @SerializedName("timeshift") @Expose var timeshift: Int?,
    @SerializedName("comment_off") @Expose var comment_off: Int?,
    @SerializedName("channel_pin") @Expose var channel_pin: Int?
)
