/*
 * Maps one program guide entry from JSON. It also acts as a data-binding observable through
 * BaseModel's notifyPropertyChanged, and as a parent row for the expandable RecyclerView library,
 * whose children are Video items. Image URLs fall back in a chain: entry image, then program
 * image, then channel image. When the JSON carries no video list, the getter builds a one-item
 * list from the entry's own name, URL and type, so a plain entry still expands to one child. The
 * expand and selection flags are UI state and carry no serialization annotations.
 */
package net.evvotec.app.dltvelearning.webapi.datamodel

import androidx.databinding.Bindable
import com.bignerdranch.expandablerecyclerview.model.Parent
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import net.evvotec.app.dltvelearning.BR
import net.evvotec.app.dltvelearning.Globals
import net.evvotec.util.BaseModel
import net.evvotec.util.Utils

class ProgramListModel : BaseModel(), Parent<Video> {
    @SerializedName("id_epg") @Expose var idEpg: Int? = null
    @SerializedName("id_channel") @Expose var idChannel: String? = null
    @SerializedName("id_program") @Expose var idProgram: String? = null
    @SerializedName("url_image_channel") @Expose var urlImageChannel: String? = null

    @SerializedName("url_image_program") @Expose
    var urlImageProgram: String? = null
        /**
         * Null or empty falls back to the channel image. The fallback happens only on read; the
         * stored field is unchanged.
         */
        @Bindable get() = if (field.isNullOrEmpty()) {
            urlImageChannel
        } else {
            field
        }
        set(value) {
            field = value
            notifyPropertyChanged(BR.urlImageProgram)
        }

    @SerializedName("url_image_epg") @Expose
    var urlImageEpg: String? = null
        /**
         * Reads through urlImageProgram, so when both this and the program image are empty, the
         * channel image is returned.
         */
        @Bindable get() = if (field.isNullOrEmpty()) {
            urlImageProgram
        } else {
            field
        }
        set(value) {
            field = value
            notifyPropertyChanged(BR.urlImageEpg)
        }

    @SerializedName("nam_epg_th") @Expose
    var namEpgTh: String = ""
        @Bindable get() = field
        set(value) {
            field = value
            notifyPropertyChanged(BR.namEpgTh)
        }

    @SerializedName("desc_epg_th") @Expose var descEpgTh: String? = null

    /**
     * Derived from epgStart on every read. Nothing notifies bindings when epgStart changes.
     */
    val epgStartFormatted: String
        get() = Utils.formatShorterThaiDateBE(epgStart)

    @SerializedName("epg_start") @Expose var epgStart: String? = null
    @SerializedName("epg_stop") @Expose var epgStop: String? = null

    @SerializedName("videos") @Expose
    var videos: MutableList<Video>? = null
        get() {
            // Built lazily on the first read while the field is null. It copies namEpgTh, videoUrl
            // and videoType as they are at that moment, so later changes to them do not reach the
            // built Video. Setting null again rebuilds the list on the next read.
            if (field == null) {
                field = mutableListOf<Video>()
                field!!.add(Video().apply {
                    order = 1
                    videoName = namEpgTh
                    // The this@ qualifier is needed because inside apply the bare names would
                    // refer to the Video's own properties.
                    videoUrl = this@ProgramListModel.videoUrl
                    videoType = this@ProgramListModel.videoType
                })
            }
            return field
        }

    @SerializedName("video_type") @Expose var videoType: String? = null
    @SerializedName("video_url") @Expose var videoUrl: String? = null
    @SerializedName("order") @Expose var order: Int? = null
    @SerializedName("views") @Expose var views: Int? = 0
        set(value) {
            field = value
            // Refreshes the bound "views" text whenever the count is replaced.
            notifyPropertyChanged(BR.viewsFormatted)
        }

    /**
     * Takes the pattern from Globals and swaps dashes for slashes, so a dash-separated pattern
     * gets slash separators.
     */
    val dateFormat: String
        get() = Globals.getDateFormat().replace("-", "/")

    @SerializedName("likes") @Expose
    var likes: Int? = 0
        set(value) {
            field = value
            notifyPropertyChanged(BR.viewsFormatted)
        }
    @SerializedName("comments") @Expose var comments: Int? = 0

    @Bindable
    fun getViewsFormatted(): String {
        // Requires views to be non-null; a JSON null makes the !! throw here.
        return "ดู ${Utils.formatCount(views!!.toLong())} ครั้ง"
    }

    private var isExpandValue = false

    /**
     * Data binding derives BR.expand from the name isExpand by dropping the "is" prefix;
     * BR.selected comes from isSelected the same way.
     */
    @get:Bindable
    var isExpand
        get() = isExpandValue
        set(value) {
            isExpandValue = value
            notifyPropertyChanged(BR.expand)
        }

    @get:Bindable
    var isSelected: Boolean = false
        set(value) {
            field = value
            notifyPropertyChanged(BR.selected)
        }


    override fun getChildList(): List<Video> {
        // Goes through the videos getter, so a missing list yields the single built Video. toList
        // hands the adapter a snapshot rather than the live list.
        return videos?.toList() ?: emptyList()
    }

    override fun isInitiallyExpanded(): Boolean {
        // Every row starts collapsed, whatever isExpand holds.
        return false
    }
}
