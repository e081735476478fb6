/*
 * Shows one list of interest items, either class type or knowledge type, chosen by the argument
 * that newInstance stores. It gets the activity-scoped MemberInterestViewModel, observes the
 * matching list, and hands a copy to MemberInterestAdapter in a one-column grid. Taps on items go
 * back to the view model through updateInterestItem, so the other tab and the activity's save see
 * the same picks.
 */
package net.evvotec.app.dltvelearning

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.evvotec.app.dltvelearning.adapter.MemberInterestAdapter
import net.evvotec.app.dltvelearning.model.MemberInterestItem

class MemberInterestFragment : TabFragment(),
    View.OnClickListener,
    FragmentLifecycle,
    MemberInterestAdapter.OnItemClickListener {
    override fun onPauseFragment() {

    }

    override fun onResumeFragment() {

    }

    /**
     * The view model updates the item; any change it publishes to the observed list comes back
     * through the observer and refreshes the adapter.
     */
    override fun onItemClick(item: MemberInterestItem) {
        Log.i(TAG, "onItemClick ${item.title} ${item.selected} ${item.interestType}")
        viewModel.updateInterestItem(item)
    }

    override fun onClick(v: View?) {
        Log.i(TAG, "onClick")
    }

    /**
     * Defaults to 0, so an instance created without arguments shows the class-type list.
     */
    private var mInterestType: Int? = 0
    private var mInterestTitle: String? = null
    private var mAdapter: MemberInterestAdapter? = null
    private var mRecyclerView: RecyclerView? = null
    private var mGridLayoutManager: GridLayoutManager? = null
    /**
     * Assigned in onActivityCreated only when a host activity exists; using it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var viewModel: MemberInterestViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.i(TAG, "onCreate")
        arguments?.let {
            // Bundle.getInt returns 0 for a missing key, which selects the class-type list.
            mInterestType = it.getInt(ARG_INTEREST_TYPE)
            mInterestTitle = it.getString(ARG_INTEREST_TITLE)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.i(TAG, "onCreateView")
        return inflater.inflate(R.layout.fragment_member_interest, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Log.i(TAG, "onActivityCreated")

        // The safe cast means a layout without this TextView just skips the title instead of
        // crashing.
        val titleText = requireView().findViewById<View>(R.id.text_title) as? TextView
        titleText?.let { view ->
            view.setTypeface(MyApplication.FONT_SUKHUMVITSET_TEXT)
            view.text = mInterestTitle
        }

        mAdapter = MemberInterestAdapter(requireContext())
        mAdapter?.setOnItemClickListener(this@MemberInterestFragment)
        mRecyclerView = requireView().findViewById<View>(R.id.recycler_view_interest) as? RecyclerView
        if (mRecyclerView != null) {
            mRecyclerView!!.setHasFixedSize(true)
        }
        mRecyclerView?.adapter = mAdapter
        // A span count of 1 lays the items out as a single column.
        mGridLayoutManager = GridLayoutManager(context, 1)
        mRecyclerView?.layoutManager = mGridLayoutManager

        activity?.let { host ->
            viewModel = ViewModelProvider(host).get(
                MemberInterestViewModel::class.java)
            // Only 0 selects the class-type list; every other value, including TAB_KNOWLEDGE_TYPE,
            // falls to the knowledge-type list.
            if (mInterestType != null && mInterestType == 0) {
                // Observing with viewLifecycleOwner removes the observer when the view is
                // destroyed, so a recreated view does not stack duplicate observers.
                viewModel.arrayClassType.observe(viewLifecycleOwner, Observer {
                    it?.let {
                        // toList hands the adapter its own snapshot, so later changes to the view
                        // model's collection do not alter it behind the adapter.
                        val itList = it.toList()
                        mAdapter?.setData(itList)
                    }
                })
            } else {
                viewModel.arrayKnowledgeType.observe(viewLifecycleOwner, Observer {
                    it?.let {
                        val itList = it.toList()
                        mAdapter?.setData(itList)
                    }
                })
            }
        }
    }

    companion object {
        private val TAG = MemberInterestFragment::class.java.simpleName
        val ARG_INTEREST_TYPE = "ARG_INTEREST_TYPE"
        val ARG_INTEREST_TITLE = "ARG_INTEREST_TITLE"
        /**
         * Values go through the arguments Bundle so the fragment manager can restore them when it
         * recreates the fragment.
         */
        fun newInstance(interestType: Int, title: String) = MemberInterestFragment().apply {
            arguments = Bundle().apply {
                putInt(ARG_INTEREST_TYPE, interestType)
                putString(ARG_INTEREST_TITLE, title)
            }
        }
    }
}
