/*
 * Maps a JSON reply whose "data" key holds a single InterestModel, next to an integer "code".
 */
package net.evvotec.app.dltvelearning.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MemberInterestResponse(
    @SerializedName("code")
    @Expose
    var code: Int?,

    @SerializedName("data")
    @Expose
    var data: InterestModel?
)
