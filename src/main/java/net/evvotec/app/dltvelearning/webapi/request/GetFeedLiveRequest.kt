/*
 * Request body carrying only a nullable program type id, keyed program_type_id.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

data class GetFeedLiveRequest(
        @SerializedName("program_type_id")
        var programTypeId: Int?
)
