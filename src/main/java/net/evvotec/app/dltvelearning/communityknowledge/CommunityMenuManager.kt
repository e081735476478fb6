/*
 * Keeps one process-wide cache of community menu groups, restored from the default shared
 * preferences and refreshed from the Firebase Realtime Database. getCommunityMenu first fills the
 * in-memory timestamp, list and selected index from preferences while they still hold their zero
 * or empty values. It then reads community_menu/last_update once, and only when that value is
 * higher than the cached one does it read community_menu/data, map the raw tree into communityMenu
 * objects and persist the timestamp and list. Every path ends in exactly one callback call
 * carrying the current list and the selected-menu index, and setSelectMenuLast keeps that index in
 * step in memory and in preferences.
 */
package net.evvotec.app.dltvelearning.communityknowledge

import android.util.Log

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.gson.Gson

import net.evvotec.app.dltvelearning.MyApplication
import net.evvotec.app.dltvelearning.MyFirebaseDBUtil
import net.evvotec.app.dltvelearning.WebAPIs.datamodel.communityMenu
import net.evvotec.app.dltvelearning.WebAPIs.datamodel.subCommunity

class CommunityMenuManager() {
    private val TAG = CommunityMenuManager::class.java.simpleName
    /**
     * Server last_update value that the cached list matches; 0 means it has not yet been read from
     * preferences in this process.
     */
    var CommunityMenuLast: Long = 0
    var CommunityMenuList = ArrayList<communityMenu>()
    /**
     * Index of the last selected menu group, passed along with every callback; 0 also makes
     * getCommunityMenu try to reload it from preferences.
     */
    private var SelectMenuLast = 0

    interface CommunityMenuManagerCallback {
        fun onReceiveCommunityMenu(commMenu: ArrayList<communityMenu>, lastMenu: Int)
    }

    companion object {
        private var instance: CommunityMenuManager? = null
        /**
         * Creates the single instance on first access and returns that same object afterwards, so
         * the cached fields live for the whole process.
         */
        val instant: CommunityMenuManager get() {
            if (instance == null) {
                instance = CommunityMenuManager()
            }
            return instance!!
        }
    }

    private fun mapCommunityMenuWithStringJson(jsonData: String): ArrayList<communityMenu> {
        val result = ArrayList<communityMenu>()

        // Parses the JSON array that getCommunityMenu writes with Gson.toJson; the default "[]"
        // gives an empty list.
        result.addAll(Gson().fromJson(jsonData, Array<communityMenu>::class.java))

        return result
    }

    /**
     * Walks the raw value of community_menu/data, a list of maps whose sub_communities entry is
     * itself a list of maps. Entries that are not maps are skipped, and a missing or non-list
     * sub_communities gives a group with an empty sub-list. A missing or non-string field makes
     * the cast throw, which aborts the whole mapping.
     */
    fun mapCommunityMenuWithSnapshot(snapshotData: ArrayList<*>): ArrayList<communityMenu> {
        val result = ArrayList<communityMenu>()

        for (obj1 in snapshotData) {
            val hashMap1 = obj1 as? HashMap<String, Any>

            if (hashMap1 != null) {
                val community_group_name = hashMap1["community_group_name"] as String
                val sub_communities = ArrayList<subCommunity>()
                val subCommunitiesArray = hashMap1["sub_communities"] as? ArrayList<*>

                if (subCommunitiesArray != null) {
                    for (obj2 in subCommunitiesArray) {
                        val hashMap2 = obj2 as? HashMap<String, Any>
                        if (hashMap2 != null) {
                            val community_name = hashMap2["community_name"] as String
                            val program_type_id = hashMap2["program_type_id"] as String
                            val program_type_name_en = hashMap2["program_type_name_en"] as String
                            val program_type_name_th = hashMap2["program_type_name_th"] as String
                            val url_image = hashMap2["url_image"] as String

                            sub_communities.add(subCommunity(community_name, program_type_id, program_type_name_en, program_type_name_th, url_image))
                        }
                    }
                }

                result.add(communityMenu(community_group_name, sub_communities))
            }
        }

        return result
    }

    private var mDatabase: DatabaseReference? = null

    fun getCommunityMenu(callback: CommunityMenuManagerCallback) {
        val preferences = MyApplication.getDefaultSharedPreferences()

        // Each value is taken from preferences only while it still holds its zero or empty value,
        // so after the first call the in-memory values are kept. All three are stored as strings,
        // hence the toLong and toInt conversions.
        if (CommunityMenuLast == 0L) {
            preferences.getString("CommunityMenuLast", "0")?.let {
                CommunityMenuLast = it.toLong()
            }
        }

        if (CommunityMenuList.size == 0) {
            preferences.getString("CommunityMenuList", "[]")?.let {
                CommunityMenuList = mapCommunityMenuWithStringJson(it)
            }
        }

        if (SelectMenuLast == 0) {
            preferences.getString("SelectMenuLast", "0")?.let {
                SelectMenuLast = it.toInt()
            }
        }

        mDatabase = MyFirebaseDBUtil.database.reference

        mDatabase?.child("community_menu/last_update")?.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(item: DataSnapshot) {
                if (item.exists()) {
                    // The cast assumes the timestamp node holds a whole number, which the database
                    // returns as a Long.
                    val communityMenuUpdate = item.value as Long

                    Log.d(TAG, "communityMenuUpdate = $communityMenuUpdate")
                    // Reload the menu data only when the server copy is newer than the cached one
                    if (communityMenuUpdate > CommunityMenuLast) {
                        mDatabase?.child("community_menu/data")?.addListenerForSingleValueEvent(object : ValueEventListener {
                            override fun onDataChange(item: DataSnapshot) {
                                // The timestamp is advanced and the list cleared before the
                                // existence check, so a missing data node sends an empty list and
                                // leaves the new timestamp in memory only, without saving it.
                                CommunityMenuLast = communityMenuUpdate
                                CommunityMenuList.clear()
                                if (item.exists()) {
                                    CommunityMenuList = mapCommunityMenuWithSnapshot(item.value as ArrayList<*>)
                                    // Timestamp and list are saved together so the next cold start
                                    // restores a matching pair. For example, with last_update 5
                                    // and a cached value of 3, the data is fetched and 5 is
                                    // stored, and a later call that reads 5 again skips the fetch.
                                    preferences.edit().putString("CommunityMenuLast", CommunityMenuLast.toString()).apply()
                                    preferences.edit().putString("CommunityMenuList", Gson().toJson(CommunityMenuList)).apply()

                                    callback.onReceiveCommunityMenu(CommunityMenuList, SelectMenuLast)
                                } else {
                                    callback.onReceiveCommunityMenu(CommunityMenuList, SelectMenuLast)
                                }
                            }

                            // On cancellation the callback gets the cached list.
                            override fun onCancelled(p0: DatabaseError) {
                                Log.w(TAG, "community_menu/data cancelled: ${p0.message}")
                                callback.onReceiveCommunityMenu(CommunityMenuList, SelectMenuLast)
                            }
                        })
                    } else {
                        callback.onReceiveCommunityMenu(CommunityMenuList, SelectMenuLast)
                    }
                } else {
                    // With no last_update node the cache is returned unchanged.
                    callback.onReceiveCommunityMenu(CommunityMenuList, SelectMenuLast)
                }
            }

            override fun onCancelled(p0: DatabaseError) {
                Log.w(TAG, "community_menu/last_update cancelled: ${p0.message}")
                callback.onReceiveCommunityMenu(CommunityMenuList, SelectMenuLast)
            }
        })
    }

    /**
     * Writes to preferences and updates the in-memory SelectMenuLast.
     */
    fun setSelectMenuLast(lastMenu: Int) {
        SelectMenuLast = lastMenu
        val preferences = MyApplication.getDefaultSharedPreferences()
        // Stored as a string to match the getString and toInt read in getCommunityMenu.
        preferences.edit().putString("SelectMenuLast", lastMenu.toString()).apply()
    }
}
