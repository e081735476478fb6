/*
 * Carries the Android and iOS version strings from the "android_version" and "ios_version" JSON
 * keys, kept as text rather than numbers.
 */
package net.evvotec.app.dltvelearning.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GetAppInfoResponse(
    @SerializedName("android_version")
    @Expose
    var android_version: String?,

    @SerializedName("ios_version")
    @Expose
    var ios_version: String?
)
