/*
 * Carries just the Firebase UID; the property name matches its JSON key id_firebase_uid.
 */
package net.evvotec.app.dltvelearning.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class MemberInterestRequest(
    @SerializedName("id_firebase_uid") var id_firebase_uid: String?
)
