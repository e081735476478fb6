/*
 * Holds the EPG id and comment id, which Gson writes out as id_epg and epg_comment_id.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

data class GetProgramCommentRequest(
        @SerializedName("id_epg")
        var epgId: Long?,
        @SerializedName("epg_comment_id")
        var epgCommentId: Int?
)
