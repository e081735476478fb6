/*
 * Gson target for the add-log call's reply, carrying only a nullable numeric code.
 */
package net.evvotec.app.dltvelearning.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AddLogResponse (

        @Expose
        @SerializedName("code")
        var code: Int?
)
