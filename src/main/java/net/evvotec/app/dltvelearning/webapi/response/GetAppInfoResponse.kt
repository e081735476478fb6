/*
 * Carries the app version strings the server reports, one for Android and one for iOS, read from
 * their snake_case keys.
 */
package net.evvotec.app.dltvelearning.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GetAppInfoResponse (

        @Expose
        @SerializedName("android_version")
        var android_version: String?,

        @Expose
        @SerializedName("ios_version")
        var ios_version: String?

)
