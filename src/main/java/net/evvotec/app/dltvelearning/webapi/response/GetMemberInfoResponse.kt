/*
 * Wraps a member reply: a numeric "msgCode", a "msgText" string, and a Member object that Gson
 * reads from "msgDesc".
 */
package net.evvotec.app.dltvelearning.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.evvotec.app.dltvelearning.webapi.datamodel.Member

data class GetMemberInfoResponse(
    @SerializedName("msgCode")
    @Expose
    var msgCode: Int?,

    @SerializedName("msgText")
    @Expose
    var msgText: String?,

    @SerializedName("msgDesc")
    @Expose
    var msgDesc: Member?
)
