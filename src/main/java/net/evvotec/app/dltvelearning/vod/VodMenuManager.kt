/*
 * Keeps one shared cache of VOD menus and the index of the last chosen top-level menu, and hands
 * both to a caller after asking the web API for a fresh menu list. getVodMenuList first restores
 * the index from shared preferences, then seeds the list from predefined menu data, then sends an
 * asynchronous request. The callback gets the new list only when the reply succeeds with code 0
 * and data, and otherwise gets the seeded or earlier list. setLastSelectedMenu updates both the
 * in-memory index and the stored preference, so a later session starts on the same menu.
 */
package net.evvotec.app.dltvelearning.vod

import net.evvotec.app.dltvelearning.AppDataModel
import net.evvotec.app.dltvelearning.MyApplication
import net.evvotec.app.dltvelearning.webapi.base.WebAppServer
import net.evvotec.app.dltvelearning.webapi.datamodel.VodMenu
import net.evvotec.app.dltvelearning.webapi.response.GetVodMenuResponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VodMenuManager {

    interface VodMenuManagerCallback{
        fun onReceiveVodMenu(vodMenu: ArrayList<VodMenu>, lastMenu: Int)
    }

    companion object{
        const val TAG = "VodMenuManager"
        const val BASE_URL_ASSET_IMAGE = "https://dltv.ac.th/themes/default/assets/images/DLTV/"

        private var instance : VodMenuManager? = null

        /**
         * Creates the single instance lazily on the first call; every caller then shares the same
         * cached list and index.
         */
        fun getInstant() : VodMenuManager{
            if (instance == null) {
                instance = VodMenuManager()
            }
            return instance!!
        }
    }

    private var vodMenuList : ArrayList<VodMenu> = ArrayList()
    /**
     * -1 means the index has not been read from preferences yet; once set, the in-memory value is
     * used instead of the stored one.
     */
    private var lastSelectedMenu = -1

    fun getVodMenuList(callback : VodMenuManagerCallback){

        val sp = MyApplication.getDefaultSharedPreferences()
        if (lastSelectedMenu == -1) {
            var last_menu = 0
            try {
                last_menu = sp.getInt("lastSelectedMenu", 0)
            } catch (ex: Exception){
                // the value may be stored as a string
                last_menu = sp.getString("lastSelectedMenu", "0")?.toInt() ?: 0
            }
            lastSelectedMenu = last_menu

        }

        (AppDataModel.instance.getPredefineVodMenuListResponse() as? ArrayList<VodMenu>)?.let {
            // When the predefined list is present it replaces the cache before the request, so the
            // failure paths below still return it.
            vodMenuList = it
        }
        val call = WebAppServer.createService().vodMenuList
        call.enqueue(object: Callback<GetVodMenuResponse>{
            override fun onResponse(call: Call<GetVodMenuResponse>, response: Response<GetVodMenuResponse>) {
                if (response.isSuccessful){
                    val code = response.body()?.code
                    val vod_menu = response.body()?.data
                    if (code != null && vod_menu != null) {
                        if (code == 0) {
                            vodMenuList = vod_menu
                            callback.onReceiveVodMenu(vodMenuList, lastSelectedMenu)
                            return
                        }
                    }
                }
                // Reached on an HTTP error, a missing body, code or data, or a nonzero code, so
                // the caller still gets exactly one callback, with the cached list.
                callback.onReceiveVodMenu(vodMenuList, lastSelectedMenu)

            }

            override fun onFailure(call: Call<GetVodMenuResponse>, t: Throwable) {
                callback.onReceiveVodMenu(vodMenuList, lastSelectedMenu)
            }

        })
    }

    public fun setLastSelectedMenu(last_menu:Int){
        lastSelectedMenu = last_menu
        MyApplication.getDefaultSharedPreferences().edit().putInt("lastSelectedMenu", last_menu).apply()
    }
}
