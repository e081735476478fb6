/*
 * Shows live channels as a single horizontal row. The row is filled first from the app data
 * model's predefined channels, then refilled each time the activity-scoped LiveViewModel posts a
 * feed list. The adapter is built lazily on the first non-empty list, and later lists replace its
 * data through setData. A tap on a logo comes back through onItemClick, which sends an analytics
 * event and then opens TopicPageActivity with the tapped item. The view from onCreateView must
 * exist before onActivityCreated looks up the RecyclerView.
 */
package net.evvotec.app.dltvelearning.livechannelbar

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import net.evvotec.app.dltvelearning.AppDataModel
import net.evvotec.app.dltvelearning.LiveViewModel
import net.evvotec.app.dltvelearning.R
import net.evvotec.app.dltvelearning.TCAnalytic
import net.evvotec.app.dltvelearning.TopicPageActivity
import net.evvotec.app.dltvelearning.model.FeedItem
import net.evvotec.app.dltvelearning.webapi.datamodel.FeedModel

/**
 * A simple [Fragment] subclass.
 *
 */
class LiveChannelBarFragment : Fragment(), LiveChannelListAdapter.OnClickCallback {
    /**
     * Held by the fragment rather than the view, so it outlives view recreation. It stays null
     * until a non-empty list arrives.
     */
    private var mLiveChannelAdapter: LiveChannelListAdapter? = null
    private var mRecyclerViewLiveChannel : RecyclerView?= null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_live_channel_bar, container, false)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        mRecyclerViewLiveChannel = view?.findViewById<RecyclerView>(R.id.recyclerViewLiveChannel)
        mRecyclerViewLiveChannel?.layoutManager = GridLayoutManager(activity, 1, RecyclerView.HORIZONTAL, false)
        // On first creation this attaches nothing because the adapter is still null. After the
        // view is recreated, it reattaches the adapter kept from before.
        mRecyclerViewLiveChannel?.adapter = mLiveChannelAdapter
        // Gives the bar content at once, before any feed is posted. An empty predefined list
        // leaves the bar blank until the observer fires.
        updateChannelLives(AppDataModel.instance.getPredefineChannels())

        activity?.let {
            // Scoping the ViewModel to the activity means every fragment that asks for it there
            // gets the same LiveViewModel and sees the same posted lists.
            val model = ViewModelProvider(it).get(LiveViewModel::class.java)

            // The fragment's view is the lifecycle owner, so this observer receives updates only
            // while this fragment's view exists. A null list
            // posted here throws at the `!!`.
            model.liveFeedModels.observe(viewLifecycleOwner, object : Observer<ArrayList<FeedModel>?> {
                override fun onChanged(chLives: ArrayList<FeedModel>?) {
                    updateChannelLives(chLives!!)
                }
            });
        }
    }

    /**
     * An empty list returns early, so the current rows stay on screen; an empty feed never clears
     * the bar.
     */
    private fun updateChannelLives(chLives: ArrayList<FeedModel>
    ) {
        if (chLives.isEmpty()) {
            return
        }
        // The adapter is built only once and attached at that moment, because onActivityCreated
        // may have attached a null adapter.
        if (mLiveChannelAdapter == null){
            mLiveChannelAdapter = LiveChannelListAdapter(context, chLives, this)
            mRecyclerViewLiveChannel?.adapter =   mLiveChannelAdapter
        }
        mLiveChannelAdapter?.setData(chLives)
    }

    /**
     * Only scrolls when there are rows; a missing adapter counts as zero items.
     */
    fun scrollToFirst()
    {
        if ((mLiveChannelAdapter?.itemCount ?: 0) > 0) {
            mRecyclerViewLiveChannel?.scrollToPosition(0)

        }

    }

    /**
     * The analytics event is sent only while the fragment is attached to an activity. The screen
     * is opened in either case.
     */
    override fun onItemClick(feedModel: FeedModel, position: Int) {
        val detailItem = FeedItem(feedModel)
        //Analytic
        activity?.let {
            val instant = TCAnalytic.getInstant(it)
            val page = resources.getString(R.string.screen_live)!!
            val category = resources.getString(R.string.show_program_by_channel_list_hor)!!
            var action = ""
            // A pinned channel (channel_pin 1) uses the horizontal-list category string as its
            // action. Any other value uses the advertisement-list string instead.
            if (detailItem.channel_pin == 1)
            {
                action = category
            }
            else{
                action = resources.getString(R.string.show_program_by_channel_list_adv)!!
            }

            val label = ""
            val epg_channel = detailItem.nam_channel_th
            val epg_name = detailItem.nam_epg_th
            val epg_title = detailItem.nam_epg_th
            val post_owner = detailItem.community
            // Reports a 1-based position, so the first logo (position 0) is sent as 1.
            val post_by = position + 1

            instant.sendEvents(page, category, action, label, epg_channel, epg_name, epg_title, post_owner, post_by)

        }

        val intent = Intent(activity, TopicPageActivity::class.java)
        intent.putExtra("EXTRA_TOPIC_TITLE", detailItem.nam_channel_th)
        intent.putExtra("EXTRA_TOPIC_POST_ID", detailItem.id_post)
        // Sends the whole item as a Gson JSON string of FeedItem, next to its title, post id,
        // keyboard flag and the source tag "LIVE".
        intent.putExtra("EXTRA_TOPIC_OBJECT", Gson().toJson(detailItem, FeedItem::class.java))
        intent.putExtra("EXTRA_TOPIC_SHOW_KEYBOARD", false)
        intent.putExtra("EXTRA_TOPIC_SOURCE", "LIVE")
        activity?.startActivity(intent)

    }

    companion object {
        const val TAG = "LiveChannelBarFragment"

        /**
         * Creates a new instance of this fragment.
         *
         * @return A new instance of fragment LiveChannelBarFragment.
         */
        fun newInstance() =
            LiveChannelBarFragment()
    }

}
