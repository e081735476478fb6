/*
 * Carries the like count that Gson reads from the JSON key "count".
 */
package net.evvotec.app.dltvelearning.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GetLikeCountResponse(
    @SerializedName("count")
    @Expose
    var count: Int?
)
