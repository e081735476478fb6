/*
 * Turns a list of FeedModel into channel-logo rows, each showing a logo, a title and an ad badge.
 * Binding writes the row position into a tag on the logo view. The adapter itself is the click
 * listener for every row, so onClick reads that tag to find the item and passes it to
 * OnClickCallback. Logos load through Glide with a cache signature that changes once per day.
 * setData swaps the whole list and redraws every row.
 */
package net.evvotec.app.dltvelearning.livechannelbar

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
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
import net.evvotec.app.dltvelearning.GlideRequest
import net.evvotec.app.dltvelearning.R
import net.evvotec.app.dltvelearning.webapi.datamodel.FeedModel

/**
 * The constructor arguments are copied into nullable fields in init. The context is used only for
 * Glide, so a null context skips image loading.
 */
class LiveChannelListAdapter(cntx: Context?, chLives: ArrayList<FeedModel>, cb: OnClickCallback):
    RecyclerView.Adapter<LiveChannelListAdapter.ViewHolder>(),
    View.OnClickListener{
    private  var callback: OnClickCallback? = null
    private  var chLives : ArrayList<FeedModel>? = null
    private  var context : Context? = null

    init {
        context = cntx
        callback = cb
        this.chLives = chLives
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val rootView = inflater.inflate(R.layout.recycle_view_live_channel_item, parent, false)

        return ViewHolder(rootView)
    }

    @SuppressLint("ResourceType")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull means a position outside the current list binds nothing.
        val chItem = chLives?.getOrNull(position)
        if (chItem != null)
        {
            // The row's position is stored under this resource key, and onClick reads it back to
            // look up the item.
            holder?.mChannelImg?.setTag(R.string.tag_position_live_channel_list, position)
            holder?.mChannelImg?.setOnClickListener(this)

            holder?.mChannelTitle?.text = chItem.nam_channel_th
            // Any exception from building or starting the Glide request is swallowed. The pin
            // styling below is still applied either way.
            try {
                context?.let {
                    val requestBuilder: GlideRequest<Drawable> = GlideApp.with(it)
                        .load(chItem.channel_image)
                        .signature(getCacheSignature())

                        .error(R.drawable.no_images)
                        .placeholder(R.color.transparent)
                        .override(160, 160)
                        .fitCenter()
                    requestBuilder.into(holder.mChannelImg!!)
                }
                holder?.mChannelImg?.contentDescription = chItem.nam_channel_th
            }
            catch (ex: Exception) {

            }

            // Rows are recycled, so both branches set background, title colour and badge
            // visibility. Otherwise a row could keep another channel's style. A value of 0 gets
            // the plain style, and any other value gets the pinned style.
            if (chItem.channel_pin == 0) {
                holder?.mChannelImg?.setBackgroundResource(R.drawable.circle_channel)
                holder?.mChannelTitle?.setTextColor(Color.BLACK)
                holder?.mAdImg?.setVisibility(View.INVISIBLE)
            } else {
                holder?.mChannelImg?.setBackgroundResource(R.drawable.circle_channel_pin)
                holder?.mChannelTitle?.setTextColor(Color.parseColor("#08a4f7"))
                holder?.mAdImg?.setVisibility(View.VISIBLE)
            }
        }
    }

    override fun onClick(v: View?) {
        if (v != null)
        {
            // Only taps on the logo view are handled; the title and badge are not clickable here.
            when(v.id) {
                R.id.channelImageView -> {
                    // The position is the one recorded at bind time. getOrNull keeps a position
                    // that is out of range for the current list from being used.
                    val position : Int = v.getTag(R.string.tag_position_live_channel_list) as Int
                    var item : FeedModel? = this.chLives?.getOrNull(position)
                    if (item != null)
                    {
                        callback?.onItemClick(item, position)
                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        return this.chLives!!.size
    }

    /**
     * Glide treats a new signature as a new cache entry, so each logo is fetched again when the
     * day number changes.
     */
    private  fun getCacheSignature() : Key{

        // Return constant signature if cache-able item is changed only daily.
        val cal = Calendar.getInstance()

        // Whole days since the epoch, in UTC. For example, 172,800,000 ms divided by 86,400,000
        // gives key "2", which stays the same until the next midnight UTC.
        val key = cal.timeInMillis/CACHE_TIME_CHANNEL_LOGO_MSECS
        return ObjectKey(key.toString())
    }

    /**
     * Replaces the list reference and refreshes every row, with no per-item diffing.
     */
    fun setData(chLives: ArrayList<FeedModel>){
        this.chLives = chLives
        this.notifyDataSetChanged()
    }
    /**
     * Looks up the three views once per holder, so binding does not search the layout again.
     */
    inner class ViewHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var mChannelImg : ImageView? = null
        var mAdImg : ImageView? = null
        var mChannelTitle: TextView? = null

        init {
            mChannelImg = itemView.findViewById(R.id.channelImageView)
            mAdImg = itemView.findViewById(R.id.AdImageView)
            mChannelTitle = itemView.findViewById(R.id.channelTitle)
        }
    }

    interface OnClickCallback {
        fun onItemClick(feedModel: FeedModel, position:Int)
    }

    companion object {
        private const val TAG = "LiveChannelListAdapter"
        /**
         * 86,400,000 ms, which is one day and fits in an Int.
         */
        private const val CACHE_TIME_CHANNEL_LOGO_MSECS : Int = 1*24*60*60*1000
    }
}
