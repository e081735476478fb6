/*
 * Carries the address string that Gson reads from the JSON key "ip", or null.
 */
package net.evvotec.app.dltvelearning.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GetMyIPResponse(
    @SerializedName("ip")
    @Expose
    var ip: String?
)
