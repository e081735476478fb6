/*
 * Carries a nullable uid, a program type id that can't be null, and a photo uri that defaults to
 * an empty string when the caller leaves it out.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

data class MemberInterestedRequest(
        @SerializedName("id_firebase_uid")
        var firebaseUid: String?,
        @SerializedName("program_type_id")
        var programTypeId: Int,
        @SerializedName("photo_uri")
        var photoUri: String? = ""
)
