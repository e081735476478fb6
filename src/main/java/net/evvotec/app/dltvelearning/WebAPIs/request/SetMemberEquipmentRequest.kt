/*
 * Holds a member's equipment choices as a Gson request body, keyed by Firebase uid.
 */
package net.evvotec.app.dltvelearning.WebAPIs.request

import com.google.gson.annotations.SerializedName

/**
 * Lists hold int ids, the two default fields each hold a single id, and all fields are nullable.
 */
data class SetMemberEquipmentRequest(
    @SerializedName("id_firebase_uid") var id_firebase_uid: String?,
    @SerializedName("brands") var brands: ArrayList<Int>?,
    @SerializedName("stbs") var stbs: ArrayList<Int>?,
    @SerializedName("stbs_default") var stbs_default: Int?,
    @SerializedName("dishs") var dishs: ArrayList<Int>?,
    @SerializedName("dishs_default") var dishs_default: Int?
)
