/*
 * Reads only the JSON "code" key, which Gson stores in msgCode rather than in a property named
 * code.
 */
package net.evvotec.app.dltvelearning.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DeleteTCReminderResponse(
    @SerializedName("code")
    @Expose
    var msgCode: Int?
)
