/*
 * Shows a screen with two vertical lists, a VOD menu and its sub-menu, both filled from the same
 * VodMenu list that VodMenuManager delivers through a callback. onActivityCreated gives both
 * RecyclerViews their layout managers. Each onResumeFragment call then either shows a no-data
 * label or reloads the list. A menu click stores the position in VodMenuManager and pushes it into
 * both adapters as lastMenu, so the highlight and the sub-menu content follow it. A sub-menu click
 * reads tags from the clicked view and opens VodPageActivity with them as extras.
 */
package net.evvotec.app.dltvelearning.vod

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.evvotec.app.dltvelearning.FragmentLifecycle
import net.evvotec.app.dltvelearning.MyApplication
import net.evvotec.app.dltvelearning.R
import net.evvotec.app.dltvelearning.VodPageActivity
import net.evvotec.app.dltvelearning.model.CommunityItem
import net.evvotec.app.dltvelearning.webapi.datamodel.VodMenu

class VodFragment : Fragment() ,FragmentLifecycle ,VodMenuAdapter.OnClickCallback ,VodSubMenuAdapter.OnClickCallback
{
    private var mVodMenuRecyclerView : RecyclerView? = null
    private var mVodSubMenuRecyclerView : RecyclerView? = null
    // When true, onResumeFragment hides both lists and shows the no-data label instead of loading.
    private var showNoData : Boolean = false
    // Both adapters are created on the first menu callback and kept for the life of the fragment.
    private var vodMenuAdapter : VodMenuAdapter? = null
    private var mVodSubMenuAdapter : VodSubMenuAdapter? = null

    companion object
    {
        const val TAG = "VodFragment"

        @JvmStatic
        fun newInstance(): VodFragment
        {
            // The arguments bundle is empty, so nothing is read from it later.
            return VodFragment().apply {
                val args = Bundle().apply { }
                arguments = args
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        return inflater.inflate(R.layout.fragment_vod, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?)
    {
        super.onActivityCreated(savedInstanceState)
        // This runs after onCreateView, so view already holds the inflated fragment_vod layout
        // here.
        mVodMenuRecyclerView = view!!.findViewById<View>(R.id.recyclerView_vodMenu) as RecyclerView
        mVodMenuRecyclerView!!.layoutManager = LinearLayoutManager(activity ,RecyclerView.VERTICAL ,false)

        mVodSubMenuRecyclerView = view!!.findViewById<View>(R.id.recyclerView_vodSubMenu) as RecyclerView
        mVodSubMenuRecyclerView!!.layoutManager = LinearLayoutManager(activity ,RecyclerView.VERTICAL ,false)
    }

    override fun onResumeFragment()
    {
        if(showNoData == true)
        {
            mVodMenuRecyclerView?.visibility = View.INVISIBLE
            mVodSubMenuRecyclerView?.visibility = View.INVISIBLE

            val lblNoData = view!!.findViewById<View>(R.id.lblNoData) as TextView
            lblNoData.typeface = MyApplication.FONT_MAIN_REGULAR
            lblNoData.visibility = View.VISIBLE
        }
        else
        {
            reloadVodMenuList()
        }
    }

    private fun reloadVodMenuList()
    {
        VodMenuManager.getInstant().getVodMenuList(object : VodMenuManager.VodMenuManagerCallback
        {
            override fun onReceiveVodMenu(vodMenu: ArrayList<VodMenu>, lastMenu: Int)
            {
                // Later callbacks reuse the existing adapters, which keep the list object they
                // were built with, and only call notifyDataSetChanged.
                if(vodMenuAdapter == null)
                {
                    vodMenuAdapter =  VodMenuAdapter(context, vodMenu, lastMenu, this@VodFragment)
                    mVodMenuRecyclerView?.adapter = vodMenuAdapter
                    val mVodMenuManager = mVodMenuRecyclerView?.layoutManager as? LinearLayoutManager

                    // Scrolls only when the selected index is below the last visible row. For
                    // example, with lastMenu 12 and row 7 last visible, the list jumps to 12.
                    // Without a layout manager the comparison uses 0.
                    if((mVodMenuManager?.findLastVisibleItemPosition() ?: 0) < lastMenu)
                    {
                        mVodMenuRecyclerView?.scrollToPosition(lastMenu)
                    }
                }
                mVodMenuRecyclerView?.adapter?.notifyDataSetChanged()

                if(mVodSubMenuAdapter == null)
                {
                    // Receives the same list and selected index as the menu adapter, so both lists
                    // start in step.
                    mVodSubMenuAdapter = VodSubMenuAdapter(context, vodMenu, lastMenu, this@VodFragment)
                    mVodSubMenuRecyclerView?.adapter = mVodSubMenuAdapter
                }
                mVodSubMenuRecyclerView?.adapter?.notifyDataSetChanged()
            }
        })
    }

    override fun onPauseFragment()
    {

    }

    // Called by VodMenuAdapter with the tapped row position.
    override fun onMenuItemClick(position: Int)
    {
        VodMenuManager.getInstant().setLastSelectedMenu(position)

        // Update recycler view
        (mVodMenuRecyclerView?.adapter as? VodMenuAdapter)?.apply {
            this.lastMenu = position
            notifyDataSetChanged()
        }

        (mVodSubMenuRecyclerView?.adapter as? VodSubMenuAdapter)?.apply {
            lastMenu = position
            notifyDataSetChanged()
        }
    }

    override fun onSubMenuItemClick(view: View)
    {
        // The sub-menu row must carry Int tags under these keys, because the casts on these two
        // lines are not optional.
        val channelID = view.getTag(R.string.tag_vod_channel_id) as Int
        val subjectID = view.getTag(R.string.tag_vod_subject_id) as Int
        // Used as the title when the row has no CommunityItem tag.
        var communityName = getString(R.string.title_activity_vod)
        val communityItem = view.getTag(R.string.tag_id_community_item) as? CommunityItem
        if (communityItem != null)
        {
            communityName = communityItem.community_name
        }
        val i = Intent(activity ,VodPageActivity::class.java)
        i.putExtra("EXTRA_VOD_CHANNEL_ID" ,channelID)
        i.putExtra("EXTRA_VOD_SUBJECT_ID" ,subjectID)
        i.putExtra("CommunityItem" ,communityItem)
        i.putExtra("EXTRA_COMMUNITY_NAME" ,communityName)
        // The member count is always sent as 0 from this screen.
        i.putExtra("EXTRA_COMMUNITY_MEMBER_COUNT" ,0)
        startActivity(i)
    }
}
