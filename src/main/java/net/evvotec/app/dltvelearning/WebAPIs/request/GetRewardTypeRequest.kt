/*
 * Single-field request body carrying the Firebase UID under the key id_firebase_uid.
 */
package net.evvotec.app.dltvelearning.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetRewardTypeRequest(
    @SerializedName("id_firebase_uid") var firebaseUid: String?
)
