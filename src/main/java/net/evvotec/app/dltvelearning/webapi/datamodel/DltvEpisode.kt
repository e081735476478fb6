/*
 * Holds one episode record parsed by Gson from a JSON web API response, with each property bound
 * to the JSON key named in its @SerializedName annotation and carrying the episode's file and
 * video lists.
 */
package net.evvotec.app.dltvelearning.webapi.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable var, so a key missing from the JSON leaves null behind; order and
 * start-date values are kept as strings, not numbers or dates.
 */
data class DltvEpisode constructor(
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

    @SerializedName("period_id")
    @Expose
    var period_id: String?,

    @SerializedName("files")
    @Expose
    var files: ArrayList<DltvFile>?,

    @SerializedName("videos")
    @Expose
    var videos: ArrayList<DltvVideo>?,


    ) {
}
