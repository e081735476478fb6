/*
 * Wraps a single search keyword, which Gson sends under the keyword key.
 */
package net.evvotec.app.dltvelearning.webapi.request

import com.google.gson.annotations.SerializedName

data class GetSearchRequest(
        @SerializedName("keyword")
        var keyword: String?
)
