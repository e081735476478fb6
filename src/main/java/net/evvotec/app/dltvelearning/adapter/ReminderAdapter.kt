/*
 * Binds reminder items to card rows in a RecyclerView and forwards taps on those rows to a
 * listener. setData swaps the backing list and redraws every row. Each bind loads a cover and a
 * channel logo through Glide, using fallback URL fields, and then greys out any reminder whose
 * start time is not in the future. Each view holder copies the adapter's listener when it is
 * created, so setOnItemClickListener has to run before rows are first created for holders to
 * report clicks.
 */
package net.evvotec.app.dltvelearning.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions

import java.util.Date

import net.evvotec.app.dltvelearning.GlideApp
import net.evvotec.app.dltvelearning.Globals
import net.evvotec.app.dltvelearning.MyApplication
import net.evvotec.app.dltvelearning.R
import net.evvotec.app.dltvelearning.webapi.datamodel.TCReminderItem
import net.evvotec.util.Utils

class ReminderAdapter(
    private val context: Context?,
    data: List<TCReminderItem>
) : RecyclerView.Adapter<ReminderAdapter.ReminderViewHolder>() {
    /**
     * Holds the reminders to display; a null list makes getItemCount report 0 and turns every bind
     * into a no-op.
     */
    private var mList: List<TCReminderItem>? = data
    private val aq: AQuery = AQuery(context)

    /**
     * Every callback receives the holder's layoutPosition, which indexes the list that was current
     * when the rows were laid out.
     */
    interface OnReminderItemClickListener {
        fun onAlarmClockClick(view: View?, position: Int);
        fun onAllEpisodeClick(view: View?, position: Int, checked: Boolean);
        fun onReminderItemClick(view: View?, position: Int);
    }

    /**
     * Replaces the whole list reference and redraws every row, since no per-item change
     * information is available here.
     */
    fun setData(mList: List<TCReminderItem>) {
        this.mList = mList
        @Suppress("NotifyDataSetChanged")
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (mList != null) mList!!.size else 0
    }

    /**
     * Rejects null, the empty string and the literal text "null", so a field holding any of these
     * falls through to the next candidate URL.
     */
    private fun isValidUrl(url: String?): Boolean {
        return !TextUtils.isEmpty(url) && url != "null"
    }

    override fun onBindViewHolder(reminderViewHolder: ReminderViewHolder, position: Int) {
        if (mList == null) {
            return
        }
        val item = mList!![position]
        // The item is stored as the tag of the container and the alarm icon so that it can be read
        // back from those views later.
        aq.recycle(reminderViewHolder.container)
        aq.id(reminderViewHolder.container).tag(item)
        aq.id(reminderViewHolder.imgAlarmClock).tag(item)
        aq.id(reminderViewHolder.textTitle).text(item.nam_epg_th).typeface(MyApplication.FONT_MAIN_BOLD)
        aq.id(reminderViewHolder.textDesc).text(item.onair_desc).typeface(MyApplication.FONT_MAIN_REGULAR)
        // Images load only with a context and a valid foreground activity; otherwise this bind
        // skips image loading and only the text and on-air styling below are applied.
        if ((context != null) && Globals.isActivityValid(MyApplication.getForegroundActivity())) {
            // The cover is limited to a square of this width, and the logo below to a square of
            // half of it.
            val maxCoverImageWidth: Int = Globals.maxCoverImageWidth(MyApplication.getForegroundActivity())
            try {
                var logoUrl: String? = "invalid"
                var coverUrl: String?
                coverUrl = if (isValidUrl(item.epg_image)) {
                    item.epg_image
                } else if (isValidUrl(item.url_image_program)) {
                    item.url_image_program
                } else if (isValidUrl(item.channel_image)) {
                    item.channel_image
                } else {
                    "invalid"
                }
                if (reminderViewHolder.imgCover != null) {
                    reminderViewHolder.imgCover!!.setBackgroundColor(ContextCompat.getColor(context, R.color.color_gray_light))
                }
                coverUrl = coverUrl?.replace("http:", "https:") ?: "https://"
                // Wrapped on its own so that a failed cover load does not stop the logo load
                // below.
                try {
                    GlideApp
                            .with(context)
                            .load(coverUrl)
                            .error(R.drawable.no_images_home)
                            .placeholder(R.color.gray_light)
                            .transition(DrawableTransitionOptions.withCrossFade())
                            .fitCenter()
                            .override(maxCoverImageWidth, maxCoverImageWidth)
                            .into(reminderViewHolder.imgCover!!)
                } catch (ignore: Exception) {
                }
                // Logo source order is channel_image, then url_image_channel; if neither is
                // usable, logoUrl keeps "invalid" and Glide shows the circle_channel drawable.
                if (isValidUrl(item.channel_image)) {
                    logoUrl = item.channel_image
                } else if (isValidUrl(item.url_image_channel)) {
                    logoUrl = item.url_image_channel
                }
                GlideApp
                        .with(context)
                        .load(logoUrl)
                        .error(R.drawable.circle_channel)
                        .placeholder(R.color.transparent)
                        .fitCenter()
                        .override(maxCoverImageWidth / 2, maxCoverImageWidth / 2)
                        .into(reminderViewHolder.imgLogo!!)
            } catch (e: Exception) {
                // Any other failure while loading images is only logged, and binding continues
                // with the on-air styling.
                Log.d(TAG, "Glide load " + e.message)
            }
        }

        // On-Air Applied.
        val now = Date()
        val startDate = Utils.parseStdDateTime(item.epg_start)
        // A reminder counts as enabled only when epg_start is non-empty and its parsed start lies
        // after now. For example, a start one hour ago gives enabled = false, light-gray text and
        // grayscale images.
        var enabled = false
        if (!TextUtils.isEmpty(item.epg_start)) {
            enabled = startDate.after(now)
        }
        val textColor = if (enabled) Color.BLACK else Color.LTGRAY
        if (reminderViewHolder.imgCover != null) {
            noOnAirImage(reminderViewHolder.imgCover!!, !enabled)
        }
        if (reminderViewHolder.imgLogo != null) {
            noOnAirImage(reminderViewHolder.imgLogo!!, !enabled)
        }
        if (reminderViewHolder.textTitle != null) {
            reminderViewHolder.textTitle!!.setTextColor(textColor)
        }
        if (reminderViewHolder.textDesc != null) {
            reminderViewHolder.textDesc!!.setTextColor(textColor)
        }
    }

    // Shows the image in grayscale when enabled.
    private fun noOnAirImage(img: ImageView, enable: Boolean) {
        // Saturation 0 removes all colour and 1 restores full colour. Both branches set a filter
        // so that a recycled view does not keep the grey look of an earlier item.
        val matrix = ColorMatrix()
        matrix.setSaturation(if (enable) 0f else 1f)
        val filter = ColorMatrixColorFilter(matrix)
        img.colorFilter = filter
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ReminderViewHolder {
        val view = LayoutInflater.from(viewGroup.context).inflate(R.layout.card_view_reminder, viewGroup, false)
        // The holder keeps the listener as it is at this moment; setting a listener later does not
        // reach holders that already exist.
        return ReminderViewHolder(view, mItemClickListener)
    }

    private var mItemClickListener: OnReminderItemClickListener? = null

    fun setOnItemClickListener(itemClickListener: OnReminderItemClickListener) {
        mItemClickListener = itemClickListener
    }

    /**
     * Resolves the card's child views once and turns raw clicks into listener callbacks carrying
     * the row position.
     */
    inner class ReminderViewHolder(v: View, private var listener: OnReminderItemClickListener?) : RecyclerView.ViewHolder(v),
        View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        var textTitle: TextView? = null
        var textDesc: TextView? = null
        var imgCover: ImageView? = null
        var imgLogo: ImageView? = null
        var imgAlarmClock: ImageView? = null
        var container: ConstraintLayout? = null

        /**
         * The alarm icon (id icon_delete) reports onAlarmClockClick; a click on any other
         * registered view, here the container, reports onReminderItemClick. Without a listener the
         * click is ignored.
         */
        override fun onClick(view: View) {
            when (view.id) {
                R.id.icon_delete -> {
                    // Alarm button event.
                    if (listener != null) {
                        listener!!.onAlarmClockClick(view, layoutPosition)
                    }
                }
                else -> { // Item-click event.
                    if (listener != null) {
                        listener!!.onReminderItemClick(view, layoutPosition)
                    }
                }
            }
        }

        /**
         * Forwards a checked-state change as onAllEpisodeClick together with the new checked
         * value.
         */
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            // Callback for "All Episode".
            if (listener != null) {
                listener!!.onAllEpisodeClick(buttonView, layoutPosition, isChecked)
            }
        }

        /**
         * Registers this holder as the click handler of both the container and the alarm icon, so
         * both taps go through onClick.
         */
        init {
            textTitle = v.findViewById<View>(R.id.text_title) as TextView
            textDesc = v.findViewById<View>(R.id.text_desc) as TextView
            imgCover = v.findViewById<View>(R.id.image_cover) as ImageView
            imgLogo = v.findViewById<View>(R.id.image_logo) as ImageView
            imgAlarmClock = v.findViewById<View>(R.id.icon_delete) as ImageView
            container = v.findViewById<View>(R.id.container) as ConstraintLayout
            if (container != null) {
                container!!.setOnClickListener(this@ReminderViewHolder)
            }
            if (imgAlarmClock != null) {
                imgAlarmClock!!.setOnClickListener(this@ReminderViewHolder)
            }
        }
    }

    companion object {
        /**
         * Tag used for the Log.d output when image loading fails.
         */
        private const val TAG = "ReminderAdapter"
    }
}
