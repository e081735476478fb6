/*
 * Holds one nullable city id, written by Gson under "city_id".
 */
package net.evvotec.app.dltvelearning.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetDistrictRequest (
        @SerializedName("city_id")
        var city_id : Int?)
