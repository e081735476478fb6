/*
 * Reads the JSON keys "code" and "data" into properties named msgCode and msgDesc, and the array
 * becomes a list of RewardType.
 */
package net.evvotec.app.dltvelearning.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.evvotec.app.dltvelearning.webapi.datamodel.RewardType
import java.util.ArrayList

data class GetRewardTypeResponse(
    @SerializedName("code")
    @Expose
    var msgCode: Int?,

    @SerializedName("data")
    @Expose
    var msgDesc: ArrayList<RewardType>?
)
