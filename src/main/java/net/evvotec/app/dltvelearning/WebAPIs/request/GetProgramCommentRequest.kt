/*
 * Nullable Long EPG id and Int comment id, keyed "id_epg" and "epg_comment_id".
 */
package net.evvotec.app.dltvelearning.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetProgramCommentRequest (
    @SerializedName("id_epg")
    var epgId : Long?,
    @SerializedName("epg_comment_id")
    var epgCommentId : Int?
)
