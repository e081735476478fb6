/*
 * Maps a JSON reply that holds an integer "code" and a "data" list of VodMenu entries. Both
 * properties are nullable.
 */
package net.evvotec.app.dltvelearning.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.evvotec.app.dltvelearning.webapi.datamodel.VodMenu

data class GetVodMenuResponse(
    @SerializedName("code")
    @Expose
    var code: Int?,

    @SerializedName("data")
    @Expose
    var data: ArrayList<VodMenu>?
)
