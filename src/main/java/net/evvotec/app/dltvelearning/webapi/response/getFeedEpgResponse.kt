package net.evvotec.app.dltvelearning.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import net.evvotec.app.dltvelearning.webapi.datamodel.FeedModel

/*
  {
    "code": 0,
    "data": [
        {
            ...
        }
    ]
}
 */
data class getFeedEpgResponse (
        @Expose
        @SerializedName("code")
        var code: Int?,

        @Expose
        @SerializedName("data")
        var data: List<FeedModel>?
)
