/*
 * Request body holding the search keyword, serialized under the JSON key keyword.
 */
package net.evvotec.app.dltvelearning.WebAPIs.request

import com.google.gson.annotations.SerializedName

data class GetSearchRequest(
    @SerializedName("keyword") var keyword: String?
)
