/*
 * Holds the channel id and program id, which Gson writes out as id_channel and id_program.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

data class GetProgramInfoRequest(
        @SerializedName("id_channel")
        var channelId: Int?,
        @SerializedName("id_program")
        var programId: Long?
)
