/*
 * Holds one advertisement card that Gson reads from JSON, with each annotated property mapped to a
 * snake_case key such as card_type, video_url or skip_time. Every mapped property is nullable, so
 * callers must handle missing values.
 */
package net.evvotec.app.dltvelearning.webapi.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Advertise(
        @Expose
        @SerializedName("id_advertise")
        var advertiseId: Int?,
        @Expose
        @SerializedName("card_type")
        var cardType: String?,
        @Expose
        @SerializedName("title")
        var name: String?,
        @Expose
        @SerializedName("target_url")
        var targetUrl: String?,
        @Expose
        @SerializedName("image_url")
        var imageUrl: String?,
        @Expose
        @SerializedName("web_url")
        var webUrl: String?,
        @Expose
        @SerializedName("video_type")
        var videoType: String?,
        @Expose
        @SerializedName("video_url")
        var videoUrl: String?,
        @Expose
        @SerializedName("auto_play")
        var autoPlay: Int?,
        @Expose
        @SerializedName("skip_time")
        var skipTime: Int?,
        @Expose
        @SerializedName("hide_time")
        var hideTime: Int?,

        var adapterPosition: Int = 0
)
