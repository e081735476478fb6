/*
 * Bundles an app name, screen, uuid, tags and position for Gson to write as JSON.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

/**
 * Only tag is non-null, and because it is an Array, the data-class equals compares it by reference
 * rather than by contents.
 */
data class GetAdvertiseRequest(@SerializedName("app_name") var app_name: String?,
                               @SerializedName("app_screen") var app_screen: String?,
                               @SerializedName("uuid") var uuid: String?,
                               @SerializedName("tag") var tag: Array<String>,
                               @SerializedName("position") var position: Int?
)
