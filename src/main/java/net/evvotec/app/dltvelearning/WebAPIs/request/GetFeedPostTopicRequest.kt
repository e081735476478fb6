/*
 * Pairs a required, non-null post id with an optional Firebase uid for Gson serialization.
 */
package net.evvotec.app.dltvelearning.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetFeedPostTopicRequest (
        @SerializedName("post_id")
        var postId: Int,
        @SerializedName("id_firebase_uid")
        var firebaseUid : String?
)
