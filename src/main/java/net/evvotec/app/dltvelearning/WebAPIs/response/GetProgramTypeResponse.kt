package net.evvotec.app.dltvelearning.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.evvotec.app.dltvelearning.webapi.datamodel.ProgramType
import java.util.ArrayList

/**
 * The communities (program types) with the member's joined_flag; msgCode 0 means success.
 */
data class GetProgramTypeResponse(
    @SerializedName("msgCode")
    @Expose
    var msgCode: Int?,

    @SerializedName("msgDesc")
    @Expose
    var msgDesc: ArrayList<ProgramType>?
)
