/*
 * Shows the sub-menus of one top-level VOD menu as a RecyclerView list and turns a tap into tagged
 * data for the caller. lastMenu picks the top menu in vodMenus, and both the item count and
 * binding read that menu's sub_menu list, so an index out of range or a missing list gives an
 * empty list. Binding sets the label and loads an image through Glide, falling back to a channel
 * logo URL built from the sub-menu id. A tap goes to the adapter's own onClick, which reads the
 * position tag set during binding, puts a CommunityItem and menu id tags on the view, and passes
 * the view to OnClickCallback.
 */
package net.evvotec.app.dltvelearning.vod

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.signature.ObjectKey
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import net.evvotec.app.dltvelearning.GlideApp
import net.evvotec.app.dltvelearning.MyApplication
import net.evvotec.app.dltvelearning.R
import net.evvotec.app.dltvelearning.model.CommunityItem
import net.evvotec.app.dltvelearning.webapi.datamodel.VodMenu

class VodSubMenuAdapter(private var context: Context?, private var vodMenus: ArrayList<VodMenu>, var lastMenu: Int, private var callback: OnClickCallback): RecyclerView.Adapter<VodSubMenuAdapter.ViewHolder>(), View.OnClickListener {

    interface OnClickCallback{
        fun onSubMenuItemClick(view: View)
    }

    companion object{
        const val TAG = "VodSubMenuAdapter"
    }

    /**
     * The Glide cache key is the year plus the week number, fixed when the adapter is built.
     * Cached images are reused while the key stays the same, and an adapter created in a later
     * week loads them again.
     */
    private var cacheSignature = ObjectKey(SimpleDateFormat("yyyy-ww", Locale.US).format(Date()))

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.recycle_view_vod_sub_group_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        val v = vodMenus.getOrNull(lastMenu)
        v?.let { menu ->
            menu.sub_menu?.let { sub_menu_list ->
                sub_menu_list.getOrNull(position)?.let { sub_menu ->
                    var label = sub_menu.name
                    if (label == null) label = ""
                    var img_url = sub_menu.url_image
                    // A missing id becomes 0, and the %02d format pads it to two digits: id 7
                    // gives 07_channel_logo.png and id 0 gives 00_channel_logo.png.
                    val idx = sub_menu.id ?: 0
                    val img_default = String.format("%02d_channel_logo.png", idx)
                    // The base site comes from the dltv.site.url system property or its default.
                    // This URL is used as the image when url_image is null or empty, and also as
                    // the Glide error fallback.
                    val url_def = System.getProperty("dltv.site.url", "https://dltv.ac.th") + "/upload/data/channels/"+img_default
                    if (img_url.isNullOrEmpty()) {
                        img_url = url_def
                    }
                    holder.mVodSubMenuLabel?.text = label
                    holder.mVodSubMenuLabel?.setTypeface(MyApplication.FONT_SUKHUMVITSET_BOLD)

                    // One listener serves every row, so this stored position is how onClick finds
                    // which sub-menu was tapped.
                    holder.mContainer?.setTag(R.string.tag_position_vod_sub_menu, position)
                    holder.mContainer?.setOnClickListener(this)

                    try {
                        val rm = context
                        rm?.let {
                            GlideApp.with(it).load(img_url).placeholder(R.color.transparent)
                                    .error(GlideApp.with(it).load(url_def))
                                    .fallback(R.drawable.no_images)
                                    .fitCenter()
                                    .signature(cacheSignature)
                                    .into(holder.mVodSubMenuImg!!)
                        }
                    } catch (ex: Exception){

                    }
                }
            }
        }
    }

    override fun getItemCount(): Int {
        val v = vodMenus.getOrNull(lastMenu)
        v?.let {  holder->
            holder.sub_menu?.let {
                return it.size
            }
        }
        return 0
    }

    override fun onClick(v: View) {
        when (v.id){
            // Only views with the container id are handled, matching the rows where binding set
            // this listener.
            R.id.container->{
                val position = v.getTag(R.string.tag_position_vod_sub_menu) as? Int
                position?.let {
                    Log.d(TAG, "lastMenu=$lastMenu, position=$position, v.id=${v.id}")
                    vodMenus.getOrNull(lastMenu)?.let {  top_menu ->

                        top_menu.sub_menu?.let { sub_menu_list ->
                            sub_menu_list.getOrNull(position)?.let { sub_menu ->
                                val item = CommunityItem().apply {
                                    community_name = top_menu.name+" "+sub_menu.name
                                    sub_menu.id?.let {
                                        program_type_id = it
                                    }

                                    program_type_name_en = sub_menu.name
                                    program_type_name_th = sub_menu.name
                                    url_image = sub_menu.url_image
                                    // The CommunityItem is stored on the tapped view so the
                                    // callback can read it back from the tag.
                                    v.setTag(R.string.tag_id_community_item, this)
                                }
                                if (top_menu.type.equals("subject")){
                                    v.setTag(R.string.tag_vod_subject_id, top_menu.id)
                                } else if (top_menu.type.equals("channel")){
                                    v.setTag(R.string.tag_vod_channel_id, top_menu.id)
                                }
                                // Sub-menu tags are set after the top-menu ones, so for the same
                                // key the sub-menu id wins. A channel top menu with id 3 and a
                                // subject sub-menu with id 12 give channel 3 and subject 12. If
                                // both are subjects, the subject tag ends as 12.
                                if (sub_menu.type.equals("subject")){
                                    v.setTag(R.string.tag_vod_subject_id, sub_menu.id)
                                } else if (sub_menu.type.equals("channel")){
                                    v.setTag(R.string.tag_vod_channel_id, sub_menu.id)
                                }
                                // The view's plain tag also carries the program type id, which
                                // comes from the sub-menu id when that id is not null.
                                v.setTag(item.program_type_id)
                                callback.onSubMenuItemClick(v)
                            }
                        }
                    }

                }
            }
        }
    }

    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        var mContainer : View? = itemView.findViewById(R.id.container)
        var mVodSubMenuImg : ImageView? = itemView.findViewById(R.id.vodSubMenuImg)
        var mVodSubMenuLabel : TextView? = itemView.findViewById(R.id.vodSubMenuLabel)

        init {
            // The image view starts hidden; binding loads the image into it but does not change
            // its visibility.
            mVodSubMenuImg?.visibility = View.GONE
        }
    }

}
