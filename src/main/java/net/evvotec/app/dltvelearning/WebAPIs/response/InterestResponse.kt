/*
 * Maps a reply whose "code" is an integer and whose "data" is a string array; a key missing from
 * the JSON leaves its field null.
 */
package net.evvotec.app.dltvelearning.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class InterestResponse(@Expose
                            @SerializedName("code")
                            var code: Int?,
                            @Expose
                            @SerializedName("data")
                            var data:Array<String>?
)
