/*
 * Maps a minimal program-guide entry, its id, name and start and stop text, from JSON keys through
 * Gson; only id_epg is non-nullable, so the three strings may come back null.
 */
package net.evvotec.app.jarvis.models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class EpgBasicModel(
        @Expose
        @SerializedName("id_epg")
        var id_epg:Long,

        @Expose
        @SerializedName("nam_epg_th")
        var nam_epg_th: String?,

        @Expose
        @SerializedName("epg_start")
        var epg_start: String?,

        @Expose
        @SerializedName("epg_stop")
        var epg_stop: String?
)
