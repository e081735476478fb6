/*
 * Maps a reply with integer "code" and string "data"; every field is a nullable var, so a missing
 * key stays null and callers must check it before use.
 */
package net.evvotec.app.dltvelearning.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class SetDefaultEquipmentResponse(@Expose
                                       @SerializedName("code")
                                       var code:Int?,
                                       @Expose
                                       @SerializedName("data")
                                       var data:String?)
