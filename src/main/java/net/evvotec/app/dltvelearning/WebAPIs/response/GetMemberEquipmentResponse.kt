/*
 * Unlike the list responses, "data" here is a single Equipment object, so Gson expects a JSON
 * object under that key.
 */
package net.evvotec.app.dltvelearning.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.evvotec.app.dltvelearning.WebAPIs.datamodel.Equipment

data class GetMemberEquipmentResponse(
    @Expose
    @SerializedName("code")
    var code:Int?,

    @Expose
    @SerializedName("data")
    var data: Equipment?
)
