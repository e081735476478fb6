/*
 * Uses the same id_channel and id_program keys as GetProgramInfoRequest, but as its own separate
 * type.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

data class GetProgramRelateRequest(
        @SerializedName("id_channel")
        var channelId: Int?,
        @SerializedName("id_program")
        var programId: Long?
)
