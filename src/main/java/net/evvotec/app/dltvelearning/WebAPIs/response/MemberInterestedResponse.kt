/*
 * Maps a reply with an integer "code" and a plain string "data"; the Kotlin names msgCode and
 * msgDesc differ from these JSON keys, which @SerializedName bridges.
 */
package net.evvotec.app.dltvelearning.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class MemberInterestedResponse(@Expose
                                    @SerializedName("code")
                                    var msgCode:Int?,
                                    @Expose
                                    @SerializedName("data")
                                    var msgDesc:String?
)
