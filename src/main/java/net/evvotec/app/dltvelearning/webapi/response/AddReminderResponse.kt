/*
 * Gson fills code and data from the reply's JSON, and data here is a single integer rather than a
 * list.
 */
package net.evvotec.app.dltvelearning.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AddReminderResponse (

        @Expose
        @SerializedName("code")
        var code: Int?,

        @Expose
        @SerializedName("data")
        var data: Int?
)
