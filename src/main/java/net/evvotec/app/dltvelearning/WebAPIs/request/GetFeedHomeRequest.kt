/*
 * GetFeedRequest's four nullable feed fields plus a nullable tag array.
 */
package net.evvotec.app.dltvelearning.WebAPIs.request

import com.google.gson.annotations.SerializedName

/**
 * Data-class equality compares the tag array by reference, not contents.
 */
data class GetFeedHomeRequest (
    @SerializedName("id_firebase_uid")
    var firebaseUid : String?,
    @SerializedName("program_type_id")
    var programTypeId : Int?,
    @SerializedName("uuid")
    var uuid : String?,
    @SerializedName("rank")
    var rank : Int?,
    @SerializedName("tag")
    var tag : Array<String>?
)
