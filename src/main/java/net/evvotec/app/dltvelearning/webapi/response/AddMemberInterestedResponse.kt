/*
 * Holds a Gson-parsed reply as msgCode and msgText, and each field is null when the JSON lacks its
 * key.
 */
package net.evvotec.app.dltvelearning.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AddMemberInterestedResponse (

        @Expose
        @SerializedName("msgCode")
        var msgCode: Int?,

        @Expose
        @SerializedName("msgText")
        var msgText: String?

)
