/*
 * Request body carrying one nullable city id, which Gson writes under key city_id.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

data class GetDistrictRequest(
        @SerializedName("city_id")
        var city_id : Int?
)
