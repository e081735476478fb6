/*
 * Maps a reply with keys msgCode, msgText and msgDesc, where msgDesc decodes into a nested Member
 * object; each field is null when absent.
 */
package net.evvotec.app.dltvelearning.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import net.evvotec.app.dltvelearning.WebAPIs.datamodel.Member

data class SetMemberResponse(
    @Expose
    @SerializedName("msgCode")
    var msgCode: Int?,
    @Expose
    @SerializedName("msgText")
    var msgText: String?,
    @Expose
    @SerializedName("msgDesc")
    var msgDesc: Member?
)
