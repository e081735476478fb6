/*
 * Request body sending only the Firebase UID, under the JSON key id_firebase_uid.
 */
package net.evvotec.app.dltvelearning.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetTCReminderRequest(
    @SerializedName("id_firebase_uid") var firebaseUid: String?
)
