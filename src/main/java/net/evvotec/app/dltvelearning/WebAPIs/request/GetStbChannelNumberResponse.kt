/*
 * Response model that Gson fills from JSON with a numeric code and a list of STBChannelNumber
 * entries under data; both are nullable, so callers must check each before use.
 */
package net.evvotec.app.dltvelearning.WebAPIs.request

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.evvotec.app.dltvelearning.WebAPIs.datamodel.STBChannelNumber

data class GetStbChannelNumberResponse(
    @SerializedName("code") @Expose var code: Int?,
    @SerializedName("data") @Expose var data: ArrayList<STBChannelNumber>?
)
