/*
 * Holds app-wide state in one shared instance: a cache of advertisement lists keyed by request
 * fields, the signed-in member, and fixed program-type, channel and video-menu lists that are
 * built without the network. Advertisement and member lookups take a Retrofit call and the
 * caller's callback. getAdvertise always sends the request and then answers from the cache, so a
 * failed or empty response falls back to the earlier list. getMember answers from the cached
 * member when one is set, and enqueues the call only otherwise; clearGetMember drops that member.
 * The Firebase helpers subscribe to a topic and delete a token entry under the user's Firebase
 * UID.
 */
package net.evvotec.app.dltvelearning

import net.evvotec.app.dltvelearning.WebAPIs.request.GetProgramTypeRequest
import net.evvotec.app.dltvelearning.WebAPIs.response.GetProgramTypeResponse
import net.evvotec.app.dltvelearning.model.CommunityItem
import net.evvotec.app.dltvelearning.webapi.base.DLTVServer
import net.evvotec.app.dltvelearning.webapi.datamodel.Advertise
import net.evvotec.app.dltvelearning.webapi.datamodel.FeedModel
import net.evvotec.app.dltvelearning.webapi.datamodel.Member
import net.evvotec.app.dltvelearning.webapi.datamodel.VodMenu
import net.evvotec.app.dltvelearning.webapi.request.GetAdvertiseRequest
import net.evvotec.app.dltvelearning.webapi.response.GetAdvertiseResponse
import net.evvotec.app.dltvelearning.webapi.response.GetMemberInfoResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The constructor is private, so the Holder object is the only place that creates an instance.
 */
class AppDataModel private constructor() {
    /**
     * Keys come from getAdvertiseKey. storeAdvertise puts only non-empty lists here and removes
     * the entry when a response carries an empty list.
     */
    var advertiseModels: HashMap<String, ArrayList<Advertise>> = hashMapOf()

    /**
     * Set by a successful getMember and reset only by clearGetMember.
     */
    var member: Member? = null

    init{
        println("This ($this) is a singleton")
    }

    companion object {
        const val TAG = "AppDataModel"

        /**
         * Holder is initialized on the first read of instance, so the constructor and its println
         * run once.
         */
        val instance: AppDataModel by lazy { Holder.INSTANCE }
    }

    private object Holder {
        var INSTANCE: AppDataModel = AppDataModel()
    }

    fun clearTopicToFCM(){
        MyFirebaseDBUtil.subscribeToTopic("a0")
    }

    fun updateTopicAndTokenToFCM(firebaseUID:String){
        MyFirebaseDBUtil.subscribeToTopic("a0")
    }

    /**
     * Deletes the Realtime Database node msg_token/<uid>/<fcmToken>. When the UID is null or
     * empty, nothing is touched.
     */
    fun removeFcmToken(fcmToken:String){
        val firebaseUID = Globals.getFirebaseUID()
        if (!firebaseUID.isNullOrEmpty()){
            var dbRef = MyFirebaseDBUtil.database.getReference("msg_token/$firebaseUID/$fcmToken")
            dbRef.removeValue()
        }
    }

    /**
     * Joins app_screen, each non-null tag and position, in that order and with no separator. For
     * example, screen "home", tags ["a", null, "b"] and position 2 give "homeab2".
     */
    private fun getAdvertiseKey(request: GetAdvertiseRequest):String{
        var key = ""
        request.app_screen?.let{ key += it }
        request.tag?.forEach{ t ->
            t?.let{ key += t}
        }
        request.position?.let{ key += it }
        return key
    }

    /**
     * True when nothing is stored under the key, which per storeAdvertise means no non-empty list
     * has been kept for it.
     */
    private fun isRefreshAdvertise(key:String):Boolean{
        return !advertiseModels.containsKey(key)
    }

    fun removeAdvertise(key:String){
        if (advertiseModels.containsKey(key)){
            advertiseModels.remove(key)
        }
    }

    /**
     * An empty list clears the entry instead of being stored, so later reads through
     * getAdvertiseModel get a new empty list.
     */
    private fun storeAdvertise(key:String, arrayListAdvertise:ArrayList<Advertise>){
        if (arrayListAdvertise.isEmpty()){
            removeAdvertise(key)
            return
        }

        advertiseModels.put(key, arrayListAdvertise)
    }

    /**
     * Returns the stored list object itself, not a copy, or a new empty list when the key is
     * absent.
     */
    private fun getAdvertiseModel(key: String):ArrayList<Advertise>{
        if (advertiseModels.containsKey(key)){
            advertiseModels[key]?.let{ arrayAdvertise ->
                return arrayAdvertise
            }
        }
        return arrayListOf()
    }

    /**
     * Always wraps the list in a successful Response, so the caller never sees a network error
     * through this path.
     */
    private fun callbackAdvertiseResponse(call: Call<GetAdvertiseResponse>, callback: Callback<GetAdvertiseResponse>, arrayAdvertise:ArrayList<Advertise>){
        callback.onResponse(call, Response.success(GetAdvertiseResponse(0, arrayAdvertise )))
    }

    fun getAdvertise(
        request: GetAdvertiseRequest,
        call: Call<GetAdvertiseResponse>,
        callback: Callback<GetAdvertiseResponse>){

        // The key is computed once, before enqueueing, so both outcomes read and write the same
        // cache entry.
        val key = getAdvertiseKey(request)
        call.enqueue(object : Callback<GetAdvertiseResponse> {
            override fun onResponse(call: Call<GetAdvertiseResponse>?, response: Response<GetAdvertiseResponse>?) {
                // Only a body with non-null data updates the cache. An error response with a null
                // body leaves the earlier entry in place.
                response?.let {
                    it.body()?.let { advertiseResponse ->
                        advertiseResponse.data?.let { arrayAdvertise ->
                            storeAdvertise(key, arrayAdvertise)
                        }
                    }
                }

                // The answer is read back from the cache. Example: the first call stores [A, B]; a
                // later call that fails still returns [A, B]; a call whose data is empty removes
                // the entry and returns an empty list.
                val arrayAdvertise = getAdvertiseModel(key)
                callbackAdvertiseResponse(call!!, callback, arrayAdvertise)
            }

            // A network failure is reported to the caller as success with whatever list is cached,
            // and the caller's onFailure is never invoked.
            override fun onFailure(call: Call<GetAdvertiseResponse>?, t: Throwable?) {
                val arrayAdvertise = getAdvertiseModel(key)
                callbackAdvertiseResponse(call!!, callback, arrayAdvertise)
            }
        })
    }

    fun getMember(call: Call<GetMemberInfoResponse>, callback: Callback<GetMemberInfoResponse>){
        // With a cached member, the given call is never enqueued and the caller gets a made-up
        // success at once.
        if (member != null){
            callback.onResponse(call, Response.success(GetMemberInfoResponse(0,"", member!!)))
            return
        }

        call.enqueue(object: Callback<GetMemberInfoResponse> {
            override fun onResponse(call: Call<GetMemberInfoResponse>, response: Response<GetMemberInfoResponse>) {
                // The callback only runs when the body carries msgDesc. A null body or null msgDesc
                // leaves it uncalled.
                response.body()?.let { getMemberInfoResponse ->
                    getMemberInfoResponse.msgDesc?.let{ msgDesc ->
                        member = msgDesc
                        // member is assigned before the callback runs, so a getMember made from
                        // inside that callback is answered from the cache.
                        callback.onResponse(call, Response.success(GetMemberInfoResponse(0,"", msgDesc)))

                    }
                }
            }

            // Unlike getAdvertise, failures are passed to the caller unchanged.
            override fun onFailure(call: Call<GetMemberInfoResponse>, t: Throwable) {
                callback.onFailure(call, t)
            }
        })
    }

    /**
     * The community list is not cached; the call goes to the network and the caller's callback
     * gets its outcome.
     */
    fun getProgramType(request: GetProgramTypeRequest, call: Call<GetProgramTypeResponse>, callback: Callback<GetProgramTypeResponse>){
        call.enqueue(callback)
    }

    /**
     * After this, the next getMember goes to the network.
     */
    fun clearGetMember(){
        member = null
    }

    /**
     * Holds sixteen entries: ids 1 to 15 once each plus 99. The ids are not in numeric order,
     * since 15 follows 10 and 12 comes last, so a position in the list is not the id.
     */
    val allProgramTypes = arrayListOf(
        CommunityItem( 99, "รายการแนะนำ"),
        CommunityItem(  1, "คณิตศาสตร์"),
        CommunityItem(  2, "ภาษาไทย"),
        CommunityItem(  3, "ภาษาอังกฤษ"),
        CommunityItem(  4, "วิทยาศาสตร์และเทคโนโลยี"),
        CommunityItem(  5, "กลุ่มบูรณาการ"),
        CommunityItem(  6, "สถาบันพระมหากษัตริย์"),
        CommunityItem(  7, "กิจกรรมเสริมหลักสูตร"),
        CommunityItem(  8, "ความรู้รอบตัว (ไลฟ์สไตล์)"),
        CommunityItem(  9, "สุขภาพและครอบครัว"),
        CommunityItem( 10, "ข่าว / บ้านเมือง"),
        CommunityItem( 15, "สุขศึกษาและพลศึกษา"),
        CommunityItem( 11, "อนุบาลศึกษา"),
        CommunityItem( 13, "ภาษาต่างประเทศ"),
        CommunityItem( 14, "อาชีพและการเกษตร"),
        CommunityItem( 12, "รายการอื่นๆ")
    )

    /**
     * A subset of allProgramTypes with the same id and name pairs: 99, 1, 2, 3, 4, 15, 11 and 13.
     */
    val mainProgramTypes = arrayListOf(
        CommunityItem( 99, "รายการแนะนำ"),
        CommunityItem(  1, "คณิตศาสตร์"),
        CommunityItem(  2, "ภาษาไทย"),
        CommunityItem(  3, "ภาษาอังกฤษ"),
        CommunityItem(  4, "วิทยาศาสตร์และเทคโนโลยี"),
        CommunityItem( 15, "สุขศึกษาและพลศึกษา"),
        CommunityItem( 11, "อนุบาลศึกษา"),
        CommunityItem( 13, "ภาษาต่างประเทศ")
    )

    /**
     * Builds fifteen live-only channel entries with ids 1 to 15. Each has live_ep_flag 1 and
     * ondemand and timeshift set to 0. The name is the prefix plus the unpadded number, so i = 7
     * gives "DLTV7".
     */
    fun getPredefineChannels():ArrayList<FeedModel>{
        val feeds = arrayListOf<FeedModel>()
        for (i in 1..15) {
            val feed = FeedModel()
            feed.live_ep_flag = 1
            feed.ondemand = 0
            feed.timeshift = 0
            feed.id_channel = i
            feed.nam_channel_th = "DLTV" + i
            // The base URL comes from the system property dltv.live.url, with a built-in default.
            // %02d pads the index, so i = 7 yields playlist/dltv07.m3u8.
            feed.url_live = String.format(System.getProperty("dltv.live.url", "https://dltv-live-edge.catcdn.cloud") + "/playlist/dltv%02d.m3u8", i)
            feed.channel_image = String.format(System.getProperty("dltv.www.url", "https://www.dltv.ac.th") + "/themes/default/assets/images/DLTV/logo-channel-%02d.png", i)
            feeds.add(feed)
        }

        return feeds
    }

    fun getPredefineVodMenuListResponse():ArrayList<VodMenu>{
        //ช่อง 1-9
        val subjectMenu1 = arrayListOf<VodMenu>(
            VodMenu(2000, "คณิตศาสตร์", "subject",null, null),
            VodMenu(3000, "วิทยาศาสตร์", "subject",null, null),
            VodMenu(8000, "ภาษาอังกฤษ", "subject",null, null),
            VodMenu(1000, "ภาษาไทย", "subject",null, null),
            VodMenu(4000, "สังคมศึกษา ศาสนาและวัฒนธรรม", "subject",null, null),
            VodMenu(5000, "สุขศึกษาและพลศึกษา", "subject",null, null),
            VodMenu(18000, "ประวัติศาสตร์", "subject",null, null),
            VodMenu(6000, "ศิลปะ", "subject",null, null),
            VodMenu(7000, "การงานอาชีพและเทคโนโลยี", "subject",null, null)
        )

        //ช่อง 10,11,12
        val subjectMenu2 = arrayListOf<VodMenu>(
            VodMenu(90035, "ปฐมวัย 2562/1", "subject",null, null),
            VodMenu(10000, "ปฐมวัย 2561/2", "subject",null, null),
            VodMenu(90043, "ปฐมวัย 2563/1", "subject",null, null),
            VodMenu(90042, "ปฐมวัย 2562/2", "subject",null, null)
        )

        //ช่อง 13,14,15
        val subjectMenu3 = arrayListOf<VodMenu>(
            VodMenu(3418, "การงานอาชีพ", "subject",null, null),
            VodMenu(2000, "คณิตศาสตร์", "subject",null, null),
            VodMenu(3000, "วิทยาศาสตร์", "subject",null, null),
            VodMenu(8000, "ภาษาอังกฤษ", "subject",null, null),
            VodMenu(1000, "ภาษาไทย", "subject",null, null),
            VodMenu(18000, "ประวัติศาสตร์", "subject",null, null),
            VodMenu(80000, "วิทยาศาสตร์(วิทยาการคำนวณ) ", "subject",null, null),
            VodMenu(6000, "ศิลปะ", "subject",null, null),
            VodMenu(4000, "สังคมศึกษา ศาสนาและวัฒนธรรม", "subject",null, null),
            VodMenu(5000, "สุขศึกษาและพลศึกษา", "subject",null, null)

        )


        // The three loops run in order, so the result lists channels 1 to 15 in ascending order.
        val menuResponse = arrayListOf<VodMenu>()

        for(i in 1..9){
            // The map is looked up with the unpadded decimal key ("1", not "01"). A missing entry
            // gives an empty name.
            var channelName = DLTVServer.channelIdMap.get(i.toString())?:""
            // Reads the property dltv.site.url, with a default, and pads the index, so i = 3
            // yields 03_channel_logo.png.
            var channelImage = String.format(System.getProperty("dltv.site.url", "https://dltv.ac.th") + "/upload/data/channels/%02d_channel_logo.png", i)
            // Each channel gets its own new sub_menu list, filled with the shared subject objects.
            val menu = VodMenu(i, channelName, "channel",channelImage, arrayListOf())
            menu.sub_menu!!.addAll(subjectMenu1)
            menuResponse.add(menu)
        }

        // Channels 10 to 12 get subjectMenu2, built the same way as above.
        for(i in 10..12){
            var channelName = DLTVServer.channelIdMap.get(i.toString())?:""
            var channelImage = String.format(System.getProperty("dltv.site.url", "https://dltv.ac.th") + "/upload/data/channels/%02d_channel_logo.png", i)
            val menu = VodMenu(i, channelName, "channel",channelImage, arrayListOf())
            menu.sub_menu!!.addAll(subjectMenu2)
            menuResponse.add(menu)
        }

        // Channels 13 to 15 get subjectMenu3, built the same way as above.
        for(i in 13..15){
            var channelName = DLTVServer.channelIdMap.get(i.toString())?:""
            var channelImage = String.format(System.getProperty("dltv.site.url", "https://dltv.ac.th") + "/upload/data/channels/%02d_channel_logo.png", i)
            val menu = VodMenu(i, channelName,"channel", channelImage, arrayListOf())
            menu.sub_menu!!.addAll(subjectMenu3)
            menuResponse.add(menu)
        }

        return menuResponse
    }
}
