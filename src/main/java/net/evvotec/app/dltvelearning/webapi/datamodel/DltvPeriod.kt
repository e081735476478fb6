/*
 * Holds one period of a lesson as Gson reads it from JSON, with its episodes keyed by string, plus
 * lesson name, order and status kept next to the JSON-mapped fields.
 */
package net.evvotec.app.dltvelearning.webapi.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DltvPeriod(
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
    @SerializedName("lesson_id")
    @Expose
    var lesson_id: String?,
    @SerializedName("episodes")
    @Expose
    var episodes: Map<String, DltvEpisode>?,

    /** augmented data  */
    var lesson_name: String?,

    var lesson_order: String?,
    var lesson_status: String?
)
