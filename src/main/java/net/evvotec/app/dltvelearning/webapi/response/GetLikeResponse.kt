/*
 * Carries one Boolean that Gson reads from the JSON key "flag", or null.
 */
package net.evvotec.app.dltvelearning.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class GetLikeResponse(
    @SerializedName("flag")
    @Expose
    var flag: Boolean?
)
