/*
 * Carries a Boolean "status", an "error" string and a "data" object read into DltvEpisodeDetail;
 * only data is declared nullable.
 */
package net.evvotec.app.dltvelearning.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.evvotec.app.dltvelearning.webapi.datamodel.DltvEpisodeDetail

data class GetTeachPlanEpisodeResponse(
    @SerializedName("status")
    @Expose
    var status: Boolean,

    @SerializedName("error")
    @Expose
    var error: String,

    @SerializedName("data")
    @Expose
    var data: DltvEpisodeDetail?
)
