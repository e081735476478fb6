/*
 * Gson maps the reply's integer "code", and its "data" array of FeedModel items into a mutable
 * ArrayList, and either may be null.
 */
package net.evvotec.app.dltvelearning.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.evvotec.app.dltvelearning.WebAPIs.datamodel.FeedModel
import java.util.ArrayList

data class GetFeedResponse(
    @Expose
    @SerializedName("code")
    var code:Int?,

    @Expose
    @SerializedName("data")
    var data: ArrayList<FeedModel>?
)
