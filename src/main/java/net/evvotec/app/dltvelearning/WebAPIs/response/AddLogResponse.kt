/*
 * Holds the JSON reply's numeric "code" field, which Gson reads into msgCode.
 */
package net.evvotec.app.dltvelearning.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class AddLogResponse(
    @SerializedName("code")
    @Expose
    var msgCode: Int?
)
