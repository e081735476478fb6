/*
 * Carries a member's profile as a Gson request body, with each property sent under its annotated
 * JSON key.
 */
package net.evvotec.app.dltvelearning.WebAPIs.request

import com.google.gson.annotations.SerializedName

/**
 * Every property is a nullable String, birth date and gender included; the uid key is camelCase
 * firebaseUid while the others are snake_case.
 */
data class SetMemberRequest(
    @SerializedName("firebaseUid") var firebaseUid: String?,
    @SerializedName("first_name") var first_name: String?,
    @SerializedName("last_name") var last_name: String?,
    @SerializedName("dsp_name") var dsp_name: String?,
    @SerializedName("photo_uri") var photo_uri: String?,
    @SerializedName("flg_gender") var flg_gender: String?,
    @SerializedName("dte_birth") var dte_birth: String?,
    @SerializedName("idcard") var idcard: String?,
    @SerializedName("phone_no") var phone_no: String?,
    @SerializedName("zip") var zip: String?,
    @SerializedName("district") var district: String?,
    @SerializedName("city") var city: String?,
    @SerializedName("province") var province: String?,
    @SerializedName("contact_address") var contact_address: String?
)
