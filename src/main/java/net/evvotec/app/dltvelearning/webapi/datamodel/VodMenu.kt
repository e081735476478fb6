/*
 * Holds one menu entry as Gson maps it from JSON, and the nested entries in sub_menu make a tree
 * of the same type.
 */
package net.evvotec.app.dltvelearning.webapi.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

data class VodMenu(@SerializedName("id")
                   @Expose
                    var id: Int?,
                   @SerializedName("name")
                   @Expose
                    var name: String?,
                   @SerializedName("type")
                   @Expose
                    var type: String?,
                   @SerializedName("url_image")
                   @Expose
                    var url_image: String?,
                   @SerializedName("sub_menu")
                   @Expose
                    var sub_menu: ArrayList<VodMenu>?)
