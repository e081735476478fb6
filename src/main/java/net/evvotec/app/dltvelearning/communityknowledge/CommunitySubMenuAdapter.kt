/*
 * Lists the sub-communities of one menu group in a RecyclerView, with the group chosen by lastMenu
 * as an index into communityMenus. Each row shows the Thai program type name and loads the image
 * URL through the shared Picasso instance while a progress bar spins. The label and the image both
 * carry the row position as a tag and send their clicks to the adapter itself. The adapter then
 * builds a CommunityItem from that sub-community, attaches it to the clicked view and hands the
 * view to OnClickCallback.
 */
package net.evvotec.app.dltvelearning.communityknowledge

import android.content.Context
import androidx.recyclerview.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import com.squareup.picasso.Callback

import net.evvotec.app.dltvelearning.MyApplication
import net.evvotec.app.dltvelearning.R
import net.evvotec.app.dltvelearning.utilities.PicassoCache
import net.evvotec.app.dltvelearning.WebAPIs.datamodel.communityMenu
import net.evvotec.app.dltvelearning.model.CommunityItem

class CommunitySubMenuAdapter(context: Context?, communityMenus: ArrayList<communityMenu>, lastMenu: Int, callback: OnClickCallback) : RecyclerView.Adapter<CommunitySubMenuAdapter.ViewHolder>(),  View.OnClickListener {
    private var context = context
    private var communityMenus = communityMenus
    private var callback: OnClickCallback = callback
    /**
     * Index into communityMenus of the group being listed; it must be a valid index for binding
     * and counting to work.
     */
    var lastMenu = lastMenu
    private val TAG = CommunitySubMenuAdapter::class.java.simpleName

    interface OnClickCallback {
        fun onSubMenuItemClick(view: View)
    }

    override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent?.context).inflate(R.layout.recycle_view_community_sub_group_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder?, position: Int) {
        // The position indexes the selected group's sub-list, the same list whose size
        // getItemCount reports.
        val item = communityMenus[lastMenu].sub_communities!![position]

        if (holder != null) {
            holder.mCommunitySubMenuLabel!!.text = item.program_type_name_th
            holder.mCommunitySubMenuLabel!!.typeface = MyApplication.FONT_SUKHUMVITSET_BOLD
            // The position is kept in a keyed tag so that onClick can find the sub-community from
            // the clicked view alone.
            holder.mCommunitySubMenuLabel!!.setTag(R.string.tag_position_community_sub_menu, position)
            holder.mCommunitySubMenuLabel!!.setOnClickListener(this)

            // The image and its click handler are set up only when a context was supplied, because
            // Picasso needs one; with a null context the row shows just the label.
            context?.let { ctx ->

                holder.mCommunitySubMenuImg!!.setTag(R.string.tag_position_community_sub_menu, position)
                holder.mCommunitySubMenuImg!!.setOnClickListener(this)
                // The progress bar is shown on every bind and hidden on both success and error, so
                // a failed load does not leave it spinning.
                holder.mCommunitySubMenuProgress!!.visibility = View.VISIBLE
                PicassoCache().getSharedInstance(ctx!!)
                        .load(item.url_image)
                        .fit()
                        .centerInside()
                        .placeholder(R.color.transparent)
                        .into(holder.mCommunitySubMenuImg, object: Callback {
                            override fun onSuccess() {
                                holder.mCommunitySubMenuProgress!!.visibility = View.GONE
                            }

                            override fun onError() {
                                holder.mCommunitySubMenuProgress!!.visibility = View.GONE
                            }
                        })
            }
        }
    }

    override fun getItemCount(): Int {
        // The row count is the size of the selected group's sub-list; for example, lastMenu 1 with
        // group 1 holding 4 sub-communities gives 4 rows.
        return if (communityMenus == null) { 0 } else { communityMenus[lastMenu].sub_communities!!.size }
    }

    inner class ViewHolder : RecyclerView.ViewHolder {
        var mCommunitySubMenuImg: ImageView? = null
        var mCommunitySubMenuLabel: TextView? = null
        var mCommunitySubMenuProgress: ProgressBar? = null

        constructor(itemView: View) : super(itemView) {
            mCommunitySubMenuImg = itemView.findViewById(R.id.communitySubMenuImg)
            mCommunitySubMenuLabel = itemView.findViewById(R.id.communitySubMenuLabel)
            mCommunitySubMenuProgress = itemView.findViewById(R.id.communitySubMenuProgress)
        }
    }

    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.communitySubMenuImg,
                R.id.communitySubMenuLabel -> {
                    // Both clickable views received this tag in onBindViewHolder, so the Int cast
                    // works for either id.
                    val position = v.getTag(R.string.tag_position_community_sub_menu) as Int
                    Log.d(TAG, "lastMenu=$lastMenu, position=$position, v.id=${v.id}")
                    communityMenus[lastMenu]?.let { menu ->
                        menu.sub_communities?.let { sub ->
                            sub[position]?.let {
                                val item = CommunityItem()
                                item.community_name = it.community_name
                                // program_type_id arrives as a string and is converted here; a
                                // non-numeric value throws NumberFormatException.
                                item.program_type_id = it.program_type_id!!.toInt()
                                item.program_type_name_en = it.program_type_name_en
                                item.program_type_name_th = it.program_type_name_th
                                item.url_image = it.url_image

                                // The item goes under a keyed tag and its numeric id into the
                                // plain tag, so the callback can read either one from the view it
                                // receives.
                                v.setTag(R.string.tag_id_community_item, item)
                                v.setTag(item.program_type_id)

                                callback.onSubMenuItemClick(v)
                            }
                        }
                    }
                }
            }
        }
    }
}
