/*
 * Wraps a reply with a numeric "msgCode" and a "msgText" string, plus a "msgDesc" JSON array that
 * Gson turns into a list of ProgramType items.
 */
package net.evvotec.app.dltvelearning.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.evvotec.app.dltvelearning.webapi.datamodel.ProgramType
import java.util.ArrayList

data class GetMemberInterestedResponse(
    @SerializedName("msgCode")
    @Expose
    var msgCode: Int?,

    @SerializedName("msgText")
    @Expose
    var msgText: String?,

    @SerializedName("msgDesc")
    @Expose
    var msgDesc: ArrayList<ProgramType>?
)
