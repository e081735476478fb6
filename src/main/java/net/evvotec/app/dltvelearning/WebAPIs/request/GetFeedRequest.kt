/*
 * Four nullable feed filters (Firebase uid, program type id, uuid and rank), each serialized by
 * Gson under its snake_case key.
 */
package net.evvotec.app.dltvelearning.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetFeedRequest (
    @SerializedName("id_firebase_uid")
    var firebaseUid : String?,
    @SerializedName("program_type_id")
    var programTypeId : Int?,
    @SerializedName("uuid")
    var uuid : String?,
    @SerializedName("rank")
    var rank : Int?
)
