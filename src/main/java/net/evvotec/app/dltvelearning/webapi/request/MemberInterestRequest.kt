/*
 * Wraps a single Firebase uid as id_firebase_uid, and the property keeps that snake_case name.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

data class MemberInterestRequest(
        @SerializedName("id_firebase_uid")
        var id_firebase_uid: String?
)
