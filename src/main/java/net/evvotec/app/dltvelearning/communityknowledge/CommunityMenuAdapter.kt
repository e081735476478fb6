/*
 * Binds the community group list into rows, each with a label and an index image, and highlights
 * the row whose position equals lastMenu. The adapter is its own click listener. Each label stores
 * its position as its tag, and onClick reads that tag back and passes it to the callback. The
 * adapter never changes lastMenu itself; the owner assigns it and asks for a rebind.
 */
package net.evvotec.app.dltvelearning.communityknowledge

import android.content.Context
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import java.util.ArrayList

import net.evvotec.app.dltvelearning.MyApplication
import net.evvotec.app.dltvelearning.R
import net.evvotec.app.dltvelearning.WebAPIs.datamodel.communityMenu

class CommunityMenuAdapter(private var context: Context?, private var communityMenus: ArrayList<communityMenu>, var lastMenu: Int, private var callback: OnClickCallback) : RecyclerView.Adapter<CommunityMenuAdapter.ViewHolder>(), View.OnClickListener {

	private val TAG = "CommunityMenuAdapter"

	override fun onCreateViewHolder(parent: ViewGroup?, viewType: Int): ViewHolder {
		val viewItem = LayoutInflater.from(parent?.context).inflate(R.layout.recycle_view_community_group_item, parent, false)
		return ViewHolder(viewItem)
	}

	/**
	 * Example: with lastMenu 2, row 2 gets the tab indicator colour and a visible index image,
	 * while every other row gets the menu colour and an invisible image that still keeps its
	 * space. With a null context no colour or image change is made, so recycled rows keep their
	 * previous look.
	 */
	override fun onBindViewHolder(holder: ViewHolder?, position: Int) {

		val menu = communityMenus[position]
		holder?.let {
			it.mCommunityMenuLabel!!.setText(menu.community_group_name)
			it.mCommunityMenuLabel!!.typeface = MyApplication.FONT_SUKHUMVITSET_BOLD
			// The tag is rewritten on every bind, so after recycling it still holds the position
			// that onClick reports.
			it.mCommunityMenuLabel!!.tag = position
			it.mCommunityMenuLabel!!.setOnClickListener(this)
			if (null != context) {
				if (lastMenu == position) {
					it.mCommunityMenuLabel!!.setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_tab_indicator))
					it.mCommunityMenuIndexImg!!.visibility = View.VISIBLE
				} else {
					it.mCommunityMenuLabel!!.setBackgroundColor(ContextCompat.getColor(context!!, R.color.color_communiuty_menu))
					it.mCommunityMenuIndexImg!!.visibility = View.INVISIBLE
				}
			}
		}
	}

	override fun getItemCount(): Int {

		var count = 0
		if (null != communityMenus) {
			count = communityMenus.size
		}
		return count
	}

	inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

		internal var mCommunityMenuIndexImg: ImageView? = null
		internal var mCommunityMenuLabel: TextView? = null

		init {

			//****************************************************************************************
			//
			// get item view and component
			//
			//****************************************************************************************
			mCommunityMenuIndexImg = itemView.findViewById(R.id.communityMenuIndexImg)
			mCommunityMenuLabel = itemView.findViewById<TextView>(R.id.communityMenuLabel)

		}

	}

	interface OnClickCallback {
		fun onMenuItemClick(position: Int)
	}

	/**
	 * Only clicks on views with the label id are handled; the position comes from the tag set in
	 * onBindViewHolder.
	 */
	override fun onClick(v: View?) {

		v?.let {
			when (it.getId()) {
				R.id.communityMenuLabel -> {
					val position = v.tag as Int
					callback.onMenuItemClick(position)
				}
			}
		}
	}

}
