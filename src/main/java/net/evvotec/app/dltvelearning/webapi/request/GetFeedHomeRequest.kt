/*
 * Gson request body with a uid, a program type id, a uuid, a rank and a tag array, each under its
 * annotated JSON key.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

/**
 * Because tag is an Array, the generated equals and hashCode compare it by reference, not by
 * content.
 */
data class GetFeedHomeRequest(
        @SerializedName("id_firebase_uid")
        var firebaseUid: String?,
        @SerializedName("program_type_id")
        var programTypeId: Int?,
        @SerializedName("uuid")
        var uuid: String?,
        @SerializedName("rank")
        var rank: Int?,
        @SerializedName("tag")
        var tag: Array<String>?
)
