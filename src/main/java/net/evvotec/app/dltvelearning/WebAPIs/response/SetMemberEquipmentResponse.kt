/*
 * Maps a reply with integer "code" and string "data", the same shape as
 * SetDefaultEquipmentResponse; both fields stay null when the JSON omits them.
 */
package net.evvotec.app.dltvelearning.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SetMemberEquipmentResponse(@Expose
                                      @SerializedName("code")
                                      var code:Int?,
                                      @Expose
                                      @SerializedName("data")
                                      var data:String?
)
