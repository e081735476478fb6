/*
 * Request body pairing a post id with a nullable uid string.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

/**
 * The post id is a non-null Int, so it cannot be left unset.
 */
data class GetFeedPostTopicRequest(
        @SerializedName("post_id")
        var postId: Int,
        @SerializedName("id_firebase_uid")
        var firebaseUid: String?
)
