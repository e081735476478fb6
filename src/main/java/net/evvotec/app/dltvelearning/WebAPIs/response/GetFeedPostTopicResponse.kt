/*
 * Matches GetFeedResponse, except that data is declared as a read-only List of FeedModel rather
 * than an ArrayList.
 */
package net.evvotec.app.dltvelearning.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.evvotec.app.dltvelearning.WebAPIs.datamodel.FeedModel

data class GetFeedPostTopicResponse(
    @Expose
    @SerializedName("code")
    var code:Int?,

    @Expose
    @SerializedName("data")
    var data: List<FeedModel>?
)
