/*
 * Filters user comments by substituting words from a replacement map that is cached in shared
 * preferences and refreshed from the Firebase Realtime Database; it also counts daily comment
 * posts and shortens a share link. cleanMessage drives the flow by calling getRudeWordList. That
 * method first restores the map and its version number from preferences, then compares the remote
 * version node with the local one, and downloads the map only when the remote number is larger.
 * Every path through getRudeWordList ends in the callback, so cleanMessage always substitutes with
 * whatever map is held at that moment. The single shared instance keeps the map in memory between
 * calls.
 */
package net.evvotec.app.dltvelearning

import android.net.Uri
import android.util.Log
import android.content.SharedPreferences
import com.google.android.gms.tasks.Task
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ShortDynamicLink
import com.google.gson.Gson
import java.text.SimpleDateFormat
import java.util.Date
import java.util.HashMap

class TCRudeWord {
    interface RudeWordCallback {
        fun onReceiveRudeWordList()
    }

    interface CleanMessageCallback {
        fun onCleanMessageDone(cleanMsg: String)
    }

    interface ShortLinkCallback {
        fun onReceiveShortLink(shortLink: String)
    }

    private var mDatabase: DatabaseReference? = null
    private val TAG: String = "TCRudeWord"
    private var rudeWordLast: Long = 0L
    private var rudeWordList: HashMap<String, String> = hashMapOf()
    /**
     * Daily limit: hasPostQuota returns true while the stored count for today is below 20.
     */
    private val EXCEEDED_COMMENT = 20

    fun hasPostQuota(): Boolean {
        val appSharedPrefs: SharedPreferences = MyApplication.getDefaultSharedPreferences()
        val now = Date()
        val strNowDate = SimpleDateFormat("yyyyMMdd").format(now)
        // The key carries today's yyyyMMdd date, so the counter starts again at zero each calendar
        // day.
        val keyCounter = "numberOfcomments" + strNowDate
        val number = appSharedPrefs.getInt(keyCounter, 0)
        // The counter is incremented on every call, including calls that return false. With counts
        // 0 through 19, the first 20 calls of a day return true and the 21st returns false.
        val result = EXCEEDED_COMMENT > number

        // count user post comment
        appSharedPrefs
            .edit()
            .putInt(keyCounter, number + 1)
            .apply()

        return result
    }

    private fun getRudeWordList(callback: RudeWordCallback) {
        val appSharedPrefs: SharedPreferences = MyApplication.getDefaultSharedPreferences()

        // In-memory values are restored from preferences only while they are still at their
        // defaults, so the cached copy is used until a newer remote version is found.
        if (rudeWordLast == 0L) {
            appSharedPrefs.getString("rudeWordLast", "0")?.let {
                rudeWordLast = it.toLong()
            }
        }
        if (this.rudeWordList.size == 0) {
            appSharedPrefs.getString("rudeWordList", "[]")?.let {
                rudeWordList = Gson().fromJson(it, this.rudeWordList::class.java)
            }
        }

        this.mDatabase = MyFirebaseDBUtil.database.reference
        mDatabase?.child("comment_rude_word_update")?.addListenerForSingleValueEvent(object: ValueEventListener {
            override fun onDataChange(p0: DataSnapshot) {
                if (p0.exists()) {
                    val rudeWordUpdate = p0.value as Long
                    Log.d(TAG, "rudeWordUpdate = $rudeWordUpdate")

                    // The version node acts as a change marker: the word map is downloaded only
                    // when this number exceeds the one last stored, so an unchanged list costs one
                    // small read.
                    if (rudeWordUpdate > rudeWordLast) {
                        mDatabase?.child("comment_rude_word")?.addListenerForSingleValueEvent(object: ValueEventListener {
                            override fun onDataChange(p00: DataSnapshot) {
                                // The version and the old entries are replaced before checking
                                // whether the map node exists, so a missing node leaves an empty
                                // map; only a present node is written back to preferences.
                                rudeWordLast = rudeWordUpdate
                                rudeWordList.clear()
                                if (p00.exists()) {
                                    // Each key is the text to find and each value is its
                                    // replacement; both are converted with toString.
                                    val rudeHashMap = p00.value as HashMap<*, *>
                                    rudeHashMap.entries.forEach {
                                        rudeWordList.put(it.key.toString(), it.value.toString())
                                    }
                                    // update rudeWordList in internal storage
                                    appSharedPrefs.edit().putString("rudeWordLast", rudeWordLast.toString()).apply()
                                    appSharedPrefs.edit().putString("rudeWordList", Gson().toJson(rudeWordList)).apply()

                                    callback.onReceiveRudeWordList()
                                }
                                else {
                                    callback.onReceiveRudeWordList()
                                }
                            }

                            override fun onCancelled(p00: DatabaseError) {
                                Log.w(TAG, "comment_rude_word read cancelled: ${p00.message}")
                                callback.onReceiveRudeWordList()
                            }
                        })
                    }
                    else {
                        callback.onReceiveRudeWordList()
                    }

                }
                else {
                    callback.onReceiveRudeWordList()
                }
            }

            // When a read is cancelled, the callback is still invoked with the list already held,
            // so cleanMessage still gets a result.
            override fun onCancelled(p0: DatabaseError) {
                Log.w(TAG, "comment_rude_word_update read cancelled: ${p0.message}")
                callback.onReceiveRudeWordList()
            }
        })
    }

    fun cleanMessage(rudeMsg: String, callback: CleanMessageCallback) {
        getRudeWordList(object: RudeWordCallback {
            override fun onReceiveRudeWordList() {
                var cleanMsg = rudeMsg

                // Plain, case-sensitive substring replacement applied in the map's iteration
                // order, so the output of one replacement can be matched by a later key.
                rudeWordList.entries.forEach {
                    cleanMsg = cleanMsg.replace(it.key, it.value)
                }

                // Collapses every run of whitespace, including newlines and tabs, to one space, so
                // "a \n\n b" becomes "a b". Leading and trailing spaces are not trimmed.
                val regex = Regex("\\s+")
                cleanMsg = cleanMsg.replace(regex, " ")

                callback.onCleanMessageDone(cleanMsg)
            }
        })
    }

    fun getDspImgShortLink(longLink: String, callback: ShortLinkCallback) {
        val shortLinkDSPImg = Globals.getShortLinkDSPImg()

        // The short link is created once and then kept in Globals, so later calls return the
        // stored value without a network request.
        if (shortLinkDSPImg.isEmpty()) {
            FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse(longLink))
                .setDomainUriPrefix("https://shortlink.example")
                .buildShortDynamicLink(ShortDynamicLink.Suffix.UNGUESSABLE)
                .addOnCompleteListener { task: Task<ShortDynamicLink?> ->
                    if (task.isSuccessful) {
                        val shortDynamicLink = task.result

                        // A successful link is stored before the callback, so the next call takes
                        // the cached branch.
                        shortDynamicLink?.shortLink?.toString()?.let { shortLink ->
                            Globals.setShortLinkDSPImg(shortLink)
                            callback.onReceiveShortLink(shortLink)
                        }
                    }
                    else {
                        // On error, return the normal long link
                        callback.onReceiveShortLink(longLink)
                    }
                }
        }
        else {
            callback.onReceiveShortLink(shortLinkDSPImg)
        }
    }

    companion object {
        private var instance: TCRudeWord? = null

        /**
         * First access creates the instance and stores it; later accesses return the same object,
         * which keeps the word map and its version between uses.
         */
        val instant: TCRudeWord
            get() {
                return instance ?: TCRudeWord().apply { instance = this }
            }
    }
}
