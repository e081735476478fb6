/*
 * Holds an announcement's image URL and link URL, read from the url_image and url_link JSON keys.
 */
package net.evvotec.app.dltvelearning.webapi.datamodel

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Announcement(
    @Expose
    @SerializedName("url_image")
    var url_image: String? = "",
    @Expose
    @SerializedName("url_link")
    var url_link: String? = ""
)
