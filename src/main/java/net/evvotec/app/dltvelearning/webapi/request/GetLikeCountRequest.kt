/*
 * Request body naming one channel, one program and one epg by id; all three are non-null.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

/**
 * The program and epg ids are Long, while the channel id is Int.
 */
data class GetLikeCountRequest(
        @SerializedName("id_channel")
        var channelId: Int,
        @SerializedName("id_program")
        var programId: Long,
        @SerializedName("id_epg")
        var epgId: Long
)
