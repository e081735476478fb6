/*
 * Maps one channel entry from JSON through Gson serialized names: an id, a name under
 * nam_channel_th and an image URL, all nullable strings.
 */
package net.evvotec.app.dltvelearning.webapi.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Channel(
    @Expose
    @SerializedName("id_channel")
    var id_channel: String?,
    @Expose
    @SerializedName("nam_channel_th")
    var nam_channel_th: String?,
    @Expose
    @SerializedName("url_image")
    var url_image: String?
)
