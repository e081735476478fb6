/*
 * Request body holding one nullable province id, sent under JSON key province_id.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

data class GetCityRequest(
        @SerializedName("province_id")
        var provinceId: Int?
)
