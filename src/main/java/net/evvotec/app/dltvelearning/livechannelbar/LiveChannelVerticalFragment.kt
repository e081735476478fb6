/*
 * Shows live channels as a vertical list driven only by the activity-scoped LiveViewModel. It
 * shows no predefined channels, so the list stays empty until the first non-empty feed is posted.
 * Taps are not handled here: onItemClick passes them to a callback that the host sets with
 * setOnClickCallback. The host must set its touch listener before onActivityCreated for it to
 * reach the RecyclerView, and must set the click callback before the first tap.
 */
package net.evvotec.app.dltvelearning.livechannelbar

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.evvotec.app.dltvelearning.LiveViewModel
import net.evvotec.app.dltvelearning.R
import net.evvotec.app.dltvelearning.webapi.datamodel.FeedModel

/**
 * A simple [Fragment] subclass.
 *
 */
class LiveChannelVerticalFragment : Fragment(), LiveChannelVerticalListAdapter.OnClickCallback {
    private var mLiveChannelAdapter: LiveChannelVerticalListAdapter? = null
    private var mRecyclerViewLiveChannel : RecyclerView?= null
    /**
     * Public, so the host can assign these directly or through the setters below.
     */
    var mOnClickCallback: LiveChannelVerticalListAdapter.OnClickCallback? = null
    var mOnTouchListener: View.OnTouchListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_live_channel_vertical, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mRecyclerViewLiveChannel = view?.findViewById<RecyclerView>(R.id.recyclerViewLiveChannel)
        mRecyclerViewLiveChannel?.layoutManager = GridLayoutManager(activity, 1, RecyclerView.VERTICAL, false)
        mRecyclerViewLiveChannel?.adapter = mLiveChannelAdapter
        // The touch listener is applied only here, so one set after the view is built does not
        // reach the current RecyclerView.
        if (mOnTouchListener != null)
        {
            mRecyclerViewLiveChannel?.setOnTouchListener(mOnTouchListener)
        }
        activity?.let {
            val model = ViewModelProvider(it).get(LiveViewModel::class.java)

            // The fragment view is the lifecycle owner, so updates continue until the view is
            // destroyed. A null list throws.
            model.liveFeedModels.observe(viewLifecycleOwner, object : Observer<ArrayList<FeedModel>?> {
                override fun onChanged(chLives: ArrayList<FeedModel>?) {
                    updateChannelLives(chLives!!)
                }
            });
        }
    }

    private fun updateChannelLives(chLives: ArrayList<FeedModel>
    ) {
        if (chLives.isEmpty()) {
            return
        }
        if (mLiveChannelAdapter == null){
            // With no attached context the adapter stays null and nothing is shown. The next
            // non-empty list tries again.
            mLiveChannelAdapter = context?.let {
                LiveChannelVerticalListAdapter(it, chLives, this)
            }
            mRecyclerViewLiveChannel?.adapter =   mLiveChannelAdapter
        }
        mLiveChannelAdapter?.setData(chLives)
    }

    fun setOnClickCallback(onClickCallback: LiveChannelVerticalListAdapter.OnClickCallback)
    {
        mOnClickCallback = onClickCallback
    }
    fun setOnTouchListener(onTouchListener: View.OnTouchListener)
    {
        mOnTouchListener = onTouchListener
    }
    /**
     * Passes the tapped item and its 0-based position unchanged to the host's callback.
     */
    override fun onItemClick(feedModel: FeedModel, position: Int) {
        mOnClickCallback!!.onItemClick(feedModel, position)
    }
    companion object {
        const val TAG = "LiveChannelVertical"

        /**
         * Creates a new instance of this fragment.
         *
         * @return A new instance of fragment LiveChannelVerticalFragment.
         */
        fun newInstance() =
            LiveChannelVerticalFragment()
    }

}
