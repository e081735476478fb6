/*
 * Gathers a member's firebaseUid, display name, email and photo URI into one Gson-serialized
 * object, and any of these values may be null.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

data class AddMemberRequest(@SerializedName("firebaseUid") var firebaseUid: String?,
                            @SerializedName("dsp_name") var dsp_name: String?,
                            @SerializedName("email") var email: String?,
                            @SerializedName("photo_uri") var photo_uri: String?
)
