/*
 * Wraps a single Firebase uid under id_firebase_uid, and the property itself keeps that snake_case
 * name.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

data class GetReminderRequest(
        @SerializedName("id_firebase_uid")
        var id_firebase_uid: String?
)
