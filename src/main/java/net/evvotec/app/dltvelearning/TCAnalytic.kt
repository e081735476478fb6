/*
 * Sends app usage to Google Analytics through the Tracker, to Firebase Analytics and, as one log
 * record per event, to LogServer together with the IP reported by IPIFYServer. Callers get the
 * single instance from getInstant, which binds the current Activity and runs setupAnalytic before
 * sendScreens or sendEvents are used. sendEvents passes each event to both analytics services and
 * then to sendCFSLog, which builds the record, waits for getMyIP and hands the finished map to
 * setWSLog.
 */
package net.evvotec.app.dltvelearning

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.firestore.FieldValue
import java.text.SimpleDateFormat
import java.util.Date
import net.evvotec.app.dltvelearning.webapi.base.IPIFYServer
import net.evvotec.app.dltvelearning.webapi.base.LogServer
import net.evvotec.app.dltvelearning.webapi.datamodel.AddLogModel
import net.evvotec.app.dltvelearning.webapi.response.AddLogResponse
import net.evvotec.app.dltvelearning.webapi.response.GetMyIPResponse
import net.evvotec.util.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TCAnalytic {

    interface GetMyIPCallback{
        fun onGetMyIP(ip:String)
    }
    private val TAG = "TCAnalytic"
    private var mTracker: Tracker? = null
    private var mFirebaseAnalytics: FirebaseAnalytics? = null
    private var mActivity: Activity? = null

    private var uuid = ""
    /**
     * Last screen name reported; sendScreens drops a call that repeats it, so only screen changes
     * are sent.
     */
    private var lastScreen = ""
    private var lastMyIP = ""
    private val expireTime:Long = 900000
    private var google_cid = ""
    /**
     * Time of the last IP lookup that got a response; a network failure leaves it unchanged, so
     * the next call retries.
     */
    private var lastGetMyIP: Date? = null

    /**
     * Works only when the Application is a MyApplication; otherwise tracker, Firebase handle and
     * client ID keep their earlier values. The client ID is the tracker's &cid field, or empty if
     * unset.
     */
    fun setupAnalytic() {
        val application = mActivity?.application
        val mApplication = application as? MyApplication
        if (mApplication != null) {
            mTracker = mApplication.getDefaultTracker() // Obtain the shared Tracker instance.
            mTracker?.enableAdvertisingIdCollection(true)
            google_cid = mTracker?.get("&cid")?:""

            mActivity?.apply {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)
                uuid = Utils.getAppInstallationId(this)
            }
        }
    }

    /**
     * A screen is reported once as an Analytics hit and once as a Firebase "Screen" event before
     * it is remembered.
     */
    fun sendScreens(scr: String) {
        if (lastScreen == scr) return

        mTracker?.setScreenName(scr)
        mTracker?.send(HitBuilders.ScreenViewBuilder().build())

        Log.d(TAG, "sendScreens: $scr")
        Bundle().apply {
            putString("screeName", scr)
            mFirebaseAnalytics?.logEvent("Screen", this)
        }

        lastScreen = scr
    }

    fun sendEvents(
            screen: String?,
            cat: String?,
            act: String?,
            data: String?,
            nam_channel_th:String?,
            nam_epg_th:String?,
            nam_program_th:String?,
            program_type_name_th:String?,
            item_index:Int
    ) {

        // The channel name is put in front of the Analytics label: channel "Ch1" and data "play"
        // give "Ch1,play", while an empty or null channel leaves data alone.
        val finalData = if(TextUtils.isEmpty(nam_channel_th)) data else "$nam_channel_th,$data"
        mTracker?.send(
                HitBuilders.EventBuilder()
                        .setCategory(cat)
                        .setAction(act)
                        .setLabel(finalData)
                        .build())

        Bundle().apply {
            putString("Action", act)
            putString("Data", data)
            // The Firebase event is named after the category and carries data without the channel
            // prefix. A null category or field becomes the text "null" here and in the toString
            // calls below.
            mFirebaseAnalytics?.logEvent(cat.toString(), this)
        }

        sendCFSLog(
                screen.toString(),
                cat.toString(),
                data.toString(),
                nam_channel_th.toString(),
                nam_epg_th.toString(),
                nam_program_th.toString(),
                program_type_name_th.toString(),
                item_index
        )
    }

    /**
     * Builds one flat log record and sends it once an IP is known. Nothing happens when
     * Globals.isActivityValid rejects the bound Activity, because the record reads its resources.
     */
    fun sendCFSLog(
            screen: String,
            cat: String,
            data: String,
            nam_channel_th:String,
            nam_epg_th:String,
            nam_program_th:String,
            program_type_name_th:String,
            item_index:Int
    ) {

        if(!Globals.isActivityValid(mActivity)) return

        val map = HashMap<String, Any>()
        map.apply {
            put("app_name", mActivity!!.resources.getString(R.string.app_name))
            put("app_version", mActivity!!.resources.getString(R.string.app_version))
            put("device_brand_model", getDeviceName())
            put("google_cid", google_cid)
            put("event_action", cat)
            put("event_data", data)
            put("event_screen", screen)
            put("event_time", SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Date()))
            put("id_firebase_uid", Globals.getFirebaseUID())
            put("ip_address", "")
            put("latitude", Globals.getLocationLatitude())
            put("longitude", Globals.getLocationLongitude())
            put("nam_channel_th",nam_channel_th)
            put("nam_epg_th",nam_epg_th)
            put("nam_program_th",nam_program_th)
            put("os_platform", "Android ${Build.VERSION.RELEASE}")
            put("program_type_name_th",program_type_name_th)
            put("uuid", Globals.getUUID())
            put("time_stamp", FieldValue.serverTimestamp())
            put("item_index", item_index)
        }

        Log.d(TAG, "sendCFSLog: $cat : $nam_channel_th : $nam_program_th : $nam_epg_th : $program_type_name_th")

        // The record is sent only from this callback, which runs at once with a cached IP or
        // later, after the network lookup.
        getMyIP(object : GetMyIPCallback{
            override fun onGetMyIP(ip: String) {
                map.put("ip_address", ip)
                setWSLog(map)
            }

        })
    }

    /**
     * Posts the record asynchronously. Nothing is sent if createService returns null, and the
     * response changes no state here.
     */
    fun setWSLog(data:HashMap<String, Any>){
        val lsi = LogServer.createService()
        val addLogModel = AddLogModel.getAddLogModel(data)
        val call = lsi?.setLog(addLogModel)
        call?.enqueue(object : Callback<AddLogResponse>{
            override fun onFailure(call: Call<AddLogResponse>, t: Throwable) {

            }

            override fun onResponse(call: Call<AddLogResponse>, response: Response<AddLogResponse>) {

            }

        })
    }
    /**
     * Reuses lastMyIP while the last lookup is younger than expireTime (900000 ms, 15 minutes).
     * For example, a lookup 600000 ms ago is reused, and one 1000000 ms ago triggers a new
     * request.
     */
    fun getMyIP(callback: GetMyIPCallback){
        val lastTime = lastGetMyIP
        if(lastTime != null){
            val diff= (Date().time - lastTime.time).toLong()
            if(diff < expireTime) {
                callback.onGetMyIP(lastMyIP)
                return
            }
        }

        IPIFYServer.createService().GetMyIP().enqueue(object : Callback<GetMyIPResponse>{
            override fun onResponse(call: Call<GetMyIPResponse>, response: Response<GetMyIPResponse>?) {
                // A successful response stores the body's ip, or the text "null" if the body or
                // the ip is missing. Any other response stores an empty string.
                lastMyIP = if(response != null && response.isSuccessful){
                    response.body()?.ip.toString()
                }else{
                    ""
                }
                lastGetMyIP = Date()
                callback.onGetMyIP(lastMyIP)
            }

            // Keeps the previous IP and timestamp, so the caller still gets a value, possibly
            // empty.
            override fun onFailure(call: Call<GetMyIPResponse>, t: Throwable) {
                callback.onGetMyIP(lastMyIP)
            }

        })
    }

    /**
     * Avoids naming the maker twice. Manufacturer "acme" with model "acme x1" gives "Acme X1", and
     * model "X1" gives "Acme X1" through the else branch.
     */
    fun getDeviceName(): String {
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        return if (model.startsWith(manufacturer)) {
            capitalize(model)
        } else {
            capitalize(manufacturer) + " " + model
        }
    }

    /**
     * Uppercases the first letter of each word split by whitespace and keeps every other
     * character. Leading non-letters don't use up the capital, so "1ab cd" becomes "1Ab Cd".
     */
    private fun capitalize(str: String): String {
        if (TextUtils.isEmpty(str)) {
            return str
        }
        val arr = str.toCharArray()
        var capitalizeNext = true
        val phrase = StringBuilder()
        for (c in arr) {
            if (capitalizeNext && Character.isLetter(c)) {
                phrase.append(Character.toUpperCase(c))
                capitalizeNext = false
                continue
            } else if (Character.isWhitespace(c)) {
                capitalizeNext = true
            }
            phrase.append(c)
        }

        return phrase.toString()
    }

    companion object {
        private var instance: TCAnalytic? = null

        /**
         * Creates the instance on first use. Every call rebinds it to the given Activity and
         * reruns setup, so later logs use the latest caller's Activity.
         */
        fun getInstant(act: Activity): TCAnalytic {
            if (instance == null) {
                instance = TCAnalytic()
            }

            instance?.apply {
                mActivity = act
                setupAnalytic()
            }
            return instance!!
        }
    }
}
