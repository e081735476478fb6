/*
 * Request body pairing a channel id with a program id, sent under the JSON keys id_channel and
 * id_program.
 */
package net.evvotec.app.dltvelearning.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetProgramRelateRequest(
    @SerializedName("id_channel") var channelId: Int?,
    @SerializedName("id_program") var programId: Long?
)
