/*
 * Shows a grid of community items fetched from the web service, optionally narrowed to the ones
 * the user has joined. onCreate creates the shared list and adapter. onActivityCreated attaches
 * the adapter to a RecyclerView with a grid layout. Each resume, or each time the pager reports
 * this page resumed, reloadCommunityList sends a request whose callback routes to
 * getProgramTypeOnResponse or getProgramTypeOnFailure, which rebuild mCommunityList and push it to
 * the adapter. Column count follows orientation and tablet size, and tapping an item opens
 * VodPageActivity with that item's details as extras.
 */
package net.evvotec.app.dltvelearning

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.androidquery.AQuery

import net.evvotec.app.dltvelearning.webapi.base.WebAppServer
import net.evvotec.app.dltvelearning.WebAPIs.request.GetProgramTypeRequest
import net.evvotec.app.dltvelearning.WebAPIs.response.GetProgramTypeResponse
import net.evvotec.app.dltvelearning.adapter.CommunityAdapter
import net.evvotec.app.dltvelearning.model.CommunityItem
import net.evvotec.lib.CommonAppInterface
import net.evvotec.util.Utils

import retrofit2.Call

class CommunityFragment : TabFragment(), View.OnClickListener, CommunityAdapter.OnCommunityItemClickListener, FragmentLifecycle {

    /**
     * Created in onCreate, before any view exists, and attached to the RecyclerView later in
     * onActivityCreated.
     */
    private var mAdapter: CommunityAdapter? = null

    /**
     * Cleared and refilled only when a response has msgCode 0 and a non-empty msgDesc, and cleared
     * on an unsuccessful response; other outcomes leave the previous contents in place.
     */
    private var mCommunityList: MutableList<CommunityItem>? = null

    private var mGridLayoutManager: GridLayoutManager? = null

    private var mRecyclerView: RecyclerView? = null

    /**
     * Read from the fragment arguments; when true, items whose joined_flag is 0 are dropped.
     */
    private var bShowYourCommunity: Boolean = false

    private var aq: AQuery? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            bShowYourCommunity = arguments!!.getBoolean(ARG_PARAM_YOUR_COMMUNITY)
        }
        mCommunityList = ArrayList()
        mAdapter = CommunityAdapter(context!!)
        mAdapter!!.setOnItemClickListener(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_community, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        aq = AQuery(view)
        mRecyclerView = view!!.findViewById<View>(R.id.recycler_view_community) as RecyclerView
        mRecyclerView!!.setHasFixedSize(true)
        mRecyclerView!!.adapter = mAdapter

        // Starts at two columns; updateGridLayoutColumn adjusts the count right after setup and on
        // each configuration change.
        mGridLayoutManager = GridLayoutManager(context, 2)
        mRecyclerView!!.layoutManager = mGridLayoutManager


        aq!!.id(R.id.textview_add_community).typeface(MyApplication.FONT_MAIN_REGULAR)
        aq!!.id(R.id.textview_add_community).clicked(this)
        aq!!.id(R.id.icon_add_community).clicked(this)


        // The add panel starts hidden even though its icon and label have click handlers
        // registered above.
        aq!!.id(R.id.panel_add_community).gone()
        // Has to run after the layout manager exists, because updateGridLayoutColumn returns early
        // while mGridLayoutManager is null.
        updateGridLayoutColumn(resources.configuration)
    }

    override fun onResume() {
        super.onResume()
        // The list is fetched again on every resume, so it is never cached between visits.
        reloadCommunityList()
    }

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)
        updateGridLayoutColumn(newConfig)
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Both the icon and the label give the same response: a coming-soon snackbar.
            R.id.icon_add_community, R.id.textview_add_community -> Utils.getSnackbar(activity!!, R.string.title_coming_soon, 0, -1, null).show()
        }
    }

    override fun onResumeFragment() {

        // The pager can call this when the fragment is detached, so the reload is skipped then.
        if (activity == null) {
            return
        }

        reloadCommunityList()
    }

    /**
     * Scrolls back to the top when the tab is selected again; does nothing before the view is set
     * up.
     */
    override fun onReSelected() {
        if (mRecyclerView != null) {
            mRecyclerView!!.smoothScrollToPosition(0)
        }
    }

    override fun onCommunityItemClick(view: View, position: Int) {
        // The plain view tag must hold the program type id as an Int, or the cast throws; the
        // keyed tag holds the CommunityItem.
        val programTypeId = view.tag as Int
        val tag = view.getTag(R.string.tag_id_community_item)
        val communityItem = tag as? CommunityItem

        // If the keyed tag is missing or is not a CommunityItem, the tap is ignored.
        if (communityItem != null) {
            val communityName = communityItem!!.community_name
            val communityMemberCount = communityItem!!.member_count
            val intent = Intent(activity, VodPageActivity::class.java)
            intent.putExtra("EXTRA_PROGRAM_TYPE_ID", programTypeId)
            intent.putExtra("CommunityItem", communityItem!!)
            intent.putExtra("EXTRA_COMMUNITY_NAME", communityName)
            intent.putExtra("EXTRA_COMMUNITY_MEMBER_COUNT", communityMemberCount)
            startActivity(intent)
        }
    }

    /**
     * Example: a phone gets 2 columns in portrait and 3 in landscape; a large tablet gets one more
     * in each case, so 3 and 4.
     */
    private fun updateGridLayoutColumn(newConfig: Configuration?) {
        if (activity == null || mGridLayoutManager == null) {
            return
        }
        var spanCount = 2
        // newConfig must not be null here, or the !! throws.
        val screenOrientation = newConfig!!.orientation
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            spanCount = 3
        }

        val isTabletLarge = Utils.isTabletLarge(activity!!)

        if (isTabletLarge) {
            spanCount++
        }
        mGridLayoutManager!!.spanCount = spanCount
    }

    override fun onPauseFragment() {

    }

    /**
     * Builds a new service and a request keyed by the Firebase UID, then hands the call and
     * callback to AppDataModel; results come back through the two handler methods below.
     */
    private fun reloadCommunityList() {
        val callback = object : retrofit2.Callback<GetProgramTypeResponse> {
            override fun onResponse(call: Call<GetProgramTypeResponse>, response: retrofit2.Response<GetProgramTypeResponse>) {
                getProgramTypeOnResponse(call, response)
            }

            override fun onFailure(call: Call<GetProgramTypeResponse>, t: Throwable) {
                getProgramTypeOnFailure(call, t)
            }
        }
        val service = WebAppServer.createService()
        val request = GetProgramTypeRequest(Globals.getFirebaseUID())
        val call = service.getCommunity(request)
        AppDataModel.instance.getProgramType(request, call, callback)
    }

    internal fun getProgramTypeOnResponse(call: Call<GetProgramTypeResponse>, response: retrofit2.Response<GetProgramTypeResponse>) {
        if (activity is CommonAppInterface) {
            (activity as CommonAppInterface).hideWorkingBar()
        }
        if (response.isSuccessful && response.body() != null) {
            if (activity is CommonAppInterface) {
                (activity as CommonAppInterface).hideWarning()
            }
            try {
                val o = response.body()
                val msgCode = o!!.msgCode
                // A missing or non-zero msgCode returns early, leaving the previously displayed
                // list.
                if (msgCode == null || msgCode != 0)
                    return

                val msgDesc = response.body()!!.msgDesc

                // An empty msgDesc also returns early, before the list is cleared.
                if (msgDesc == null || msgDesc.size == 0) {
                    return
                }
                mCommunityList!!.clear()
                val iterator = msgDesc.iterator()
                while (iterator.hasNext()) {
                    val programType = iterator.next()
                    // Entries without a program_type_id are skipped.
                    if (programType.program_type_id == null) {
                        continue
                    }
                    // Each entry has its own try, so a bad entry is logged and skipped without
                    // losing the rest.
                    try {
                        val item = CommunityItem(programType)
                        if (bShowYourCommunity) {
                            if (item.joined_flag == 0) {
                                continue
                            }
                        }
                        mCommunityList!!.add(item)
                    } catch (e: Exception) {
                        Log.d(TAG, "mCommunityList " + e.message)
                    }

                }

                mAdapter!!.setData(mCommunityList!!)
                // Hides the whole fragment root when filtering leaves no items, for example when
                // the user has joined none; the next non-empty result shows it again.
                if (view != null) {
                    if (mCommunityList!!.size == 0) {
                        view!!.visibility = View.GONE
                    } else {
                        view!!.visibility = View.VISIBLE
                    }
                }

            } catch (e: Exception) {
                Utils.logError(TAG, e)
            }

        } else {
            // An unsuccessful HTTP status or a null body shows the connection warning and empties
            // the grid.
            if (activity is CommonAppInterface) {
                (activity as CommonAppInterface).warningConnectionFailed()
            }
            mCommunityList!!.clear()
            mAdapter!!.setData(mCommunityList!!)
        }
    }

    /**
     * Unlike an unsuccessful response, a transport failure shows the warning but keeps the current
     * list on screen.
     */
    internal fun getProgramTypeOnFailure(call: Call<GetProgramTypeResponse>, t: Throwable) {
        if (activity is CommonAppInterface) {
            (activity as CommonAppInterface).hideWorkingBar()
            (activity as CommonAppInterface).warningConnectionFailed()
        }
        t.printStackTrace()
    }

    companion object {
        private val TAG = "CommunityFragment"
        private val ARG_PARAM_YOUR_COMMUNITY = "param1"
        private val service = WebAppServer.createService()

        /**
         * Stores showYourCommunity in the arguments under ARG_PARAM_YOUR_COMMUNITY, where onCreate
         * reads it back.
         */
        fun newInstance(showYourCommunity: Boolean, param2: String): CommunityFragment {
            val fragment = CommunityFragment()
            val args = Bundle()
            args.putBoolean(ARG_PARAM_YOUR_COMMUNITY, showYourCommunity)
            fragment.arguments = args
            return fragment
        }
    }


}
