/*
 * Links a firebaseUid to a program id, and the Kotlin property names match the JSON keys.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

data class AddReminderRequest(@SerializedName("id_firebase_uid") var id_firebase_uid: String?,
                              @SerializedName("id_program") var id_program: Long?
)
