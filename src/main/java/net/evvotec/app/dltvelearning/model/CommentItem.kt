/*
 * Holds one comment and converts it to and from the short-keyed map stored in Firebase: the map
 * constructor reads a snapshot value, and toMap builds the map to write, adding the UID from
 * Globals and a server timestamp.
 */
package net.evvotec.app.dltvelearning.model

import com.google.firebase.database.Exclude
import com.google.firebase.database.ServerValue
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.evvotec.app.dltvelearning.Globals
import java.util.Date
import java.util.HashMap

class CommentItem {

    @SerializedName(FIREBASE_DSP_NAME) @Expose var dsp_name: String = ""
    @SerializedName(FIREBASE_DSP_PHOTO) @Expose var photo_uri: String = ""
    @SerializedName(FIREBASE_MESSAGE) @Expose var message: String = ""
    @SerializedName(FIREBASE_MESSAGE_TYPE) @Expose var message_type: Int = 0
    @SerializedName(FIREBASE_TIMESTAMP) @Expose var timestamp: Long = 0L

    /**
     * Starts as a text comment stamped with the device clock.
     */
    constructor(){
        this.dsp_name = ""
        this.photo_uri = ""
        this.message = ""
        this.message_type = COMMENT_TYPE_TEXT
        this.timestamp = Date().time
    }

    // Builds an item from a Firebase snapshot value; malformed entries are ignored
    constructor(obj: Any?) {
        if (obj !== null) {
            try {
                // A non-map value or an unparsable mt or ts stops parsing, so earlier fields keep
                // their values and the rest stay blank or zero; a missing dn, dp or ms key becomes
                // the text "null".
                var msgObj = obj as Map<*, *>
                this.dsp_name = msgObj["dn"].toString()
                this.photo_uri = msgObj["dp"].toString()
                this.message = msgObj["ms"].toString()
                this.message_type = msgObj["mt"].toString().toInt()
                this.timestamp = msgObj["ts"].toString().toLong()

            } catch (e: Exception) {

            }
        }
    }

    @Exclude
    fun getTimestampLong(): Long? {
        // A zero timestamp, as left by failed parsing, is replaced with the current time and kept.
        if (this.timestamp == 0L)
            this.timestamp = java.util.Date().time
        return this.timestamp
    }

    @Exclude
    fun toMap(): Map<String, Any> {
        val map: MutableMap<String, Any> = HashMap()
        map.put("id",Globals.getFirebaseUID())
        map.put("dn", dsp_name)
        map.put("dp", photo_uri)
        map.put("ms", message)
        map.put("mt", message_type)
        // Firebase fills this placeholder with the server's write time in milliseconds.
        map.put("ts", ServerValue.TIMESTAMP)
        return map
    }


    companion object {
        const val FIREBASE_UID = "id"
        const val FIREBASE_DSP_NAME = "dn"
        const val FIREBASE_DSP_PHOTO = "dp"
        const val FIREBASE_MESSAGE = "ms"
        const val FIREBASE_MESSAGE_TYPE = "mt"
        const val FIREBASE_TIMESTAMP = "ts"
        const val COMMENT_OUT= "comment_out"
        const val COMMENT_TYPE_TEXT = 0
        const val COMMENT_TYPE_STICKER = 1
        const val COMMENT_TYPE_UPLOADED_PHOTO = 2

    }
}
