/*
 * Shows a list of FeedModel entries as RecyclerView rows, each with a program title and a channel
 * logo loaded through Glide. The adapter itself is the single click listener for every row.
 * Binding stores the row's position in a view tag, and onClick reads that tag back to find the
 * item and pass it to the callback. setData replaces the whole list and forces every visible row
 * to rebind. Logo loads carry a cache signature that changes once per day.
 */
package net.evvotec.app.dltvelearning.livechannelbar

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.Key
import com.bumptech.glide.signature.ObjectKey

import java.util.Calendar

import net.evvotec.app.dltvelearning.GlideApp
import net.evvotec.app.dltvelearning.MyApplication
import net.evvotec.app.dltvelearning.R
import net.evvotec.app.dltvelearning.webapi.datamodel.FeedModel

class LiveChannelVerticalListAdapter(private val context: Context?, private var chLives: ArrayList<FeedModel>, private var callback: OnClickCallback) : RecyclerView.Adapter<LiveChannelVerticalListAdapter.ViewHolder>(), View.OnClickListener {

    /**
     * Receives the clicked item together with the adapter position it had when its row was last
     * bound.
     */
    interface OnClickCallback {
        fun onItemClick(channelLive: FeedModel, position: Int)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewHolder = LayoutInflater.from(parent.context).inflate(R.layout.recycle_view_live_channel_vertical_item, parent, false)
        return ViewHolder(viewHolder)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // An out-of-range position binds nothing, so the holder keeps whatever content it showed
        // before.
        val item = chLives.getOrNull(position)
        if (item != null) {

            holder.mProgramTitle?.text = item.nam_epg_th

            holder.mProgramTitle?.typeface = MyApplication.FONT_MAIN_REGULAR
            holder.mChannelVerticalItem?.setOnClickListener(this)
            // The tag is keyed by a string resource id so it cannot clash with other tags. It
            // holds the bind-time position, which stays current because setData rebinds every row.
            holder.mChannelVerticalItem?.setTag(R.string.tag_position_live_channel_list, position)
            // Any exception while starting the load is caught and ignored, including one from the
            // !! on a missing image view. In that case the content description below is not set
            // either.
            try {
                context?.let {
                    GlideApp.with(it)
                        .load(item.channel_image)
                        .signature(cacheSignature)
                        .error(R.drawable.no_images)
                        .placeholder(R.color.transparent)
                        .override(160, 160)
                        .fitCenter()
                        .into(holder.mChannelImg!!)
                }
                holder.mChannelImg?.contentDescription = item.nam_channel_th
            } catch (e: Exception) {
            }
        }
    }

    override fun onClick(v: View?) {
        val id =  v?.id
        when(id) {
            R.id.channelVerticalItem -> {
                // The tag is always set as an Int in onBindViewHolder. The item is looked up again
                // because the list may have been replaced since the row was bound.
                val position = v?.getTag(R.string.tag_position_live_channel_list) as Int
                val item = chLives.getOrNull(position)
                if (item != null) {
                    callback.onItemClick(item, position)
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return chLives.size
    }

    companion object {
        private val TAG = "LiveChannelVerticalList"
        /**
         * 86400 * 1000 = 86,400,000 ms, which is one day and fits in an Int.
         */
        private val CACHE_TIME_CHANNEL_LOGO_MSECS = 86400 * 1000
    }

    inner class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView){
        var mChannelImg: ImageView? = itemView.findViewById(R.id.channelImageView)
        var mProgramTitle: TextView? = itemView.findViewById(R.id.programTitle)
        var mChannelVerticalItem: View? = itemView.findViewById(R.id.channelVerticalItem)


    }

    // Key changes once per day, so cached channel logos are refreshed daily
    private val cacheSignature: Key
        get() {
            // timeInMillis counts from the epoch, so the key changes at UTC midnight. For example,
            // 1,000,000,000,000 / 86,400,000 = 11574 after integer division, giving the key
            // "11574".
            val currentTimeChannels = Calendar.getInstance()
            val key = (currentTimeChannels.timeInMillis / CACHE_TIME_CHANNEL_LOGO_MSECS).toString()
            return ObjectKey(key)
        }

    fun setData(channels: ArrayList<FeedModel>) {
        // The caller's list is stored by reference. Later changes the caller makes to it show up
        // only on the next rebind.
        chLives = channels
        notifyDataSetChanged()
    }

}
