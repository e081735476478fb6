/*
 * Shows the channel, program, time and description of one FeedItem in four labelled text views.
 * The item arrives as JSON in the fragment arguments, put there by newInstance and decoded in
 * onCreate, and updateFeedItem can replace it later. getInformationData runs on every onStart and
 * after each update. Items with card_type "vod" and json_data are filled straight from their own
 * fields; any other item starts an asynchronous program-info request, and the first result fills
 * the same views. Fonts are applied in onActivityCreated, before onStart first loads data.
 */
package net.evvotec.app.dltvelearning

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.androidquery.AQuery
import com.google.gson.Gson
import com.google.gson.GsonBuilder

import net.evvotec.app.dltvelearning.model.FeedItem
import net.evvotec.app.dltvelearning.webapi.base.DLTVServer
import net.evvotec.app.dltvelearning.webapi.base.WebAppServer
import net.evvotec.app.dltvelearning.webapi.datamodel.DltvPeriod
import net.evvotec.app.dltvelearning.webapi.request.GetProgramInfoRequest
import net.evvotec.app.dltvelearning.webapi.response.GetProgramInfoResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProgramTabInfoFragment : Fragment() {
    /**
     * Item currently shown. It stays null when there are no arguments, and getInformationData does
     * nothing until it is set.
     */
    private var mTopicItem: FeedItem? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        if (args != null) {
            // The key must match the one newInstance writes. If that string is absent, Gson
            // returns null and the item stays unset.
            mTopicItem = Gson().fromJson(args.getString("EXTRA_TOPIC_OBJECT"), FeedItem::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_program_tab_info, container, false)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Wraps the view that onCreateView inflated. Title labels get the bold font and value
        // fields the regular one.
        val aQuery = AQuery(view)
        aQuery.id(R.id.channelTitleTextView).typeface(MyApplication.FONT_MAIN_BOLD)
        aQuery.id(R.id.programTitleTextView).typeface(MyApplication.FONT_MAIN_BOLD)
        aQuery.id(R.id.timeTitleTextView).typeface(MyApplication.FONT_MAIN_BOLD)
        aQuery.id(R.id.aboutTitleTextView).typeface(MyApplication.FONT_MAIN_BOLD)
        aQuery.id(R.id.channelValueTextView).typeface(MyApplication.FONT_MAIN_REGULAR)
        aQuery.id(R.id.programValueTextView).typeface(MyApplication.FONT_MAIN_REGULAR)
        aQuery.id(R.id.timeValueTextView).typeface(MyApplication.FONT_MAIN_REGULAR)
        aQuery.id(R.id.aboutValueTextView).typeface(MyApplication.FONT_MAIN_REGULAR)
    }

    override fun onStart() {
        super.onStart()
        // Runs again each time the fragment starts, so a non-vod item repeats its network request
        // on every return.
        getInformationData()
    }

    fun updateFeedItem(feedItem: FeedItem) {
        mTopicItem = feedItem
        getInformationData()
    }

    fun getInformationData() {
        if (mTopicItem == null)
            return

        // The vod path builds everything locally and never contacts the server.
        if (mTopicItem!!.card_type == "vod" && mTopicItem!!.json_data != null) {
            // The date pattern governs any Date fields Gson parses out of json_data into
            // DltvPeriod.
            val dltvPeriod = if (mTopicItem!!.json_data != null) GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create().fromJson(mTopicItem!!.json_data, DltvPeriod::class.java) else null
            val channelName = dltvPeriod?.lesson_name
            val programName = mTopicItem!!.nam_channel_th ?: "-"
            val channelDesc = mTopicItem!!.nam_epg_th
            val programDesc = mTopicItem!!.desc_epg_th
            // Keeps only the text before the first space. An epg_start shaped like "yyyy-MM-dd
            // HH:mm:ss" therefore shows only its date part, and null shows "-".
            val programTime = mTopicItem!!.epg_start?.split(" ")?.firstOrNull() ?: "-"
            // Joins the lesson name, channel description and program description, putting a blank
            // line after each of the first two that is present. For example, with only programDesc
            // "X" the result is "X", and with all three null it is an empty string.
            val description = "${if (channelName != null) channelName + "\n\n" else ""}${if (channelDesc != null) channelDesc + "\n\n" else ""}${programDesc ?: ""}"

            val aQuery = AQuery(view)
            // The channel view gets nam_channel_th and the program view gets nam_epg_th.
            aQuery.id(R.id.channelValueTextView).text(programName)
            aQuery.id(R.id.programValueTextView).text(channelDesc ?: "-")
            aQuery.id(R.id.timeValueTextView).text(programTime)
            aQuery.id(R.id.aboutValueTextView).text(description)
            return
        }

        // The server lookup is keyed by the item's channel and program ids.
        val request = GetProgramInfoRequest(mTopicItem!!.id_channel, mTopicItem!!.id_program)

        val service = WebAppServer.createService()
        val call = service.getProgramInfo(request)
        call.enqueue(object : Callback<GetProgramInfoResponse> {
            override fun onResponse(call: Call<GetProgramInfoResponse>, response: Response<GetProgramInfoResponse>) {
                val isSuccess = response.isSuccessful
                val response_ = response.body()
                if (isSuccess) {
                    if (response_ != null) {
                        val programInfoList = response_.programInfoModels
                        if (programInfoList != null) {
                            // An unsuccessful response, a null body, a null list or an empty list
                            // all leave the views with their previous text.
                            if (programInfoList.isEmpty())
                                return
                            val programInfo = programInfoList[0]
                            if (programInfo != null) {
                                val aQuery = AQuery(view)
                                val channelName = programInfo.namChannelTh ?: ""
                                // channelIdMap is looked up with the channel id as a string. A
                                // missing entry gives an empty suffix, so the view shows the name
                                // plus a trailing space.
                                val channelDesc = DLTVServer.channelIdMap["${programInfo.idChannel}"] ?: ""
                                aQuery.id(R.id.channelValueTextView).text("$channelName $channelDesc")
                                aQuery.id(R.id.programValueTextView).text(if (!TextUtils.isEmpty(programInfo.namProgramTh)) programInfo.namProgramTh else "-")
                                aQuery.id(R.id.timeValueTextView).text(if (!TextUtils.isEmpty(programInfo.epgStart)) programInfo.epgStart else "-")
                                aQuery.id(R.id.aboutValueTextView).text(if (!TextUtils.isEmpty(programInfo.descProgramTh)) programInfo.descProgramTh else "-")
                            }
                        }
                    }
                }
            }

            // Failures change nothing, so the views keep whatever text they already had.
            override fun onFailure(call: Call<GetProgramInfoResponse>, t: Throwable) {

            }
        })
    }

    companion object {
        private val TAG = "TabInfoFragment"

        /**
         * Stores the item as JSON under the key onCreate reads, so it travels with the fragment's
         * arguments.
         */
        fun newInstance(topicItem: FeedItem): ProgramTabInfoFragment {
            val fragment = ProgramTabInfoFragment()
            val args = Bundle()
            args.putString("EXTRA_TOPIC_OBJECT", Gson().toJson(topicItem, FeedItem::class.java))
            fragment.arguments = args
            return fragment
        }
    }


}
