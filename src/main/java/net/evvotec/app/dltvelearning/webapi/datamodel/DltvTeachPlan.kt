/*
 * Holds one teaching plan as Gson decodes it from a web API response, together with the channel,
 * subject and grade details sent in the same JSON object and a map of its lessons keyed by string.
 * Gson fills every field by reflection through the field-targeted annotations, so there is no call
 * order to keep.
 */
package net.evvotec.app.dltvelearning.webapi.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Any key missing from the JSON leaves its property null, since every property is nullable; values
 * such as teachplan_year or teachplan_total_hour stay Strings, so callers must null-check and
 * parse them before doing arithmetic. Because the properties are var and data-class equals and
 * hashCode cover all of them, changing one while the instance sits in a HashSet or HashMap key
 * makes it unfindable there.
 */
data class DltvTeachPlan(

    @field:Expose
    @field:SerializedName("teachplan_id")
    var teachplan_id : String?,

    @field:Expose
    @field:SerializedName("teachplan_name")
    var teachplan_name: String?,

    @field:Expose
    @field:SerializedName("teachplan_year")
    var teachplan_year: String?,

    @field:Expose
    @field:SerializedName("teachplan_grade")
    var teachplan_grade: String?,

    @field:Expose
    @field:SerializedName("teachplan_subject")
    var teachplan_subject: String?,

    @field:Expose
    @field:SerializedName("teachplan_channel_id")
    var teachplan_channel_id: String?,

    @field:Expose
    @field:SerializedName("teachplan_total_hour")
    var teachplan_total_hour: String?,

    @field:Expose
    @field:SerializedName("teachplan_status")
    var teachplan_status: String?,

    @field:Expose
    @field:SerializedName("channel_id")
    var channel_id: String?,

    @field:Expose
    @field:SerializedName("channel_name")
    var channel_name: String?,

    @field:Expose
    @field:SerializedName("channel_name_for")
    var channel_name_for: String?,

    @field:Expose
    @field:SerializedName("channel_logo_path")
    var channel_logo_path: String?,

    @field:Expose
    @field:SerializedName("channel_url")
    var channel_url: String?,

    @field:Expose
    @field:SerializedName("channel_active")
    var channel_active: String?,

    @field:Expose
    @field:SerializedName("channel_stream_url")
    var channel_stream_url: String?,

    @field:Expose
    @field:SerializedName("subject_name")
    var subject_name: String?,

    @field:Expose
    @field:SerializedName("grade_name")
    var grade_name: String?,

    @field:Expose
    @field:SerializedName("lessons")
    var lessons: Map<String, DltvLesson>?
)
