/*
 * Acts as a shared go-between for reminder operations: each request method hands the work to the
 * registered listener, and the listener later calls the matching response method, which wraps the
 * result and posts it on the default EventBus. Fetch, add and delete each follow this
 * request-then-response order, so the listener must call back for subscribers to hear anything. A
 * fetch also arms a one-second timeout that posts a failure if no response has arrived. The add
 * path keeps the caller's context until its response so a failure toast can be shown.
 */
package net.evvotec.app.jarvis.reminder

import android.content.Context
import android.os.Handler
import android.widget.Toast
import net.evvotec.app.jarvis.R
import net.evvotec.app.jarvis.eventbus.AddReminderEvent
import net.evvotec.app.jarvis.eventbus.DeleteReminderEvent
import net.evvotec.app.jarvis.eventbus.GetReminderEvent
import net.evvotec.app.jarvis.models.EpgDataPojo
import net.evvotec.app.jarvis.models.EpgModel
import net.evvotec.app.jarvis.models.ReminderPojo
import net.evvotec.app.jarvis.models.request.DefaultMessagePojo
import org.greenrobot.eventbus.EventBus

class ReminderManager {
    companion object {
        private var instance : ReminderManager? = null

        /**
         * Creates the single instance on the first call and returns that same object afterwards.
         */
        fun getInstant(): ReminderManager {
            if (instance == null) { instance = ReminderManager()}
            return instance!!
        }
    }

    private val TAG = "TV Guide ReminderManager"

    /**
     * The implementer does the real fetch, add or delete work and reports back through
     * getReminderResponse, addReminderResponse or deleteReminderResponse.
     */
    interface ReminderManagerListener {
        fun onReminderRequest(responseTo: GetReminderResponseTo)
        fun onAddReminderRequest(rowIndex: Int, dateSelectedIndex: Int, epgModel: EpgModel, screenID: String)
        fun onDeleteReminderRequest(rowIndex: Int, dateSelectedIndex: Int, epgModel: EpgModel)
    }

    private var mListener : ReminderManagerListener? = null

    /**
     * Holds the last list handed to getReminderResponse, whether or not that fetch succeeded.
     */
    private var reminderList = ArrayList<ReminderItem>()
    /**
     * Set when a fetch starts and cleared when its response arrives, so the timeout can tell
     * whether it is still needed.
     */
    private var isWaitingResponse : Boolean = false

    /**
     * Held only between addReminderRequest and addReminderResponse, and used only to show the
     * failure toast.
     */
    private var mContext : Context? = null

    fun setReminderManagerListener(listener: ReminderManagerListener) {
        mListener = listener
    }

    /**
     * Builds one EpgModel per reminder item, in the same order.
     */
    private fun reminderLisToEpgModel(list : ArrayList<ReminderItem>) : ArrayList<EpgModel> {
        val arrayList = ArrayList<EpgModel>()
        list.forEach {
            val epgModel = EpgModel()
            // A missing id_program becomes 0 on the model, while the nested data's id_program is
            // simply left unset.
            epgModel.id_program = it.id_program?.toLong() ?: 0
            epgModel.epg_start = it.epg_start
            epgModel.epg_stop = it.epg_stop

            // Numeric fields are only copied when the reminder item has a value
            val epgData = EpgDataPojo().epgData
            it.id_epg?.toLong()?.let { value -> epgData.id_epg = value }
            epgData.card_type = it.card_type
            epgData.json_data = it.json_data
            epgData.epg_image = it.epg_image
            epgData.nam_epg_th = it.nam_epg_th
            epgData.desc_epg_th = it.desc_epg_th
            epgData.epg_start = it.epg_start
            epgData.epg_stop = it.epg_stop
            epgData.epg_video_type = it.epg_video_type
            epgData.epg_video_url = it.epg_video_url
            epgData.url_live = it.url_live
            it.live_ep_flag?.toInt()?.let { value -> epgData.live_ep_flag = value }
            it.ondemand?.toInt()?.let { value -> epgData.ondemand = value }
            it.timeshift?.toInt()?.let { value -> epgData.timeshift = value }
            it.comment_off?.toInt()?.let { value -> epgData.comment_off = value }
            it.channel_pin?.toInt()?.let { value -> epgData.channel_pin = value }
            it.like_flag?.toInt()?.let { value -> epgData.like_flag = value }
            it.id_program?.toInt()?.let { value -> epgData.id_program = value }
            it.id_channel?.toInt()?.let { value -> epgData.id_channel = value }
            epgData.channel_image = it.channel_image
            epgData.nam_channel_th = it.nam_channel_th
            it.likes?.toInt()?.let { value -> epgData.likes = value }
            it.comments?.toInt()?.let { value -> epgData.comments = value }
            it.views?.toInt()?.let { value -> epgData.views = value }
            it.owner_id?.toInt()?.let { value -> epgData.owner_id = value }
            epgData.owner_name = it.owner_name
            epgData.owner_img = it.owner_img
            epgData.message = it.message
            epgData.community = it.community
            epgData.onair_desc = it.onair_desc

            epgModel.data = epgData

            arrayList.add(epgModel)
        }
        return arrayList
    }

    /**
     * The listener is called before the flag is set, so a listener that responds synchronously has
     * its response cleared again by the line that follows and the timeout still fires.
     */
    fun getReminderRequest(responseTo: GetReminderResponseTo) {
        mListener?.onReminderRequest(responseTo)

        isWaitingResponse = true
        // Handler() binds to the calling thread's looper, so this must be called on a thread that
        // has one. A response arriving after the 1000 ms timeout still posts its own event, so
        // subscribers may see a failure followed by a result.
        Handler().postDelayed({
            if (isWaitingResponse) {
                EventBus.getDefault().post( GetReminderEvent(false, null))
            }
        }, 1000)
    }

    /**
     * Posts a success event carrying the converted list with msgCode 0, or a failure event with no
     * payload.
     */
    fun getReminderResponse(isSuccess: Boolean, responseTo: GetReminderResponseTo, list : ArrayList<ReminderItem>) {
        reminderList = list

        if (isSuccess) {
            val pojo = ReminderPojo()
            pojo.msgCode = 0
            pojo.epgModels = reminderLisToEpgModel(reminderList)

            EventBus.getDefault().post( GetReminderEvent(true, pojo))
        } else {
            EventBus.getDefault().post( GetReminderEvent(false, null))
        }

        // Clearing the flag makes a still-pending timeout do nothing.
        isWaitingResponse = false
    }

    /**
     * The context is stored after the listener call, so a listener that responds synchronously
     * finds no context and no toast is shown.
     */
    fun addReminderRequest(rowIndex: Int, dateSelectedIndex: Int, epgModel: EpgModel, context: Context, screenID: String) {
        mListener?.onAddReminderRequest(rowIndex, dateSelectedIndex, epgModel, screenID)

        mContext = context
    }

    /**
     * On success the event carries an empty message with code 0; on failure it carries null.
     */
    fun addReminderResponse(result: Boolean, channelId: Int, programId: Long, name: String, rowIndex: Int, dateSelectedIndex: Int) {
        var pojo : DefaultMessagePojo? = null
        if (result) {
            pojo = DefaultMessagePojo()
            pojo.msgCode = 0
            pojo.msgDesc = ""
        }

        EventBus.getDefault().post(
            AddReminderEvent(result, pojo, channelId, programId, name, rowIndex, dateSelectedIndex)
        )

        // The toast appears only on failure and only if a context is still stored from the
        // request.
        mContext?.let {
            if (!result) Toast.makeText(it, R.string.title_reminder_add_failed, Toast.LENGTH_SHORT).show()
        }

        // Dropped so the context is not kept after this add finishes.
        mContext = null
    }

    fun deleteReminderRequest(rowIndex: Int, dateSelectedIndex: Int, epgModel: EpgModel) {
        mListener?.onDeleteReminderRequest(rowIndex, dateSelectedIndex, epgModel)
    }

    /**
     * Always posts a success event; this method takes no result flag.
     */
    fun deleteReminderResponse(channelId: Int, programId: Long, name: String, rowIndex: Int, dateSelectedIndex: Int) {
        val pojo = DefaultMessagePojo()
        pojo.msgCode = 0
        pojo.msgDesc = ""

        EventBus.getDefault().post(
            DeleteReminderEvent(true, pojo, channelId, programId, name, rowIndex, dateSelectedIndex)
        )
    }
}
