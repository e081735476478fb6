/*
 * Holds a user profile that Gson fills through the serialized names, with every field a nullable
 * string. Its shipment check passes only when all name, address and phone fields are non-empty and
 * the phone number passes a loose length check. The companion function takes the same values as
 * separate arguments, so it can run without a Member instance. The property just forwards this
 * member's own fields to it.
 */
package net.evvotec.app.dltvelearning.webapi.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Member (
    @SerializedName("firebaseUid") @Expose var firebaseUid: String?,
    @SerializedName("first_name") @Expose var firstName: String?,
    @SerializedName("last_name") @Expose var lastName: String?,
    @SerializedName("dsp_name") @Expose var dspName: String?,
    @SerializedName("photo_uri") @Expose var photoUri: String?,
    @SerializedName("email") @Expose var email: String?,
    @SerializedName("flg_gender") @Expose var flgGender: String?,
    @SerializedName("dte_birth") @Expose var birthDate: String?,
    @SerializedName("idcard") @Expose var idCard: String?,
    @SerializedName("phone_no") @Expose var phoneNo: String?,
    @SerializedName("zip") @Expose var zip: String?,
    @SerializedName("district") @Expose var district: String?,
    @SerializedName("city") @Expose var city: String?,
    @SerializedName("province") @Expose var province: String?,
    @SerializedName("contact_address") @Expose var contactAddress: String?,
    @SerializedName("date_create") @Expose var createDate: String?
) {

    /**
     * Recomputed on every read, because it is a getter over mutable vars.
     */
    val isRequireShipmentOK
        get() = isRequireShipmentOK(firstName, lastName, contactAddress, province, city, district, zip, phoneNo)

    companion object {
        fun isRequireShipmentOK(firstName: String?, lastName: String?,
                                contactAddress: String?, province: String?,
                                city: String?, district: String?, zip: String?,
                                phoneNo: String?): Boolean {

            // The checks stop at the first failure. Null and "" both fail, but whitespace-only
            // values pass here.
            if (firstName.isNullOrEmpty()) return false
            if (lastName.isNullOrEmpty()) return false
            if (contactAddress.isNullOrEmpty()) return false
            if (province.isNullOrEmpty()) return false
            if (city.isNullOrEmpty()) return false
            if (district.isNullOrEmpty()) return false
            if (zip.isNullOrEmpty()) return false
            if (phoneNo.isNullOrEmpty()) return false

            // phoneNo is smart-cast to non-null after its isNullOrEmpty check above, which lets it
            // be passed as a String.
            if (!isValidPhoneNumber(phoneNo)) return false

            return true
        }

        // Trims characters up to space, drops dashes, brackets and plus signs, and turns "+66"
        // into a leading 0. Inner spaces are kept. For example, "+66-81-234-5678" becomes
        // "0812345678".
        private fun isValidPhoneNumber(phoneNumber: String): Boolean = phoneNumber
                .trim { it <= ' ' }
                .replace("-", "")
                .replace("+66", "0")
                .replace("+", "")
                .replace("(", "")
                .replace(")", "")
                .run {
                    // Only length is checked, not digits. Numbers starting with 08 need at least
                    // 10 characters and others at least 9, so "081234567" fails while "021234567"
                    // passes.
                    if (startsWith("08") && length < 10) return false
                    if (length < 9) return false
                    return true
                }
    }
}
