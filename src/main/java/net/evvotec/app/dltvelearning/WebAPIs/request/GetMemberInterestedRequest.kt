/*
 * Same shape and JSON key as GetMemberInfoRequest: one nullable "firebaseUid".
 */
package net.evvotec.app.dltvelearning.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetMemberInterestedRequest (
        @SerializedName("firebaseUid")
        var firebaseUid : String?
)
