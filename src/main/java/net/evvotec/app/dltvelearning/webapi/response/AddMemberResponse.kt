/*
 * Gson-parsed reply with a numeric msgCode and a text msgText, both nullable so that missing keys
 * parse as null.
 */
package net.evvotec.app.dltvelearning.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AddMemberResponse (

        @Expose
        @SerializedName("msgCode")
        var msgCode: Int?,

        @Expose
        @SerializedName("msgText")
        var msgText: String?

)
