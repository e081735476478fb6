/*
 * Holds the same code and FeedModel data as the post-topic reply, but as a mutable ArrayList, and
 * both fields are nullable.
 */
package net.evvotec.app.dltvelearning.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.evvotec.app.dltvelearning.webapi.datamodel.FeedModel

data class GetFeedResponse (

        @Expose
        @SerializedName("code")
        var code: Int?,

        @Expose
        @SerializedName("data")
        var data: ArrayList<FeedModel>?
)
