/*
 * Describes one video for data-bound lists, filled by Gson from JSON keys. The setters of
 * urlImage, videoName and videoUrl raise their BR ids through BaseModel's notifyPropertyChanged so
 * bound views redraw, while order and videoType change silently. Selection is local state with no
 * @Expose, kept in selected and published through isSelected.
 */
package net.evvotec.app.dltvelearning.webapi.datamodel

import androidx.databinding.Bindable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import net.evvotec.app.dltvelearning.BR
import net.evvotec.util.BaseModel

class Video : BaseModel() {

    @Expose
    @SerializedName("order")
    var order: Int? = null

    @Expose
    @SerializedName("url_image")
    @get:Bindable
    var urlImage: String? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.urlImage)
        }

    @Expose
    @SerializedName("video_name")
    @get:Bindable
    var videoName: String? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.videoName)
        }

    @Expose
    @SerializedName("video_type")
    var videoType: String? = null

    @Expose
    @SerializedName("video_url")
    @get:Bindable
    var videoUrl: String? = null
        set(value) {
            field = value
            notifyPropertyChanged(BR.videoUrl)
        }

    /*
    order
	, url_image, video_name, video_type
	, video_url
    */


    internal var selected = false

    // Bindable view of the selection state; notifies observers on change
    @get:Bindable
    var isSelected: Boolean
        get() = selected
        set(value) {
            selected = value
            // Data binding names the Bindable getter isSelected as BR.selected, so that is the id
            // raised here; writing selected directly skips this notification.
            notifyPropertyChanged(BR.selected)
        }


}
