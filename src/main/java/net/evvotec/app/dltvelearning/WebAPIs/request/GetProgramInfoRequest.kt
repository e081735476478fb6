/*
 * Nullable Int channel id and Long program id, keyed "id_channel" and "id_program" for Gson.
 */
package net.evvotec.app.dltvelearning.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetProgramInfoRequest (
        @SerializedName("id_channel")
        var channelId : Int?,
        @SerializedName("id_program")
        var programId : Long?
)
