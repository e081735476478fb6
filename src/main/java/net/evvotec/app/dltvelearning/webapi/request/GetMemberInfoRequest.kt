/*
 * Request body with one nullable uid; its JSON key is the camelCase firebaseUid.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

data class GetMemberInfoRequest(
        @SerializedName("firebaseUid")
        var firebaseUid: String?
)
