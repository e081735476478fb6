/*
 * Gson fills msgCode and msgText from the JSON keys of the same names, and either stays null if
 * its key is absent.
 */
package net.evvotec.app.dltvelearning.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AddMemberInterestedResponse(
    @SerializedName("msgCode")
    @Expose
    var msgCode: Int?,

    @SerializedName("msgText")
    @Expose
    var msgText: String?
)
