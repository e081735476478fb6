/*
 * Pairs a numeric "code" with a "data" array that Gson reads into a list of Reward items; either
 * may be null.
 */
package net.evvotec.app.dltvelearning.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.evvotec.app.dltvelearning.webapi.datamodel.Reward
import java.util.ArrayList

data class GetRewardListResponse(
    @SerializedName("code")
    @Expose
    var code: Int?,

    @SerializedName("data")
    @Expose
    var data: ArrayList<Reward>?
)
