/*
 * Carries an id_firebase_uid string and two string arrays, class_type and knowledge_type. Each
 * property name matches its JSON key, and all three are nullable.
 */
package net.evvotec.app.dltvelearning.webapi.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class InterestModel(
    @SerializedName("id_firebase_uid")
    @Expose
    var id_firebase_uid: String?,

    @SerializedName("class_type")
    @Expose
    var class_type: Array<String>?,

    @SerializedName("knowledge_type")
    @Expose
    var knowledge_type: Array<String>?
)
