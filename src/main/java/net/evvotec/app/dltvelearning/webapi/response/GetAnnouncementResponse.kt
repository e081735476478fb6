/*
 * Holds a reply whose data array Gson parses into Announcement items next to a code, and either
 * may be null when its key is missing.
 */
package net.evvotec.app.dltvelearning.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.evvotec.app.dltvelearning.webapi.datamodel.Announcement

data class GetAnnouncementResponse(

        @Expose
        @SerializedName("code")
        var code: Int?,

        @Expose
        @SerializedName("data")
        var data: ArrayList<Announcement>?

)
