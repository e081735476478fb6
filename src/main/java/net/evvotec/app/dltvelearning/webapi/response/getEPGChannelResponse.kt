/*
 * Maps a JSON reply whose "msgDesc" key holds a list of Channel objects, alongside an integer
 * "msgCode". Both may be null.
 */
package net.evvotec.app.dltvelearning.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.evvotec.app.dltvelearning.webapi.datamodel.Channel

data class getEPGChannelResponse(
    @SerializedName("msgCode")
    @Expose
    var msgCode: Int?,
    @SerializedName("msgDesc")
    @Expose
    var msgDesc: ArrayList<Channel>?
)
