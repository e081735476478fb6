/*
 * Models one reward as Gson reads it from JSON, with each exposed field bound to its serialized
 * key and given an empty or zero default. The integer rewardType is turned into the nested
 * RewardType enum on demand. likes and flagLike carry no @Expose, so a Gson built to require that
 * annotation leaves them out.
 */
package net.evvotec.app.dltvelearning.webapi.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Reward (

    @Expose
    @SerializedName("id_reward")
    var rewardId: Int? = 0,

    @Expose
    @SerializedName("name_reward")
    var rewardName: String? = "",

    @Expose
    @SerializedName("detail_reward")
    var rewardDetail: String? = "",

    @Expose
    @SerializedName("url_image")
    var imageUrl: String? = "",

    @Expose
    @SerializedName("condition")
    var condition: String? = "",

    @Expose
    @SerializedName("point")
    var point: Int? = 0,

    @Expose
    @SerializedName("price")
    var price: Int? = 0,

    @Expose
    @SerializedName("quantity")
    var quantity: Int? = 0,

    @Expose
    @SerializedName("flg_pin")
    var flagPin: Int? = 0,

    @Expose
    @SerializedName("dtm_redeem_from")
    var dtmRedeemFrom: String? = "",

    @Expose
    @SerializedName("dtm_redeem_to")
    var dtmRedeemTo: String? = "",

    @Expose
    @SerializedName("flg_redeem")
    var flagRedeem: Int? = 0,

    @Expose
    @SerializedName("type_reward")
    var rewardType: Int? = RewardType.Gift.value,

    @Expose
    @SerializedName("expire_sec")
    var expireSec: Int? = 0,

    var likes: Int = 0,

    var flagLike: Int = 0

){

    /**
     * Recomputed on each read: 0, 1 and 2 map to Gift, Coupon and Ticket, while null, -1 or any
     * other value such as 5 gives Unknown.
     */
    val enumRewardType: RewardType
        get() {
            return when (rewardType) {
                RewardType.Gift.value -> RewardType.Gift
                RewardType.Coupon.value -> RewardType.Coupon
                RewardType.Ticket.value -> RewardType.Ticket
                else -> RewardType.Unknown
            }
        }

    /**
     * Inside Reward, this nested enum shadows the top-level RewardType class in the same package.
     */
    enum class RewardType(val value: Int) {
        Unknown(-1),
        Gift(0),
        Coupon(1),
        Ticket(2),
    }

}
