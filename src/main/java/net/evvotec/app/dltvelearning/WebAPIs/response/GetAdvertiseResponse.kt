/*
 * Wraps a JSON reply whose "code" is an integer and whose "data" array Gson turns into an
 * ArrayList of Advertise objects.
 */
package net.evvotec.app.dltvelearning.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.evvotec.app.dltvelearning.WebAPIs.datamodel.Advertise
import java.util.ArrayList

data class GetAdvertiseResponse(
    @Expose
    @SerializedName("code")
    var code:Int?,

    @Expose
    @SerializedName("data")
    var data: ArrayList<Advertise>?
)
