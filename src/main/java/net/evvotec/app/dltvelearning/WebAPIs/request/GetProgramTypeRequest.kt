/*
 * Request body holding only a Firebase UID, sent under the key id_firebase_uid.
 */
package net.evvotec.app.dltvelearning.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetProgramTypeRequest(
    @SerializedName("id_firebase_uid") var firebaseUid: String?
)
