/*
 * Holds one entry of a reward redemption history that Gson maps from JSON, using the keys in
 * @SerializedName.
 */
package net.evvotec.app.dltvelearning.webapi.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * No property has a default value, so every argument must be given when the class is built
 * directly, even if it is null.
 */
data class RedeemHistory(

    @Expose
    @SerializedName("id_reward")
    var rewardId: Int?,

    @Expose
    @SerializedName("name_reward")
    var rewardName: String?,

    @Expose
    @SerializedName("detail_reward")
    var detailReward: String?,

    @Expose
    @SerializedName("url_image")
    var urlImage: String?,

    @Expose
    @SerializedName("redeem_dtm")
    var redeemDtm: String?,

    @Expose
    @SerializedName("point")
    var point: Int?,

    @Expose
    @SerializedName("name_status")
    var nameStatus: String?

)
