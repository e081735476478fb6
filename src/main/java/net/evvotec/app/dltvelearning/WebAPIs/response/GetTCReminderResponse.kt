/*
 * Gson maps a reply here: JSON "code" fills msgCode and the "data" array fills a TCReminderItem
 * list; both are nullable.
 */
package net.evvotec.app.dltvelearning.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import net.evvotec.app.dltvelearning.webapi.datamodel.TCReminderItem

data class GetTCReminderResponse(
    @Expose
    @SerializedName("code")
    var msgCode: Int?,
    @Expose
    @SerializedName("data")
    var msgDesc: ArrayList<TCReminderItem>?
)
