/*
 * Holds one lesson record that Gson parses from the web API, with its periods nested as a map of
 * DltvPeriod entries.
 */
package net.evvotec.app.dltvelearning.webapi.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * lesson_order is text, so ordering lessons by it needs conversion, and periods uses each key of
 * the JSON object as a map key.
 */
data class DltvLesson(
    @Expose
    @SerializedName("lesson_id")
    var lesson_id: String?,
    @Expose
    @SerializedName("lesson_name")
    var lesson_name: String?,
    @Expose
    @SerializedName("lesson_order")
    var lesson_order: String?,
    @Expose
    @SerializedName("lesson_status")
    var lesson_status: String?,
    @Expose
    @SerializedName("teachplan_id")
    var teachplan_id: String?,

    @Expose
    @SerializedName("periods")
    var periods: MutableMap<String?, DltvPeriod?>?
)
