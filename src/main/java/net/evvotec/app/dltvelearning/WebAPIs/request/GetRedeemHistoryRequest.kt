/*
 * Sends a single Firebase UID, keyed id_firebase_uid, as the whole request body.
 */
package net.evvotec.app.dltvelearning.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetRedeemHistoryRequest(
    @SerializedName("id_firebase_uid") var firebaseUid: String?
)
