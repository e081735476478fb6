/*
 * Has the same JSON shape as AddReminderRequest, but the Kotlin property firebaseUid is written
 * under the key id_firebase_uid.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

data class DeleteReminderRequest(@SerializedName("id_firebase_uid") var firebaseUid: String?,
                                 @SerializedName("id_program") var id_program: Long?
)
