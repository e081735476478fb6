/*
 * Pairs a firebaseUid with a list of program type ids, which Gson writes under the keys in
 * @SerializedName.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class AddMemberInterestedRequest(@SerializedName("firebaseUid") var firebaseUid: String?,
                                      @SerializedName("program_type_id") var program_type_id: ArrayList<Int>?
)
