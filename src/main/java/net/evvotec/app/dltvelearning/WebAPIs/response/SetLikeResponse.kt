/*
 * Maps a reply holding only a "flag" boolean; a missing key leaves flag null rather than false.
 */
package net.evvotec.app.dltvelearning.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SetLikeResponse(@Expose
                           @SerializedName("flag")
                           var flag:Boolean?

                           )
