/*
 * Carries a message and its message type for one EPG id, plus a Firebase uid, with every field
 * nullable and sent under a snake_case key.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

data class PostEpgCommentRequest(
        @SerializedName("id_firebase_uid")
        var firebaseUid: String?,
        @SerializedName("id_epg")
        var epgId: Long?,
        @SerializedName("message")
        var message: String?,
        @SerializedName("message_type")
        var messageType: Int?
)
