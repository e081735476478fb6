/*
 * Maps a JSON reply that holds only a nullable "flag" boolean.
 */
package net.evvotec.app.dltvelearning.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SetLikeResponse(
    @SerializedName("flag")
    @Expose
    var flag: Boolean?
)
