/*
 * Shows the programs related to one topic item and highlights the one now playing. The item comes
 * in as Gson JSON in the fragment arguments, and onStart or updateFeedItem sends a Retrofit
 * request for the related programs. A successful response refills mProgramRelateModel, the same
 * list the adapter reads. showCurrentVdo then marks the video matching the activity's current URL
 * and scrolls to it. The host must implement TopicPageInterface and is also cast to
 * CommonAppInterface and TopicPageActivity.
 */
package net.evvotec.app.dltvelearning

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.Keep
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import net.evvotec.app.dltvelearning.adapter.TopicRelateAdapter
import net.evvotec.app.dltvelearning.model.FeedItem
import net.evvotec.app.dltvelearning.webapi.base.WebAppServer
import net.evvotec.app.dltvelearning.webapi.datamodel.ProgramListModel
import net.evvotec.app.dltvelearning.webapi.datamodel.Video
import net.evvotec.app.dltvelearning.webapi.request.GetProgramRelateRequest
import net.evvotec.app.dltvelearning.webapi.response.GetProgramListResponse
import net.evvotec.lib.CommonAppInterface
import net.evvotec.widget.DividerItemDecoration

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

private const val TAG = "TabRelatedFragment"
/**
 * newInstance writes the item's JSON under this key and onCreate reads it back, so both must use
 * the same key.
 */
private const val ARG_TOPIC_OBJECT = "EXTRA_TOPIC_OBJECT"
@Keep
class ProgramTabRelatedFragment : Fragment(), TopicRelateAdapter.AdapterCallBackListener {

    private var mListener: TopicPageInterface? = null
    private var mTopicItem: FeedItem? = null
    private var mRelateRecyclerView: RecyclerView? = null
    private var mNoRelateDataTextView: TextView? = null
    private var mNoRelateDataView: View? = null
    private var mProgramRelateAdapter: TopicRelateAdapter? = null
    private var mProgressBarLoading: ProgressBar? = null
    /**
     * The adapter keeps a reference to this list, so it is cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private val mProgramRelateModel = ArrayList<ProgramListModel>()
    /**
     * Set when a request starts and cleared in either callback; isLoadingData reports it.
     */
    private var bLoadingData :Boolean = false;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            val json_string = it.getString(ARG_TOPIC_OBJECT)
            // Gson returns null for a null string, so a missing argument leaves mTopicItem null
            // and getRelateData does nothing.
            mTopicItem = Gson().fromJson(json_string, FeedItem::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_program_tab_related, container, false)
    }

    @SuppressLint("ResourceAsColor")
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The views are looked up here, after onCreateView, so view is already inflated.
        mRelateRecyclerView = view!!.findViewById<View>(R.id.relateRecyclerView) as RecyclerView
        mNoRelateDataView = view!!.findViewById<View>(R.id.msgNoDataRelatePanel) as View
        // The no-data panel stays hidden until a response fails or carries an empty list.
        mNoRelateDataView?.visibility = View.GONE
        mNoRelateDataTextView = view!!.findViewById<View>(R.id.msgNoDataRelateTextView) as TextView
        mNoRelateDataTextView!!.typeface = MyApplication.FONT_MAIN_REGULAR!!
        mProgressBarLoading = view!!.findViewById<View>(R.id.progressbar_relate) as ProgressBar
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // A host that does not implement TopicPageInterface fails at attach with a clearer
            // message.
            mListener = context as TopicPageInterface
        } catch (e: ClassCastException) {
            throw ClassCastException("WARNING: MUST use this fragment with TopicPageActivity!!")
        }
    }

    override fun onDetach() {
        mListener = null
        super.onDetach()
    }

    override fun onStart() {
        super.onStart()
        // Each start fetches again, so returning to the fragment reloads the list.
        getRelateData()
    }
    fun updateFeedItem(feedItem: FeedItem) {
        mTopicItem = feedItem
        // Before attach only the item is stored; the next onStart fetches it.
        if (mListener == null) return
        getRelateData()
    }

    fun isLoadingData():Boolean = bLoadingData
    private fun getRelateData() {
        if (mTopicItem == null) return
        bLoadingData = true
        (activity as CommonAppInterface?)?.showWorkingBar()
        // Redraws the current rows while the new request runs.
        mProgramRelateAdapter?.notifyDataSetChanged()

        // The spinner shows only on the first load; on a refresh the old rows stay visible under
        // the working bar.
        if (mProgramRelateModel.isEmpty()) {
            mProgressBarLoading?.visibility = View.VISIBLE
        }

        val req = GetProgramRelateRequest(mTopicItem!!.id_channel,mTopicItem!!.id_program)
        WebAppServer.createService().getProgramRelate(req)
            .enqueue(object : Callback<GetProgramListResponse> {
                override fun onResponse(
                    call: Call<GetProgramListResponse>,
                    response: Response<GetProgramListResponse>) {

                    bLoadingData = false
                    mProgressBarLoading?.visibility = View.GONE
                    (activity as CommonAppInterface?)?.hideWorkingBar()
                    // A non-2xx status shows the no-data panel and keeps the rows already loaded.
                    if (!response.isSuccessful) {
                        mNoRelateDataView?.visibility = View.VISIBLE
                        return
                    }
                    // A null body or a null program list leaves the list and the panel unchanged.
                    response.body()?.programListModels?.let {
                        mProgramRelateModel.clear()
                        mProgramRelateModel.addAll(it)
                        initRelatedRecyclerView()
                        // An empty list still goes through initRelatedRecyclerView, so the adapter
                        // exists, and then the panel is shown.
                        if(mProgramRelateModel.isNullOrEmpty()){
                            mNoRelateDataView?.visibility = View.VISIBLE
                        } else {
                            mNoRelateDataView?.visibility = View.GONE
                        }
                    }
                }

                override fun onFailure(call: Call<GetProgramListResponse>,
                                       t: Throwable
                ) {
                    bLoadingData = false
                    mProgressBarLoading?.visibility = View.GONE
                    (activity as CommonAppInterface?)?.hideWorkingBar()
                    // On a network failure the list is kept and the no-data panel is not shown.
                    notifyDataSetChanged()
                }
            }
            )
    }
    private fun initRelatedRecyclerView() {
        // The callback can arrive after the activity has gone or while it finishes, so binding is
        // skipped then.
        val ctx = activity ?: return
        if (ctx.isFinishing) return

        // The adapter, layout manager and divider are set up only once; later loads just notify,
        // so dividers do not pile up.
        if(mProgramRelateAdapter == null) {
            mProgramRelateAdapter = TopicRelateAdapter(mProgramRelateModel, this)
            mRelateRecyclerView?.let {
                it.layoutManager = LinearLayoutManager(ctx)
                it.adapter = mProgramRelateAdapter
                it.addItemDecoration(
                    DividerItemDecoration(ctx, R.drawable.recycler_separator)
                )
            }
        } else {
            mProgramRelateAdapter?.notifyDataSetChanged()
        }
        showCurrentVdo()
    }

    fun notifyDataSetChanged(){
        mProgramRelateAdapter?.notifyDataSetChanged()
    }
    fun updateRelatedRecyclerView(){
        // Setting the adapter again makes the RecyclerView rebind every row.
        mRelateRecyclerView?.adapter = mProgramRelateAdapter;
    }
    override fun onChildClick(parent: ProgramListModel, video: Video) {
        // A tap passes true; the automatic selection in showCurrentVdo passes false.
        mListener?.updateRelateVideo(parent, video, true)
    }
    private fun showCurrentVdo(){
        if(context == null || mProgramRelateModel.isEmpty()) return
        val activity = context as TopicPageActivity

        val video_url = activity.currentVideoUrl

        // Every video of every parent is compared with the playing URL. The labels are never used
        // to break out, so each match is marked selected and reported to the listener.
        mProgramRelateModel.forEachIndexed rl@{i,item->
            item.videos!!.forEachIndexed vdo@{v, child ->
                if(video_url == child.videoUrl){
                    mProgramRelateModel[i].videos?.let { videos ->
                        videos[v].isSelected = true
                        mListener?.updateRelateVideo(
                            mProgramRelateModel[i], videos[v], false)
                    }
                    // If no adapter is attached the count is 0, so nothing scrolls.
                    val itemCount = if(mRelateRecyclerView!=null && mRelateRecyclerView!!.adapter!=null) mRelateRecyclerView!!.adapter!!.itemCount else 0
                    if(i < itemCount){
                        mRelateRecyclerView?.scrollToPosition(i)
                        // The 300 ms delay gives the scroll time to lay out row i. Until then
                        // findViewHolderForAdapterPosition returns null and the row is not
                        // expanded.
                        mRelateRecyclerView?.postDelayed(object: Runnable{
                            override fun run(){
                                val rIndex = i
                                val itemTmp = mProgramRelateModel[i]
                                // Expand a collapsed parent with several children by clicking it
                                if(!itemTmp.isExpand){
                                    // A collapsed parent with more than one child is expanded by a
                                    // simulated click on its row.
                                    if(mProgramRelateModel[rIndex].childList.size > 1) {
                                        mRelateRecyclerView?.findViewHolderForAdapterPosition(rIndex)?.itemView?.performClick()
                                    }
                                }

                                // Clears the parent highlight everywhere, then highlights row
                                // rIndex only if it has exactly one child. For example, one child
                                // gives true, while three children give false because the expanded
                                // children show the choice. No notify follows here.
                                mProgramRelateModel.forEachIndexed { iRm, itemRm ->
                                    mProgramRelateModel[iRm].isSelected = false
                                }
                                if(mProgramRelateModel[rIndex].childList.size == 1)
                                    mProgramRelateModel[rIndex].isSelected = true
                                else
                                    mProgramRelateModel[rIndex].isSelected = false
                            }
                        },300)
                    }
                }
            }
        }
    }

    companion object{
        /**
         * The item is stored as JSON in the arguments bundle so it survives the fragment being
         * recreated; onCreate parses it back.
         */
        fun newInstance(mTopicItem: FeedItem) =
            ProgramTabRelatedFragment().apply {
                arguments = Bundle().apply {
                    val gsonInstance = Gson()
                    putString(ARG_TOPIC_OBJECT, gsonInstance.toJson(mTopicItem,FeedItem::class.java))
                }
            }
    }
}
