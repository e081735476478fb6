/*
 * Request body with a nullable uid and non-null channel (Int), program (Long) and epg (Long) ids.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

/**
 * The JSON keys take the id_ prefix from the annotations, not the Kotlin property names.
 */
data class GetLikeRequest(
        @SerializedName("id_firebase_uid")
        var firebaseUid: String?,
        @SerializedName("id_channel")
        var channelId: Int,
        @SerializedName("id_program")
        var programId: Long,
        @SerializedName("id_epg")
        var epgId: Long
)
