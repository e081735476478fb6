/*
 * Holds one file record that Gson parses from the web API's JSON, with every field a nullable
 * String so that keys missing from the JSON stay null. Each @SerializedName gives the JSON key, so
 * renaming a Kotlin property leaves the wire format unchanged; @Expose only matters if the Gson
 * instance excludes unannotated fields.
 */
package net.evvotec.app.dltvelearning.webapi.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Number-like values such as file_size, file_downloadcount and file_order stay strings, so sorting
 * on them compares text unless they are converted first; for example "10" sorts before "9". Gson
 * accepts a JSON number for these fields as a string but fails on a nested object.
 */
data class DltvFile(
    @Expose
    @SerializedName("file_id")
    var file_id: String?,
    @Expose
    @SerializedName("file_modules")
    var file_modules: String?,
    @Expose
    @SerializedName("file_modules_id")
    var file_modules_id: String?,
    @Expose
    @SerializedName("file_name")
    var file_name: String?,
    @Expose
    @SerializedName("file_path")
    var file_path: String?,
    @Expose
    @SerializedName("file_type")
    var file_type: String?,
    @Expose
    @SerializedName("file_icon")
    var file_icon: String?,
    @Expose
    @SerializedName("file_ext")
    var file_ext: String?,
    @Expose
    @SerializedName("file_size")
    var file_size: String?,
    @Expose
    @SerializedName("file_downloadcount")
    var file_downloadcount: String?,
    @Expose
    @SerializedName("file_order")
    var file_order: String?,
    @Expose
    @SerializedName("file_info_json")
    var file_info_json: String?,
    @Expose
    @SerializedName("createdate")
    var createdate: String?,
    @Expose
    @SerializedName("channel_id")
    var channel_id: String?,
    @Expose
    @SerializedName("subject_id")
    var subject_id: String?,
    @Expose
    @SerializedName("code_id")
    var code_id: String?,
    @Expose
    @SerializedName("code_key")
    var code_key: String?,
    @Expose
    @SerializedName("code_value")
    var code_value: String?,
    @Expose
    @SerializedName("code_detail")
    var code_detail: String?,
    @Expose
    @SerializedName("code_description_json")
    var code_description_json: String?
)
