/*
 * Carries one flattened record in which channel, lesson, period and episode fields sit side by
 * side in a single JSON object, which Gson maps key by key onto the properties through
 * @SerializedName. The episode part repeats the fields of DltvEpisode, including its files and
 * videos lists, without nesting them under a separate object.
 */
package net.evvotec.app.dltvelearning.webapi.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DltvEpisodeDetail constructor(
    @SerializedName("channel_id")
    @Expose
    var channel_id: String?,

    @SerializedName("channel_name")
    @Expose
    var channel_name: String?,

    @SerializedName("channel_name_for")
    @Expose
    var channel_name_for: String?,

    @SerializedName("channel_logo_path")
    @Expose
    var channel_logo_path: String?,

    @SerializedName("channel_url")
    @Expose
    var channel_url: String?,

    @SerializedName("channel_stream_url")
    @Expose
    var channel_stream_url: String?,

    @SerializedName("channel_active")
    @Expose
    var channel_active: String?,

    //lesson
    @SerializedName("lesson_id")
    @Expose
    var lesson_id: String?,

    @SerializedName("lesson_name")
    @Expose
    var lesson_name: String?,

    @SerializedName("lesson_order")
    @Expose
    var lesson_order: String?,

    @SerializedName("lesson_status")
    @Expose
    var lesson_status: String?,

    //period
    @SerializedName("period_id")
    @Expose
    var period_id: String?,

    @SerializedName("period_name")
    @Expose
    var period_name: String?,

    @SerializedName("period_order")
    @Expose
    var period_order: String?,

    @SerializedName("period_status")
    @Expose
    var period_status: String?,

    //episode
    @SerializedName("episode_id")
    @Expose
    var episode_id: String?,

    @SerializedName("episode_name")
    @Expose
    var episode_name: String?,

    @SerializedName("episode_media")
    @Expose
    var episode_media: String?,

    @SerializedName("episode_order")
    @Expose
    var episode_order: String?,

    @SerializedName("episode_datestart")
    @Expose
    var episode_datestart: String?,

    @SerializedName("episode_status")
    @Expose
    var episode_status: String?,

    @SerializedName("files")
    @Expose
    var files: ArrayList<DltvFile>?,

    @SerializedName("videos")
    @Expose
    var videos: ArrayList<DltvVideo>?,



    ) {
}
