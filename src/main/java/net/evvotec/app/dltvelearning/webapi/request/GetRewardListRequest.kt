/*
 * Pairs a Firebase uid with a reward type, which Gson writes out as id_firebase_uid and
 * reward_type.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

data class GetRewardListRequest(
        @SerializedName("id_firebase_uid")
        var firebaseUid: String?,
        @SerializedName("reward_type")
        var rewardType: Int?
)
