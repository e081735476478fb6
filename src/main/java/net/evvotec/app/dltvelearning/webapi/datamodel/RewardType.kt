/*
 * Holds one reward-type record read by Gson: an id, two names keyed _th and _en, and an image URL.
 * It is unrelated to the nested Reward.RewardType enum.
 */
package net.evvotec.app.dltvelearning.webapi.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class RewardType (

	@Expose
	@SerializedName("id_reward_type")
	var reward_type_id : Int?,

	@Expose
	@SerializedName("name_reward_type_th")
	var reward_type_name_th : String?,

	@Expose
	@SerializedName("name_reward_type_en")
	var reward_type_name_en : String?,

	@Expose
	@SerializedName("url_image")
	var url_image : String?
){
	//	id_reward_type, name_reward_type_th,
	//	name_reward_type_en, url_image
}
