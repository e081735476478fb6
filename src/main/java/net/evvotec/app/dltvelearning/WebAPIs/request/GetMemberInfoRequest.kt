/*
 * Wraps a nullable Firebase uid, keyed "firebaseUid" rather than "id_firebase_uid".
 */
package net.evvotec.app.dltvelearning.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetMemberInfoRequest (
        @SerializedName("firebaseUid")
        var firebaseUid : String?
)
