/*
 * Wraps a single Firebase uid, which Gson writes out as id_firebase_uid.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

data class GetRewardTypeRequest(
        @SerializedName("id_firebase_uid")
        var firebaseUid: String?
)
