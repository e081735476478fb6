/*
 * Wraps one EPG id, sent under id_epg as a String.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

data class getFeedEpgRequest(
    @SerializedName("id_epg")
    var postId : String?
)
