/*
 * Maps a JSON reply with an integer "msgCode", a "msgText" string, and a "msgDesc" object that is
 * parsed as a Member. All three are nullable.
 */
package net.evvotec.app.dltvelearning.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.evvotec.app.dltvelearning.webapi.datamodel.Member

data class SetMemberResponse(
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
