/*
 * Gson reads "code" as an integer and the "data" array as Announcement objects, and a missing key
 * leaves that property null rather than empty.
 */
package net.evvotec.app.dltvelearning.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.evvotec.app.dltvelearning.WebAPIs.datamodel.Announcement
import java.util.ArrayList

data class GetAnnouncementResponse(
    @Expose
    @SerializedName("code")
    var code:Int?,

    @Expose
    @SerializedName("data")
    var data: ArrayList<Announcement>?
)
