/*
 * Has the same shape as AddMemberInterestedResponse: nullable msgCode and msgText, which Gson
 * reads from JSON keys of the same names.
 */
package net.evvotec.app.dltvelearning.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AddMemberResponse(
    @SerializedName("msgCode")
    @Expose
    var msgCode: Int?,

    @SerializedName("msgText")
    @Expose
    var msgText: String?
)
