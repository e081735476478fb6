/*
 * Gson request body with a uid string and three integer ids, written under the snake_case keys
 * given in each annotation.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, so callers may leave any of them unset.
 */
data class GetFeedCommunityRequest(
        @SerializedName("id_firebase_uid")
        var id_firebase_uid : String?,
        @SerializedName("program_type_id")
        var program_type_id: Int?,
        @SerializedName("class_type_id")
        var class_type_id: Int?,
        @SerializedName("rank")
        var rank: Int?
)
