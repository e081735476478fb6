/*
 * Holds a like request for Gson serialization; only the Firebase uid is nullable, so the channel,
 * program and EPG ids and the flag are always written.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

data class SetLikeRequest(
    @SerializedName("id_firebase_uid")
    var firebaseUid: String?,
    @SerializedName("id_channel")
    var channelId: Int,
    @SerializedName("id_program")
    var programId: Long,
    @SerializedName("id_epg")
    var epgId: Long,
    @SerializedName("flag")
    var flag: Int
)
