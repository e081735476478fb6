/*
 * Carries a reward redemption for Gson; the SerializedName keys, not the property names, set the
 * JSON fields.
 */
package net.evvotec.app.dltvelearning.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class SetRedeemRewardRequest (
    @SerializedName("id_firebase_uid") var firebaseUid: String?,
    @SerializedName("id_reward") var rewardId: Int?,
    @SerializedName("reward_point") var rewardPoint: Int?
)
