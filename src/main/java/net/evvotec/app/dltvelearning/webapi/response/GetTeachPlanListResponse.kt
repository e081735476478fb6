/*
 * Holds a JSON reply read by Gson: a "status" boolean, an "error" string, and one DltvTeachPlan
 * under "data", which may be null.
 */
package net.evvotec.app.dltvelearning.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.evvotec.app.dltvelearning.webapi.datamodel.DltvTeachPlan

data class GetTeachPlanListResponse(

    @SerializedName("status")
    @Expose
    var status: Boolean,

    @SerializedName("error")
    @Expose
    var error: String,

    @SerializedName("data")
    @Expose
    var data: DltvTeachPlan?
)
