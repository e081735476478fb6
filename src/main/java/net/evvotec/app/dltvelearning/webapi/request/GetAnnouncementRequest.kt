/*
 * Wraps only a firebaseUid, which Gson writes under the key id_firebase_uid.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

data class GetAnnouncementRequest(@SerializedName("id_firebase_uid") var firebaseUid: String?
)
