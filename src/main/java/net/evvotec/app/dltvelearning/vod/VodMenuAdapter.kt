/*
 * Binds each VodMenu to a row that shows its name, a logo loaded with Glide and a highlight when
 * its position equals lastMenu. The owning fragment changes lastMenu and calls
 * notifyDataSetChanged to move the highlight. Each row's container stores its position as a tag
 * and uses this adapter as its click listener. onClick then reads that tag and reports the
 * position through OnClickCallback.
 */
package net.evvotec.app.dltvelearning.vod

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.signature.ObjectKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import net.evvotec.app.dltvelearning.GlideApp
import net.evvotec.app.dltvelearning.MyApplication
import net.evvotec.app.dltvelearning.R
import net.evvotec.app.dltvelearning.webapi.datamodel.VodMenu

class VodMenuAdapter(
        private val context: Context?
        ,private val vodMenus: ArrayList<VodMenu>
        ,var lastMenu: Int
        ,private val callback: OnClickCallback): RecyclerView.Adapter<VodMenuAdapter.ViewHolder>(), View.OnClickListener
{
    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)
    {
        var mContainer: View? = itemView.findViewById(R.id.container)
        var mVodMenuImg: ImageView? = itemView.findViewById(R.id.vodMenuImg)
        var mVodMenuLabel: TextView? = itemView.findViewById(R.id.vodMenuLabel)
        var mVodMenuIndexImg: ImageView? = itemView.findViewById(R.id.vodMenuIndexImg)
    }

    interface OnClickCallback
    {
        fun onMenuItemClick(position: Int)
    }

    // A Glide cache key built from the year and week number, so cached logos are loaded again once
    // the week changes.
    private val cacheSignature: ObjectKey

    init
    {
        // Create a date string to be used as a timestamp for caching images
        val sdf = SimpleDateFormat("yyyy-ww" ,Locale.US)
        cacheSignature = ObjectKey(sdf.format(Date()))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder
    {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recycle_view_vod_group_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int)
    {
        // A position outside the list leaves the holder exactly as it was last bound.
        val vodMenu = vodMenus.getOrNull(position)
        if (vodMenu != null)
        {
            val menuName = vodMenu.name ?:""
            val menuImage = vodMenu.url_image
            val channelID = vodMenu.id ?: 0
            // Pads the id to two digits, so id 5 gives "05_channel_logo.png" and id 123 gives
            // "123_channel_logo.png". A null id gives "00_channel_logo.png".
            val productLogo = String.format("%02d_channel_logo.png" ,channelID)
            val imageThumbnail = System.getProperty("dltv.media.url", "https://media.example") + "/upload/data/channels/" + productLogo
            // The menu's own image URL wins, and the channel logo URL is used only when it is null
            // or empty.
            val image = if (menuImage.isNullOrEmpty()) imageThumbnail else menuImage

            holder.mVodMenuLabel?.apply {
                text = menuName
                typeface = MyApplication.FONT_SUKHUMVITSET_BOLD
            }

            holder.mContainer?.apply {
                // The position is stored at bind time and read back in onClick.
                tag = position
                setOnClickListener(this@VodMenuAdapter)
            }

            try
            {
                if (context != null)
                {
                    // If the main image fails, Glide loads the channel logo URL instead. The
                    // weekly signature keeps cached results for the rest of the week.
                    GlideApp.with(context)
                        .load(image)
                        .placeholder(R.color.transparent)
                        .error(GlideApp.with(context).load(imageThumbnail))
                        .fallback(R.drawable.no_images)
                        .fitCenter()
                        .signature(cacheSignature)
                        .into(holder.mVodMenuImg!!)
                }
            }
            catch (e: Exception)
            {
                // Image loading errors are ignored
            }

            context?.apply {
                // Is this menu item the selected one?
                if (lastMenu == position)
                {
                    holder.mContainer?.setBackgroundColor(ContextCompat.getColor(this ,R.color.color_tab_indicator))
                    holder.mVodMenuLabel?.setBackgroundColor(ContextCompat.getColor(this ,R.color.color_tab_indicator))
                    holder.mVodMenuIndexImg?.visibility = View.VISIBLE
                }
                else
                {
                    holder.mContainer?.setBackgroundColor(ContextCompat.getColor(this ,R.color.color_communiuty_menu))
                    holder.mVodMenuLabel?.setBackgroundColor(ContextCompat.getColor(this ,R.color.color_communiuty_menu))
                    holder.mVodMenuIndexImg?.visibility = View.INVISIBLE
                }
            }
        }
    }

    override fun getItemCount(): Int
    {
        return vodMenus.size
    }

    override fun onClick(v: View)
    {
        // Only clicks on a row container are handled, and a container without an Int tag is
        // ignored.
        when(v.id)
        {
            R.id.container ->
            {
                (v.tag as? Int)?.let {
                    callback.onMenuItemClick(it)
                }
            }
        }
    }

    companion object
    {
        const val TAG = "VodMenuAdapter"
    }
}
