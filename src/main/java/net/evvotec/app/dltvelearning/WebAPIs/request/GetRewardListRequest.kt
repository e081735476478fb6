/*
 * Request body with a Firebase UID and a reward type number, keyed id_firebase_uid and
 * reward_type.
 */
package net.evvotec.app.dltvelearning.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetRewardListRequest(
    @SerializedName("id_firebase_uid") var firebaseUid: String?,
    @SerializedName("reward_type") var rewardType: Int?
)
