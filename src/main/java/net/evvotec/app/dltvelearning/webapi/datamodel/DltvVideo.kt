/*
 * Describes one video item decoded by Gson from the web API, with its name, type, URL, paths,
 * ordering, size, view count, creation value and the channel and subject ids it belongs to.
 */
package net.evvotec.app.dltvelearning.webapi.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Numeric-looking fields stay nullable Strings, so sorting by video_order as text puts "10" before
 * "2"; parse to a number first and decide where nulls go.
 */
data class DltvVideo(
    @field:Expose
    @field:SerializedName("video_id")
    var video_id : String?,

    @field:Expose
    @field:SerializedName("video_name")
    var video_name: String?,

    @field:Expose
    @field:SerializedName("video_type")
    var video_type: String?,

    @field:Expose
    @field:SerializedName("video_url")
    var video_url: String?,

    @field:Expose
    @field:SerializedName("video_thumb_path")
    var video_thumb_path: String?,

    @field:Expose
    @field:SerializedName("video_path")
    var video_path: String?,

    @field:Expose
    @field:SerializedName("video_size")
    var video_size: String?,

    @field:Expose
    @field:SerializedName("video_order")
    var video_order: String?,

    @field:Expose
    @field:SerializedName("video_viewcount")
    var video_viewcount: String?,

    @field:Expose
    @field:SerializedName("createdate")
    var createdate: String?,

    @field:Expose
    @field:SerializedName("channel_id")
    var channel_id: String?,

    @field:Expose
    @field:SerializedName("subject_id")
    var subject_id: String?
)
