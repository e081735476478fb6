/*
 * Reply for a channel's program list, made of a status flag, an error string, a rows count and the
 * DltvProgram items in data.
 */
package net.evvotec.app.dltvelearning.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.evvotec.app.dltvelearning.webapi.datamodel.DltvProgram

/**
 * Only data is nullable here, while status, error and rows use non-null Kotlin types.
 */
data class GetChannelProgramListResponse(

        @Expose
        @SerializedName("status")
        var status: Boolean,

        @Expose
        @SerializedName("error")
        var error: String,

        @Expose
        @SerializedName("rows")
        var rows : Int,

        @Expose
        @SerializedName("data")
        var data: ArrayList<DltvProgram>?
)
