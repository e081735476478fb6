/*
 * Describes one TV program record as Gson reads it. Each property is bound to the JSON key named
 * in its @SerializedName and marked @Expose, so a Gson configured to require that annotation still
 * fills it.
 */
package net.evvotec.app.dltvelearning.webapi.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Every value is a nullable String, including view count, order and the active and recommend
 * flags. A missing key leaves null, so callers must null-check and parse before comparing
 * numerically. No parameter has a default, so Kotlin code passes all thirteen.
 */
data class DltvProgram(
    @SerializedName("tv_id")
    @Expose
    var tv_id: String?,
    @SerializedName("tv_name")
    @Expose
    var tv_name: String?,
    @SerializedName("tv_detail")
    @Expose
    var tv_detail: String?,
    @SerializedName("tv_logo_image_path")
    @Expose
    var tv_logo_image_path: String?,
    @SerializedName("tv_cover_image_path")
    @Expose
    var tv_cover_image_path: String?,
    @SerializedName("tv_facebook_id")
    @Expose
    var tv_facebook_id: String?,
    @SerializedName("tv_facebook_groupid")
    @Expose
    var tv_facebook_groupid: String?,
    @SerializedName("tv_line_image_path")
    @Expose
    var tv_line_image_path: String?,
    @SerializedName("tv_active")
    @Expose
    var tv_active: String?,
    @SerializedName("tv_viewcount")
    @Expose
    var tv_viewcount: String?,
    @SerializedName("tv_order")
    @Expose
    var tv_order: String?,
    @SerializedName("tv_recommend")
    @Expose
    var tv_recommend: String?,
    @SerializedName("tv_channel_id")
    @Expose
    var tv_channel_id: String?
)
