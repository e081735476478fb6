/*
 * Request body pairing a Firebase UID with a channel id, keyed id_firebase_uid and id_channel.
 */
package net.evvotec.app.dltvelearning.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetStbChannelNumberRequest(
    @SerializedName("id_firebase_uid") var firebaseUid: String?,
    @SerializedName("id_channel") var channelId: Int?
)
