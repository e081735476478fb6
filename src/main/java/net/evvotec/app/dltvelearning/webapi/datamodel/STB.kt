/*
 * Holds one STB record read by Gson: id, name, type, image URL, and flg_default and is_checked
 * kept as nullable Int flags. No field has a default, so direct construction needs all six.
 */
package net.evvotec.app.dltvelearning.webapi.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class STB (

	@Expose
	@SerializedName("stb_id")
	var stb_id : Int?,

	@Expose
	@SerializedName("stb_name")
	var stb_name : String?,

	@Expose
	@SerializedName("stb_type")
	var stb_type : String?,

	@Expose
	@SerializedName("url_image")
	var url_image : String?,

	@Expose
	@SerializedName("flg_default")
	var flg_default : Int?,

	@Expose
	@SerializedName("is_checked")
	var is_checked : Int?
){

	// stb_id, stb_name, stb_type, url_image
	// flg_default, is_checked

}
