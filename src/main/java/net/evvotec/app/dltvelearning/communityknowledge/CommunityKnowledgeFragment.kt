/*
 * Shows community knowledge in two grids: a one-column list of community groups and, below it, a
 * two-column grid built from the same group list. On resume it either shows a no-data label or
 * asks CommunityMenuManager for the menu. When the menu arrives, both adapters are created once
 * from the received list and selected index. Clicking a group stores the index in the manager and
 * pushes it to both adapters. Clicking a sub-menu entry opens VodPageActivity with the item read
 * from the clicked view's tags.
 */
package net.evvotec.app.dltvelearning.communityknowledge

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import java.io.Serializable
import java.util.ArrayList

import net.evvotec.app.dltvelearning.VodPageActivity
import net.evvotec.app.dltvelearning.FragmentLifecycle
import net.evvotec.app.dltvelearning.MyApplication
import net.evvotec.app.dltvelearning.R
import net.evvotec.app.dltvelearning.WebAPIs.datamodel.communityMenu
import net.evvotec.app.dltvelearning.model.CommunityItem

/**
 * Community
 */
class CommunityKnowledgeFragment : Fragment(), FragmentLifecycle, 
	CommunityMenuAdapter.OnClickCallback, CommunitySubMenuAdapter.OnClickCallback {

	/**
	 * Factory that sets an empty arguments bundle; nothing in this fragment reads arguments.
	 */
	companion object {
		@JvmStatic
		fun newInstance() = CommunityKnowledgeFragment().apply {
			arguments = Bundle().apply {
			}
		}
	}

	private val TAG = "CommunityKnowledgeFragment"

	private var communityMenuAdapter: CommunityMenuAdapter? = null

	private var communitySubMenuAdapter: CommunitySubMenuAdapter? = null

	/**
	 * Chooses the path in onResumeFragment: while true, both lists stay hidden, only the no-data
	 * label is shown, and no menu request is made.
	 */
	private var showNoData = true

	internal var mCommunityMenuRecyclerView: RecyclerView? = null

	internal var mCommunitySubMenuRecyclerView: RecyclerView? = null

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
	}

	override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
		// Inflate the layout for this fragment
		return inflater.inflate(R.layout.fragment_community_knowledge, container, false)
	}

	/**
	 * Views are looked up here, after onCreateView, so both recycler fields are set before the
	 * resume and click handlers use them; the menu grid gets 1 column and the sub-menu grid 2.
	 */
	override fun onActivityCreated(savedInstanceState: Bundle?) {
		super.onActivityCreated(savedInstanceState)
		mCommunityMenuRecyclerView = view!!.findViewById<View>(R.id.recyclerView_communityMenu) as RecyclerView
		mCommunityMenuRecyclerView!!.layoutManager = GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false)

		mCommunitySubMenuRecyclerView = view!!.findViewById<View>(R.id.recyclerView_communitySubMenu) as RecyclerView
		mCommunitySubMenuRecyclerView!!.layoutManager = GridLayoutManager(activity, 2, GridLayoutManager.VERTICAL, false)

	}

	override fun onResumeFragment() {
		if (showNoData) {
			mCommunityMenuRecyclerView?.visibility = View.INVISIBLE
			mCommunitySubMenuRecyclerView?.visibility = View.INVISIBLE
			val nodata = view!!.findViewById<View>(R.id.lblNoData) as TextView
			nodata.typeface = MyApplication.FONT_MAIN_REGULAR
			nodata.visibility = View.VISIBLE
			return
		} else {
			reloadCommunityKnowledgeList()
		}
	}

	override fun onPauseFragment() {
	}

	private fun reloadCommunityKnowledgeList() {
		// Adapters are built only on the first callback and keep that list and index; later
		// callbacks hand their list to neither adapter and only request a full rebind.
		CommunityMenuManager.instant.getCommunityMenu(object : CommunityMenuManager.CommunityMenuManagerCallback {
			override fun onReceiveCommunityMenu(commMenu: ArrayList<communityMenu>, lastMenu: Int) {
				//setup adapter
				if (communityMenuAdapter == null) {
					communityMenuAdapter = CommunityMenuAdapter(context, commMenu, lastMenu, this@CommunityKnowledgeFragment)
					mCommunityMenuRecyclerView?.adapter = communityMenuAdapter

				}
				mCommunityMenuRecyclerView?.adapter?.notifyDataSetChanged()

				//setup adapter
				if (communitySubMenuAdapter == null) {
					communitySubMenuAdapter = CommunitySubMenuAdapter(context, commMenu, lastMenu, this@CommunityKnowledgeFragment)
					mCommunitySubMenuRecyclerView?.adapter = communitySubMenuAdapter
				}
				mCommunitySubMenuRecyclerView?.adapter?.notifyDataSetChanged()
			}

		})
	}

	/**
	 * implements on click callback
	 */
	override fun onMenuItemClick(position: Int) {
		// The selection is saved in CommunityMenuManager and also given to both adapters, which
		// each receive the same index and a full rebind so the highlight moves.
		CommunityMenuManager.instant.setSelectMenuLast(position)
		(mCommunityMenuRecyclerView?.adapter as? CommunityMenuAdapter)?.let {
			it.lastMenu = position
			it.notifyDataSetChanged()
		}
		(mCommunitySubMenuRecyclerView?.adapter as? CommunitySubMenuAdapter)?.let {
			it.lastMenu = position
			it.notifyDataSetChanged()

		}
	}

	override fun onSubMenuItemClick(view: View) {
		// The plain tag must be an Int, sent as the program type id, and the keyed tag a
		// CommunityItem; either cast throws if the view was bound without them.
		val tag = view.tag as Int
		val item = view.getTag(R.string.tag_id_community_item) as CommunityItem
		// The title falls back to the community activity title string when no item is present.
		var title = if (item != null) item.community_name else getString(R.string.title_activity_community)
		val newIntent = Intent(activity, VodPageActivity::class.java)
		newIntent.putExtra("EXTRA_PROGRAM_TYPE_ID", tag)
		newIntent.putExtra("CommunityItem", item as Serializable)
		newIntent.putExtra("EXTRA_COMMUNITY_NAME", title)
		// The member count is always sent as 0 from here.
		newIntent.putExtra("EXTRA_COMMUNITY_MEMBER_COUNT", 0)
		startActivity(newIntent)

	}

}
