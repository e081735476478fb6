/*
 * Wraps one nullable Firebase uid, written by Gson as "id_firebase_uid".
 */
package net.evvotec.app.dltvelearning.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetMemberEquipmentRequest (
    @SerializedName("id_firebase_uid")
    var id_firebase_uid : String?
)
