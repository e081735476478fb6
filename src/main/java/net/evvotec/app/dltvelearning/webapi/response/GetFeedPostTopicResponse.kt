/*
 * Gson maps the reply's data array to FeedModel items typed as the read-only List interface, with
 * a nullable code beside it.
 */
package net.evvotec.app.dltvelearning.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.evvotec.app.dltvelearning.webapi.datamodel.FeedModel

data class GetFeedPostTopicResponse (

        @Expose
        @SerializedName("code")
        var code: Int?,

        @Expose
        @SerializedName("data")
        var data: List<FeedModel>?
)
