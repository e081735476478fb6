/*
 * Same shape as the add-reminder reply: an integer code and an integer data, each null if absent.
 */
package net.evvotec.app.dltvelearning.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class DeleteReminderResponse (

        @Expose
        @SerializedName("code")
        var code: Int?,

        @Expose
        @SerializedName("data")
        var data: Int?
)
