/*
 * Loads the live feed list from the web API and publishes it through LiveData, both as the full
 * list and grouped by program type with an ordered list of groups. Each processed response also
 * sets timeNextEpgStop, the earliest programme end more than 30 seconds away, which
 * checkReloadLiveFeedModels uses to decide whether a reload is due. isRefreshing allows one
 * request in flight at a time. startAutoUpdateLive turns on a reload every six minutes,
 * rescheduled after each response that carries data, until stopAutoUpdateLive clears the flag and
 * the pending callback.
 */
package net.evvotec.app.dltvelearning

import android.os.Handler
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import java.util.Date
import net.evvotec.app.dltvelearning.model.CommunityItem
import net.evvotec.app.dltvelearning.webapi.base.WebAppServer
import net.evvotec.app.dltvelearning.webapi.datamodel.FeedModel
import net.evvotec.app.dltvelearning.webapi.request.GetFeedLiveRequest
import net.evvotec.app.dltvelearning.webapi.response.GetFeedResponse
import net.evvotec.util.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LiveViewModel : ViewModel() {
    var timeNextEpgStop: Long = Date().time + DEFAULT_TIMEOUT_DURATION
        private set

    /**
     * Whole seconds until timeNextEpgStop, negative once it has passed. Integer division drops the
     * remainder, so 1,999 ms gives 1.
     */
    fun durationNextEpgStop(): Long = (timeNextEpgStop - Date().time) / 1000

    private var isRefreshing = false
    private val mLiveFeedModels = MutableLiveData<ArrayList<FeedModel>?>()
    private val mLiveFeedByProgramTypeId = MutableLiveData<HashMap<String, ArrayList<FeedModel>>?>()
    private val mLiveProgramTypes = MutableLiveData<ArrayList<CommunityItem>?>()
    val liveFeedModels: LiveData<ArrayList<FeedModel>?>
        get() = mLiveFeedModels
    val liveFeedByProgramTypes: LiveData<HashMap<String, ArrayList<FeedModel>>?>
        get() = mLiveFeedByProgramTypeId
    val liveProgramTypes: LiveData<ArrayList<CommunityItem>?>
        get() = mLiveProgramTypes

    private var isLiveAutoUpdate = false

    private val handlerAutoUpdate = Handler()
    /**
     * The flag check means a callback that fires after stopAutoUpdateLive does nothing.
     */
    private val runnableAutoUpdate = object : Runnable {
        override fun run() {
            if (isLiveAutoUpdate) {
                reloadLiveFeedModels(true)
            }
        }
    }

    fun checkReloadLiveFeedModels() {
        // Reloads when no feeds are held yet (null or empty) or when the stored programme end time
        // has been reached.
        if (mLiveFeedModels.value.isNullOrEmpty() || timeNextEpgStop <= Date().time) {
            reloadLiveFeedModels()
        }
    }

    fun startAutoUpdateLive() {
        reloadLiveFeedModels(true)
    }

    fun stopAutoUpdateLive() {
        isLiveAutoUpdate = false
        handlerAutoUpdate.removeCallbacks(runnableAutoUpdate)
    }

    /**
     * A call made while a request is pending returns with no effect, and its autoUpdate argument
     * is ignored. Otherwise the deadline moves 30 seconds ahead before the request is sent.
     */
    fun reloadLiveFeedModels(autoUpdate: Boolean = false) {
        val timeNow = Date().time
        val durationNextEpgStop = durationNextEpgStop()
        Log.d(TAG, "reloadLiveFeedModels: timeNow = $timeNow, durationNextEpgStop = $durationNextEpgStop secs")

        if (isRefreshing) {
            return
        }

        isRefreshing = true
        timeNextEpgStop = Date().time + DEFAULT_TIMEOUT_DURATION

        if (autoUpdate) {
            isLiveAutoUpdate = true
        }

        WebAppServer.createService().getFeedLive(
                GetFeedLiveRequest(
                        0
                )
        ).enqueue(object : Callback<GetFeedResponse> {
            override fun onFailure(call: Call<GetFeedResponse>, t: Throwable) {
                // A failed request only clears the busy flag, so no data is posted and no
                // auto-update is scheduled.
                isRefreshing = false
            }

            override fun onResponse(call: Call<GetFeedResponse>, response: Response<GetFeedResponse>) {
                try {
                    response.body()?.data?.let {
                        mLiveFeedModels.postValue(it)
                        feedsToLiveFeedByProgramTypes(it)
                    }
                } catch (e: Exception) {
                    Utils.logError(TAG, e)
                }

                isRefreshing = false
            }
        })
    }

    /**
     * Every feed goes into group 99. It also goes into the group of the first known program type
     * whose community_name contains the feed's community, or into group 12 when none matches. The
     * group list starts with 99, adds new ids above 0 in the order their first feed appears, and
     * ends with 12 even when no feed fell into it. Feeds whose id is 0 or less are still keyed in
     * the map.
     */
    private fun feedsToLiveFeedByProgramTypes(feeds: ArrayList<FeedModel>) {
        if (feeds.isNotEmpty()) {
            val programTypeIdAnnounce = 99
            val programTypeNameAnnounce = "รายการแนะนำ"
            val programTypeIdOthers = 12
            val programTypeNameOthers = "รายการอื่นๆ"

            val communityItems = arrayListOf(CommunityItem(programTypeIdAnnounce, programTypeNameAnnounce))
            val feedsByProgramTypes = HashMap<String, ArrayList<FeedModel>>()
            val mProgramTypeIdsAnnounce = HashSet<Int>()
            mProgramTypeIdsAnnounce.addAll(arrayListOf(programTypeIdAnnounce, programTypeIdOthers))
            feedsByProgramTypes[programTypeIdAnnounce.toString()] = arrayListOf()
            feedsByProgramTypes[programTypeIdAnnounce.toString()]?.addAll(feeds)

            for (feed in feeds) {
                var programTypeId = programTypeIdOthers
                var programTypeName = programTypeNameOthers

                val programType = AppDataModel.instance.allProgramTypes.find { programType -> programType.community_name.contains(feed.community.toString()) }
                if (programType != null) {
                    programTypeId = programType.program_type_id
                    programTypeName = programType.community_name ?: programTypeNameOthers
                }

                if (programTypeId > 0 && !mProgramTypeIdsAnnounce.contains(programTypeId)) {
                    mProgramTypeIdsAnnounce.add(programTypeId)
                    communityItems.add(CommunityItem(programTypeId, programTypeName))
                }

                if (feedsByProgramTypes[programTypeId.toString()] == null) {
                    feedsByProgramTypes[programTypeId.toString()] = arrayListOf()
                }

                feedsByProgramTypes[programTypeId.toString()]?.add(feed)
            }

            communityItems.add(CommunityItem(programTypeIdOthers, programTypeNameOthers))

            mLiveFeedByProgramTypeId.postValue(feedsByProgramTypes)
            mLiveProgramTypes.postValue(communityItems)
        }

        val timeNow = Date().time

        // Next reload happens at the earliest programme end beyond the timeout window
        val epgStopFeeds = feeds.map { feedModel ->
            val epgStopDate = Utils.parseStdDateTime(feedModel.epg_stop)
            epgStopDate.time
        }
                .filter {
                    it > timeNow + DEFAULT_TIMEOUT_DURATION
                }

        // Example: with now at T and programmes ending at T+10s, T+2min and T+5min, the filter
        // keeps the last two and the result is T+2min, about 120 seconds away. An empty feed list
        // or no end beyond the window falls back to now plus 30 seconds.
        timeNextEpgStop = epgStopFeeds.minOrNull() ?: timeNow + DEFAULT_TIMEOUT_DURATION
        val durationNextEpgStop = durationNextEpgStop()
        Log.d(TAG, "feedsToLiveFeedByProgramTypes: timeNextEpgStop = ${timeNextEpgStop} (${durationNextEpgStop} secs) ")

        if (isLiveAutoUpdate) {
            // Removing the callback first keeps a single one pending, so repeated responses do not
            // stack reloads.
            handlerAutoUpdate.removeCallbacks(runnableAutoUpdate)
            handlerAutoUpdate.postDelayed(runnableAutoUpdate, DURATION_LIVE_UPDATE)
        }
    }

    companion object {
        const val TAG = "LiveViewModel"
        private const val DEFAULT_TIMEOUT_DURATION = 30 * 1000L

        private const val DURATION_LIVE_UPDATE = 6 * 60 * 1000L
    }
}
