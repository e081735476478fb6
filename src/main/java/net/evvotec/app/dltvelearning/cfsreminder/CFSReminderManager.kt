/*
 * Keeps a signed-in user's program reminders in step with a web API and converts reminder records
 * between the app's feed, EPG and reminder model types. getReminder either serves cached lists or
 * fetches from the server with Retrofit. After a fetch it fills two parallel caches, one holding
 * the raw TCReminderItem records and one holding the same records re-read through Gson as
 * ReminderItem. It reports the result both to the ReminderManager singleton and to the caller's
 * CFSReminderCallback. addReminder and deleteReminder each send a single request and forward the
 * outcome the same two ways. Callers share one instance from getInstant, so the caches, timestamp
 * and in-flight flag are common to every caller.
 */
package net.evvotec.app.dltvelearning.cfsreminder

import android.content.Context
import android.util.Log

import com.google.gson.GsonBuilder

import java.util.Date

import net.evvotec.app.dltvelearning.Globals
import net.evvotec.app.dltvelearning.model.FeedItem
import net.evvotec.app.dltvelearning.webapi.base.WebAppServer
import net.evvotec.app.dltvelearning.webapi.datamodel.TCReminderItem
import net.evvotec.app.dltvelearning.webapi.request.AddReminderRequest
import net.evvotec.app.dltvelearning.webapi.request.DeleteReminderRequest
import net.evvotec.app.dltvelearning.webapi.request.GetReminderRequest
import net.evvotec.app.dltvelearning.webapi.response.AddReminderResponse
import net.evvotec.app.dltvelearning.webapi.response.DeleteReminderResponse
import net.evvotec.app.dltvelearning.webapi.response.GetReminderResponse
import net.evvotec.app.jarvis.models.EpgDataPojo
import net.evvotec.app.jarvis.models.EpgModel
import net.evvotec.app.jarvis.models.ReminderEpgModel
import net.evvotec.app.jarvis.reminder.GetReminderResponseTo
import net.evvotec.app.jarvis.reminder.ReminderItem
import net.evvotec.app.jarvis.reminder.ReminderManager

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CFSReminderManager {
    // Cached reminder lists are reused for 12 minutes
    private val expireTime: Long = 12 * 60 * 1000
    /**
     * Time of the last fetch, used by getReminder's age check; while it is null the age check can
     * never let a request skip the server.
     */
    private var lastGetReminder: Date? = null

    /**
     * Same reminders as lastReminderList, but as ReminderItem for ReminderManager; getReminder
     * clears and refills both lists together so they stay aligned.
     */
    private var lastTvguideReminderList = ArrayList<ReminderItem>()
    private var lastReminderList = ArrayList<TCReminderItem>()

    /**
     * True while a getReminder request is in flight. A second server-bound getReminder arriving
     * then gets lastReminderList at once instead of starting another request. Both onResponse and
     * onFailure reset it, including the HTTP-error path, which goes through onFailure.
     */
    private var bReminderIsWaitForResponse = false

    /**
     * Builds one ReminderEpgModel per item, in input order; an empty input gives an empty list. A
     * null id_program becomes 0, and the Long value is narrowed with toInt. The nested data comes
     * from reminderItemToEpgData.
     */
    fun reminderLisToReminderEpgModelList(list: ArrayList<TCReminderItem>): java.util.ArrayList<ReminderEpgModel> {
        val modelList = ArrayList<ReminderEpgModel>()

        for (item in list) {
            val model = ReminderEpgModel()
            model.id_program = item.id_program?.toInt() ?: 0
            model.nam_program_th = item.nam_program_th
            model.epg_start = item.epg_start
            model.epg_stop = item.epg_stop
            model.setData(reminderItemToEpgData(item))

            modelList.add(model)
        }

        return modelList
    }

    /**
     * Copies field by field into a new FeedItem. Nullable numeric fields fall back to 0 or 0L,
     * while strings are copied as they are, null included.
     */
    fun reminderItemToFeedItem(item: TCReminderItem): FeedItem {
        val feedItem = FeedItem()

        feedItem.id_epg = item.id_epg ?: 0L
        feedItem.card_type = item.card_type
        feedItem.json_data = item.json_data
        feedItem.epg_image = item.epg_image
        feedItem.nam_epg_th = item.nam_epg_th
        feedItem.desc_epg_th = item.desc_epg_th
        feedItem.epg_start = item.epg_start
        feedItem.epg_stop = item.epg_stop
        feedItem.epg_video_type = item.epg_video_type
        feedItem.epg_video_url = item.epg_video_url
        feedItem.url_live = item.url_live

        feedItem.live_ep_flag = item.live_ep_flag ?: 0
        feedItem.ondemand = item.ondemand ?: 0

        feedItem.timeshift = item.timeshift ?: 0
        feedItem.comment_off = item.comment_off ?: 0
        feedItem.channel_pin = item.channel_pin ?: 0
        feedItem.like_flag = item.like_flag ?: 0

        feedItem.id_program = item.id_program ?: 0L
        feedItem.id_channel = item.id_channel ?: 0

        feedItem.channel_image = item.channel_image
        feedItem.nam_channel_th = item.nam_channel_th

        feedItem.likes = item.likes ?: 0
        feedItem.comments = item.comments ?: 0
        feedItem.views = item.views ?: 0

        feedItem.owner_id = item.owner_id ?: 0
        feedItem.owner_name = item.owner_name
        feedItem.owner_img = item.owner_img
        feedItem.message = item.message
        feedItem.community = item.community

        feedItem.onair_desc = item.onair_desc

        return feedItem
    }

    /**
     * Unlike reminderItemToFeedItem, most null numeric fields are skipped through let, so EpgData
     * keeps whatever default its own constructor set. Only channel_pin and id_program are forced
     * to 0 when null. Each call builds a fresh EpgData from a new EpgDataPojo.
     */
    fun reminderItemToEpgData(reminderItem: TCReminderItem): EpgDataPojo.EpgData {
        val epgData = EpgDataPojo().epgData

        reminderItem.id_epg?.let { epgData.id_epg = it }
        epgData.card_type = reminderItem.card_type
        epgData.json_data = reminderItem.json_data
        epgData.epg_image = reminderItem.epg_image
        epgData.nam_epg_th = reminderItem.nam_epg_th
        epgData.desc_epg_th = reminderItem.desc_epg_th
        epgData.epg_start = reminderItem.epg_start
        epgData.epg_stop = reminderItem.epg_stop
        epgData.epg_video_type = reminderItem.epg_video_type
        epgData.epg_video_url = reminderItem.epg_video_url
        epgData.url_live = reminderItem.url_live

        reminderItem.live_ep_flag?.let { epgData.live_ep_flag = it }
        reminderItem.ondemand?.let { epgData.ondemand = it }

        reminderItem.timeshift?.let { epgData.timeshift = it }
        reminderItem.comment_off?.let { epgData.comment_off = it }
        epgData.channel_pin = reminderItem.channel_pin ?: 0
        reminderItem.like_flag?.let { epgData.like_flag = it }

        epgData.id_program = reminderItem.id_program?.toInt() ?: 0
        reminderItem.id_channel?.let { epgData.id_channel = it }

        epgData.channel_image = reminderItem.channel_image
        epgData.nam_channel_th = reminderItem.nam_channel_th

        reminderItem.likes?.let { epgData.likes = it }
        reminderItem.comments?.let { epgData.comments = it }
        reminderItem.views?.let { epgData.views = it }

        reminderItem.owner_id?.let { epgData.owner_id = it }
        epgData.owner_name = reminderItem.owner_name
        epgData.owner_img = reminderItem.owner_img
        epgData.message = reminderItem.message
        epgData.community = reminderItem.community

        epgData.onair_desc = reminderItem.onair_desc

        return epgData
    }

    /**
     * Wraps a copy of the FeedItem in an EpgModel with a fresh nested EpgData. FeedItem's numeric
     * fields are copied with no null fallback. id_program stays a Long on the model but is
     * narrowed with toInt inside the data.
     */
    fun feedItemToEpgModel(item: FeedItem): EpgModel {
        val epgModel = EpgModel()
        epgModel.id_program = item.id_program

        epgModel.epg_start = item.epg_start
        epgModel.epg_stop = item.epg_stop

        val epgData = EpgDataPojo().epgData
        epgData.id_epg = item.id_epg
        epgData.card_type = item.card_type
        epgData.json_data = item.json_data
        epgData.epg_image = item.epg_image
        epgData.nam_epg_th = item.nam_epg_th
        epgData.desc_epg_th = item.desc_epg_th
        epgData.epg_start = item.epg_start
        epgData.epg_stop = item.epg_stop
        epgData.epg_video_type = item.epg_video_type
        epgData.epg_video_url = item.epg_video_url
        epgData.url_live = item.url_live

        epgData.live_ep_flag = item.live_ep_flag
        epgData.ondemand = item.ondemand

        epgData.timeshift = item.timeshift
        epgData.comment_off = item.comment_off
        epgData.channel_pin = item.channel_pin
        epgData.like_flag = item.like_flag

        epgData.id_program = item.id_program.toInt()
        epgData.id_channel = item.id_channel

        epgData.channel_image = item.channel_image
        epgData.nam_channel_th = item.nam_channel_th

        epgData.likes = item.likes
        epgData.comments = item.comments
        epgData.views = item.views

        epgData.owner_id = item.owner_id
        epgData.owner_name = item.owner_name
        epgData.owner_img = item.owner_img
        epgData.message = item.message
        epgData.community = item.community

        epgData.onair_desc = item.onair_desc

        epgModel.data = epgData

        return epgModel
    }

    /**
     * The first six arguments are positional and the rest are named. The program id is passed
     * twice: once narrowed to Int as the first argument, and once unchanged as id_program.
     */
    fun epgModelToTCReminderItem(model: EpgModel): TCReminderItem {
        val tcReminderItem = TCReminderItem(model.id_program.toInt(),
            model.epg_image,
            model.programName,
            model.desc_epg_th,
            model.onair_desc,
            model.channel_image,
                id_epg = model.id_epg,
                card_type = model.card_type,
                json_data = model.json_data,
                epg_image = model.epg_image,
                nam_epg_th = model.nam_epg_th,
                desc_epg_th = model.desc_epg_th,
                epg_start = model.epg_start,
                epg_stop = model.epg_stop,
                epg_video_type = model.epg_video_type,
                epg_video_url = model.epg_video_url,
                url_live = model.url_live,
                live_ep_flag = model.live_ep_flag,
                like_flag = model.like_flag,
                id_program = model.id_program,
                id_channel = model.id_channel,
                channel_image = model.channel_image,
                nam_channel_th = model.nam_channel_th,
                likes = model.likes,
                comments = model.comments,
                views = model.views,
                owner_id = model.owner_id,
                owner_name = model.owner_name,
                owner_img = model.owner_img,
                message = model.message,
                community = model.community,
                ondemand = model.ondemand,
                timeshift = model.timeshift,
                comment_off = model.comment_off,
                channel_pin = model.channel_pin
        )

        return tcReminderItem
    }

    /**
     * With no Firebase UID, no request is made. Both caches are emptied and both listeners get
     * success with empty lists, so signing out also drops reminders cached for the previous user.
     */
    fun  getReminder(responseTo: GetReminderResponseTo, callback: CFSReminderCallback) {
        val firebaseUID = Globals.getFirebaseUID()
        if (firebaseUID.isEmpty()) {
            lastTvguideReminderList.clear()
            lastReminderList.clear()

            ReminderManager.getInstant().getReminderResponse(true, responseTo, lastTvguideReminderList)
            callback.onGetReminder(true, lastReminderList)
        } else {
            var bCallServer = true
            // ReminderUtils and ReminderScreen always go to the server. Other callers reuse the
            // cache while lastGetReminder is under expireTime old. For example, a timestamp 5
            // minutes old gives a duration of 300000 ms, which is below 720000, so the cache is
            // served.
            if (responseTo != GetReminderResponseTo.ReminderUtils && responseTo != GetReminderResponseTo.ReminderScreen) {
                lastGetReminder?.apply {
                    val duration = Date().time - time
                    if (duration < expireTime)
                        bCallServer = false
                }
            }

            if (bCallServer) {
                if (bReminderIsWaitForResponse) {
                    callback.onGetReminder(true, lastReminderList)
                } else {
                    // Set before enqueue so that calls made before the response arrives already
                    // see it.
                    bReminderIsWaitForResponse = true
                    val getReminderRequest = GetReminderRequest(firebaseUID)
                    val call = WebAppServer.createService().getReminder(getReminderRequest)
                    call.enqueue(object : Callback<GetReminderResponse> {
                        override fun onResponse(call: Call<GetReminderResponse>, response: Response<GetReminderResponse>) {
                            // The date format applies to both directions of the round trip below,
                            // so Date fields are written and parsed with the same pattern.
                            val gson = GsonBuilder()
                                .setDateFormat("yyyy-MM-dd HH:mm:ss")
                                .create()

                            // Retrofit calls onResponse for any HTTP status. Error statuses are
                            // handled as failures. A missing body becomes an empty list, which
                            // still clears both caches and is reported as success.
                            if (!response.isSuccessful) {
                                onFailure(call, Exception("HTTP " + response.code()))
                                return
                            }
                            // Each TCReminderItem is serialized to JSON and parsed back as
                            // ReminderItem. Values carry over only where the two classes share
                            // JSON member names; anything else is dropped.
                            val data = response.body()?.data ?: java.util.ArrayList()
                            val list = ArrayList<ReminderItem>()
                            for (item in data) {
                                val itemStr = gson.toJson(item, TCReminderItem::class.java)
                                list.add(gson.fromJson(itemStr, ReminderItem::class.java))
                            }

                            // clear and addAll mutate the existing lists instead of replacing
                            // them. Any list handed to a callback earlier from the cache therefore
                            // shows the new contents too.
                            lastTvguideReminderList.clear()
                            lastTvguideReminderList.addAll(list)

                            lastReminderList.clear()
                            lastReminderList.addAll(data)

                            // ReminderManager is notified before the in-flight flag is cleared and
                            // before the caller's callback runs. The caller receives the response
                            // list data, not the cache object.
                            ReminderManager.getInstant().getReminderResponse(true, responseTo, list)

                            bReminderIsWaitForResponse = false

                            callback.onGetReminder(true, data)
                        }

                        override fun onFailure(call: Call<GetReminderResponse>, t: Throwable) {
                            Log.e(TAG, "getReminder onFailure " + t.message)

                            // On failure both caches keep their previous contents, but both
                            // listeners get false with new empty lists rather than the stale
                            // cache.
                            ReminderManager.getInstant().getReminderResponse(false, responseTo, ArrayList())

                            bReminderIsWaitForResponse = false

                            callback.onGetReminder(false, ArrayList())
                        }
                    })
                }
            } else {
                // Cache path with no network call; both listeners get success with the stored
                // lists.
                ReminderManager.getInstant().getReminderResponse(true, responseTo, lastTvguideReminderList)
                callback.onGetReminder(true, lastReminderList)
            }
        }
    }

    /**
     * The request carries only the UID and id_program. rowIndex and dateSelectedIndex are passed
     * through unchanged to ReminderManager. Neither cache is updated here, so the cached lists
     * change only on a later getReminder fetch.
     */
    fun addReminder(reminderItem: TCReminderItem, rowIndex: Int, dateSelectedIndex: Int, callback: CFSReminderCallback, screenID: String) {
        val addReminderRequest = AddReminderRequest(Globals.getFirebaseUID(), reminderItem.id_program)
        val call = WebAppServer.createService().addReminder(addReminderRequest)
        call.enqueue(object : Callback<AddReminderResponse> {
            override fun onResponse(call: Call<AddReminderResponse>?, response: Response<AddReminderResponse>?) {
                // onResponse runs for any HTTP status, so an error status is handled as a failure.
                // id_channel and id_program must be non-null, or the !! throws
                // inside the network callback.
                if (response?.isSuccessful != true) {
                    onFailure(call, Exception("HTTP " + response?.code()))
                    return
                }
                // Kotlin's toString on a null nam_epg_th gives the text "null", so a name is
                // always passed.
                ReminderManager.getInstant().addReminderResponse(true, reminderItem.id_channel!!,
                        reminderItem.id_program!!, reminderItem.nam_epg_th.toString(), rowIndex, dateSelectedIndex)

                callback.onAddReminder(true)
            }

            override fun onFailure(call: Call<AddReminderResponse>?, t: Throwable?) {
                Log.e(TAG, "addReminder onFailure " + t?.message)

                // The failure path sends ReminderManager the same identifiers with a false flag,
                // so it can undo or leave alone whatever the row shows.
                ReminderManager.getInstant().addReminderResponse(false, reminderItem.id_channel!!,
                        reminderItem.id_program!!, reminderItem.nam_epg_th.toString(), rowIndex, dateSelectedIndex)

                callback.onAddReminder(false)
            }
        })
    }

    /**
     * Works like addReminder: one request carrying the UID and id_program, with the caches
     * untouched.
     */
    fun deleteReminder(reminderItem: TCReminderItem, rowIndex: Int, dateSelectedIndex: Int, callback: CFSReminderCallback) {
        val deleteReminderRequest = DeleteReminderRequest(Globals.getFirebaseUID(), reminderItem.id_program)
        val call = WebAppServer.createService().deleteReminder(deleteReminderRequest)
        call.enqueue(object : Callback<DeleteReminderResponse> {
            override fun onResponse(call: Call<DeleteReminderResponse>, response: Response<DeleteReminderResponse>) {
                if (!response.isSuccessful) {
                    onFailure(call, Exception("HTTP " + response.code()))
                    return
                }
                // deleteReminderResponse takes no result flag, so ReminderManager is called the
                // same way on success and on failure. Only the caller's callback learns the
                // outcome.
                ReminderManager.getInstant().deleteReminderResponse(reminderItem.id_channel!!,
                        reminderItem.id_program!!, reminderItem.nam_epg_th.toString(), rowIndex, dateSelectedIndex)

                callback.onDeleteReminder(true)
            }

            override fun onFailure(call: Call<DeleteReminderResponse>, t: Throwable) {
                Log.e(TAG, "deleteReminder onFailure " + t.message)

                ReminderManager.getInstant().deleteReminderResponse(reminderItem.id_channel!!,
                        reminderItem.id_program!!, reminderItem.nam_epg_th.toString(), rowIndex, dateSelectedIndex)

                callback.onDeleteReminder(false)
            }
        })
    }

    @Deprecated("migrateReminder will ",
        replaceWith = ReplaceWith("none"))
    fun migrateReminder(context: Context) {
    }

    /**
     * Each network method calls exactly one of these once it finishes. getReminder can also call
     * onGetReminder synchronously, before it returns.
     */
    interface CFSReminderCallback {
        fun onGetReminder(result: Boolean, reminderList: ArrayList<TCReminderItem>)
        fun onAddReminder(result: Boolean)
        fun onDeleteReminder(result: Boolean)
    }

    companion object {
        private var instance: CFSReminderManager? = null
        /**
         * Creates the instance on first use and returns the same one afterwards, so every caller
         * shares the caches and the in-flight flag.
         */
        fun getInstant(): CFSReminderManager {
            if (instance == null) {
                instance = CFSReminderManager()
            }
            return instance!!
        }

        private const val TAG = "CFSReminderManager"
    }
}
