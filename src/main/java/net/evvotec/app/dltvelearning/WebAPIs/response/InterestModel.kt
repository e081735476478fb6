/*
 * Carries one member's interests as Gson-mapped fields: a Firebase UID string plus two string
 * arrays for class and knowledge types.
 */
package net.evvotec.app.dltvelearning.WebAPIs.response

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Because two fields are Arrays, the generated equals and hashCode compare them by identity, not
 * content.
 */
data class InterestModel(@Expose
                         @SerializedName("id_firebase_uid")
                         var id_firebase_uid: String?,
                         @Expose
                         @SerializedName("class_type")
                         var class_type: Array<String>?,
                         @Expose
                         @SerializedName("knowledge_type")
                         var knowledge_type: Array<String>?
)
