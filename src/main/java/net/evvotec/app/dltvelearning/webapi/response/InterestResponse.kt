/*
 * Maps a JSON reply that holds an integer "code" and a "data" array of strings. Both are nullable.
 */
package net.evvotec.app.dltvelearning.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class InterestResponse(
    @SerializedName("code")
    @Expose
    var code: Int?,

    @SerializedName("data")
    @Expose
    var data: Array<String>?
)
