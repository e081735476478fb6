/*
 * Same shape as GetMemberInfoRequest: a single nullable uid under the key firebaseUid.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

data class GetMemberInterestedRequest(
        @SerializedName("firebaseUid")
        var firebaseUid: String?
)
