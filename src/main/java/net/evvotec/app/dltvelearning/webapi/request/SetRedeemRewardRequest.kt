/*
 * Holds a reward redemption for Gson serialization; the uid, reward id and point amount are all
 * nullable.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

data class SetRedeemRewardRequest(
        @SerializedName("id_firebase_uid")
        var firebaseUid: String?,
        @SerializedName("id_reward")
        var rewardId: Int?,
        @SerializedName("reward_point")
        var rewardPoint: Int?
)
