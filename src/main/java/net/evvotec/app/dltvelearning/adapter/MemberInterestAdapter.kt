/*
 * Shows interest items as checkboxes in a RecyclerView and keeps each item's selected flag in step
 * with its checkbox. setData copies the given items into the adapter's own list and redraws.
 * onBindViewHolder sets the title and checked state while no listener is attached, then attaches a
 * new listener that writes the new state back to the item, stores it at the bound position and
 * hands the item to the listener set through setOnItemClickListener. Each holder tints its
 * checkbox with one color, using the compat helper below API 21.
 */
package net.evvotec.app.dltvelearning.adapter

import android.content.Context
import android.content.res.ColorStateList
import android.os.Build
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RelativeLayout

import androidx.core.widget.CompoundButtonCompat
import androidx.recyclerview.widget.RecyclerView

import com.androidquery.AQuery

import net.evvotec.app.dltvelearning.MyApplication
import net.evvotec.app.dltvelearning.R
import net.evvotec.app.dltvelearning.model.MemberInterestItem

class MemberInterestAdapter(context: Context) : RecyclerView.Adapter<MemberInterestAdapter.ViewHolder>() {

    private var context: Context = context
    private lateinit var aq: AQuery
    /**
     * Owned by the adapter and changed only through setData and the checkbox listener.
     */
    private var mInterestList = ArrayList<MemberInterestItem>()
    private var mItemClickListener: OnItemClickListener? = null
    private var bForSuggest = false

    init {
        aq = AQuery(this.context)
    }

    /**
     * Copies the elements rather than keeping the caller's list; an empty list clears every row.
     */
    fun setData(list: List<MemberInterestItem>) {
        mInterestList.clear()
        mInterestList.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mInterestList.size
    }

    override fun onBindViewHolder(communityViewHolder: ViewHolder, position: Int) {
        val item: MemberInterestItem
        item = mInterestList.get(position)

        communityViewHolder.listener = mItemClickListener

        // Detach the old listener so that setting the state does not fire it
        communityViewHolder.checkBox?.setOnCheckedChangeListener(null)
        communityViewHolder.checkBox?.text = item.title
        // Only a selected value equal to true checks the box.
        communityViewHolder.checkBox?.isChecked = item.selected == true

        communityViewHolder.checkBox?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(btnView: CompoundButton, isChecked: Boolean) {
                Log.i(TAG, "onBindViewHolder ${btnView.text} $isChecked ")
                // The item object is changed in place, so the new state stays with it and is still
                // there when the row is bound again.
                item!!.selected = isChecked
                mInterestList[position] = item

                // The field is read when the box changes, so a listener set after binding is still
                // called.
                if (mItemClickListener != null) {
                    mItemClickListener!!.onItemClick(item!!)
                }
            }
        })

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ViewHolder {
        val layoutId = R.layout.card_view_member_interest
        val view = LayoutInflater.from(viewGroup.context).inflate(layoutId, viewGroup, false)

        return ViewHolder(view)
    }

    fun setOnItemClickListener(itemClickListener: OnItemClickListener) {
        this.mItemClickListener = itemClickListener
    }

    interface OnItemClickListener {
        fun onItemClick(item: MemberInterestItem)
    }

    class ViewHolder(v: View) : RecyclerView.ViewHolder(v), View.OnClickListener {
        var listener: OnItemClickListener? = null

        var container: RelativeLayout? = null
        var checkBox: CheckBox? = null

        init {
            // The color is read once per holder and used for the checkbox tint below.
            val interestTextColors = v.resources.getColor(R.color.color_tab_indicator)
            checkBox = v.findViewById(R.id.checkBox)
            checkBox!!.typeface = MyApplication.FONT_SUKHUMVITSET_MEDIUM

            // The buttonTintList property cannot be used below API 21, so the compat helper
            // applies the tint there.
            if (Build.VERSION.SDK_INT < 21) {
                CompoundButtonCompat.setButtonTintList(checkBox!!, ColorStateList.valueOf(interestTextColors));
            }
            else
                checkBox!!.buttonTintList = ColorStateList.valueOf(interestTextColors)

            container?.setOnClickListener(this)
        }

        /**
         * Only logs the position; interest changes are reported through the checkbox listener set
         * in onBindViewHolder.
         */
        override fun onClick(view: View) {
            Log.d(TAG, "CommunityViewHolder OnClick, position = " + layoutPosition)
        }
    }

    companion object {
        private val TAG = MemberInterestAdapter::class.java.simpleName
        private const val MAX_AVATAR_SIZE = 96
    }
}
