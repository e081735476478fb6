/*
 * Holds one ad-click report for Gson serialization, with JSON keys taken from the SerializedName
 * annotations; all five values are nullable.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

data class SetAdsClickRequest(
    @SerializedName("app_name")
    var app_name: String?,
    @SerializedName("app_screen")
    var app_screen: String?,
    @SerializedName("uuid")
    var uuid: String?,
    @SerializedName("id_advertise")
    var id_advertise: Int?,
    @SerializedName("ads_order")
    var ads_order: Int?
)
