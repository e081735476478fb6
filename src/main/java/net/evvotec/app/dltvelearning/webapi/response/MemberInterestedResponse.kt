/*
 * Reads the JSON keys "code" and "data" into properties named msgCode and msgDesc, so callers use
 * those names.
 */
package net.evvotec.app.dltvelearning.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MemberInterestedResponse(
    @SerializedName("code")
    @Expose
    var msgCode: Int?,

    @SerializedName("data")
    @Expose
    var msgDesc: String?
)
