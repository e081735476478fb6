/*
 * Request body with a nullable Firebase UID and a non-null program type id, keyed program_type_id.
 */
package net.evvotec.app.dltvelearning.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetSubCommunityRequest(
@SerializedName("id_firebase_uid") var firebaseUid: String?,
 @SerializedName("program_type_id") var programTypeId: Int)
