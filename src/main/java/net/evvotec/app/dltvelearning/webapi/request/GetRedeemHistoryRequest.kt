/*
 * Wraps a single Firebase uid, which Gson sends under the id_firebase_uid key.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

data class GetRedeemHistoryRequest(
        @SerializedName("id_firebase_uid")
        var firebaseUid: String?
)
