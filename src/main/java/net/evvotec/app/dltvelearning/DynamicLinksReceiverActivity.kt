/*
 * Sends an incoming shared link either to a program's topic page or back to MainActivity. onCreate
 * first looks for a Facebook App Link and uses its decoded target_url. Otherwise it asks Firebase
 * Dynamic Links for the link, falling back to the intent's raw data. processSharedDeepLink takes
 * the id_epg value and loads the episode from one of two servers. Every path ends in
 * startMainActivity or startTopicPageActivity, and both finish this activity.
 */
package net.evvotec.app.dltvelearning

import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.TaskStackBuilder

import com.facebook.applinks.AppLinkData
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.gson.Gson

import java.net.URLDecoder

import net.evvotec.app.dltvelearning.model.FeedItem
import net.evvotec.app.dltvelearning.webapi.base.DLTVServer
import net.evvotec.app.dltvelearning.webapi.base.WebAppServer
import net.evvotec.app.dltvelearning.webapi.request.getFeedEpgRequest
import net.evvotec.app.dltvelearning.webapi.response.GetTeachPlanEpisodeResponse
import net.evvotec.app.dltvelearning.webapi.response.getFeedEpgResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class DynamicLinksReceiverActivity : AppCompatActivity() {

    companion object {
        private const val TAG = "DynamicLinksReceiver"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_dynamic_links_receiver)

        // [START shared_deep_link]
        val targetUrl: AppLinkData? = AppLinkData.createFromAlApplinkData(this.getIntent())
        Log.d("DynamicLinksReceiver", "Facebook AppLinkData: $targetUrl")
        if (targetUrl != null) {
            // A null target URI turns into the text "null", which is checked below. If the URI has
            // no target_url= part, substringAfter keeps the whole URI.
            var deepLink: String = "${targetUrl.getTargetUri()}".substringAfter("target_url=")
            if (deepLink == "null") {
                startMainActivity()
            } else {
                // Malformed percent escapes make decode throw, and the user is sent to
                // MainActivity.
                deepLink = try {
                    URLDecoder.decode(deepLink, "UTF-8")
                } catch (e: IllegalArgumentException) {
                    startMainActivity()
                    return
                }
                processSharedDeepLink(deepLink)
            }
            // The return stops Firebase from being asked once a Facebook link has been handled.
            return
        }

        // If getting the Firebase instance throws anything, the user is sent to MainActivity.
        var firebaseDynamicLinks: FirebaseDynamicLinks = try {
            FirebaseDynamicLinks.getInstance()
        } catch (e: Exception) {
            startMainActivity()
            return
        }

        // Passing the activity ties both listeners to its lifecycle, so they are dropped when it
        // stops.
        firebaseDynamicLinks.getDynamicLink(intent)
                .addOnSuccessListener(this) {pendingDynamicLinkData ->
                    var deepLink: String = "${pendingDynamicLinkData?.link}"
                    Log.d("DynamicLinksReceiver", "pendingDynamicLink: $deepLink")
                    // A missing pending link also becomes the text "null". In that case the plain
                    // intent data is tried, which may be "null" as well.
                    if (deepLink == "null") { deepLink = "${intent?.data}"
                        Log.d("DynamicLinksReceiver", "Intent Data Link: $deepLink")
                    }
                    when {
                        deepLink == "null" -> startMainActivity()
                        else -> processSharedDeepLink(deepLink)
                    }
                }.addOnFailureListener(this){
                    startMainActivity()
                }
        // [END shared_deep_link]
    }

    private fun processSharedDeepLink(deepLink: String) {
        Log.d("DynamicLinksReceiver", "processSharedDeepLink: DEEP LINK: $deepLink")

        // Takes everything after id_epg=, including any parameters that follow it, or an empty
        // string when the link has none.
        val episodeId = deepLink.substringAfter("id_epg=", "")
        when {
            // VOD links carry the DLTV episode id behind a "9999" prefix
            deepLink.contains("type=vod") && episodeId.startsWith("9999") && episodeId.length > 4 -> {
                val dltvEpisodeId = episodeId.substring(4)
                val call: Call<GetTeachPlanEpisodeResponse> = DLTVServer.createService().getTeachPlanEpisode(episodeId = dltvEpisodeId)
                Log.d("DynamicLinksReceiver", "processSharedDeepLink: VOD: DLTV API Episode Id = $dltvEpisodeId")

                call.enqueue(object: Callback<GetTeachPlanEpisodeResponse> {
                    override fun onFailure(call: Call<GetTeachPlanEpisodeResponse>, t: Throwable) {
                        startMainActivity()
                    }

                    override fun onResponse(call: Call<GetTeachPlanEpisodeResponse>, response: Response<GetTeachPlanEpisodeResponse>) {
                        var feedItem: FeedItem? = null
                        // A missing body or data skips the conversion and falls through to
                        // MainActivity.
                        if (response != null && response.body() != null && response.body()?.data != null) {
                            try {
                                // If building the FeedItem throws, the error is swallowed and
                                // feedItem stays null, so the user goes to MainActivity.
                                feedItem = FeedItem(response.body()?.data!!)
                            } catch (exception: Exception) {
                            }

                            if (feedItem != null) {
                                startTopicPageActivity(feedItem!!)
                                return
                            }
                        }
                        startMainActivity()
                    }
                })
            }

            else -> {
                // An empty id sends the user to MainActivity without calling the web API.
                if (episodeId.length > 0) {
                    val call: Call<getFeedEpgResponse> = WebAppServer.createService().getFeedEpg(getFeedEpgRequest(postId = episodeId))
                    Log.d("DynamicLinksReceiver", "processSharedDeepLink: Topic: Web API Episode Id = $episodeId")

                    call.enqueue(object: Callback<getFeedEpgResponse> {
                        override fun onFailure(call: Call<getFeedEpgResponse>, t: Throwable) {
                            startMainActivity()
                        }

                        override fun onResponse(call: Call<getFeedEpgResponse>, response: Response<getFeedEpgResponse>) {
                            var feedItem: FeedItem? = null
                            // Only the first item of a non-empty data list is used.
                            if (response != null && response.body() != null && response.body()?.data != null && response.body()?.data!!.isNotEmpty()){
                                try {
                                    feedItem = FeedItem(response.body()?.data!!.first())
                                } catch (exception: Exception) {

                                }

                                if (feedItem != null) {
                                    startTopicPageActivity(feedItem!!)
                                    return
                                }
                           }
                            startMainActivity()
                        }
                    })
                } else {
                    startMainActivity()
                }
            }
        }
    }

    fun startMainActivity() {
        // If Globals.isActivityValid reports false, nothing is started and the activity is not
        // finished.
        if (!Globals.isActivityValid(this)) return
        val intent = Intent(this, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    fun startTopicPageActivity(feedItem: FeedItem) {
        if (!Globals.isActivityValid(this)) return

        // analytics
        val event = resources.getString(R.string.show_program_by_dynamiclink)
        // The analytics event sends the localized event name as both event fields. It also sends
        // the Thai channel name, the Thai program name twice and the community, with zero as the
        // final value.
        TCAnalytic.getInstant(this).sendEvents(
                "",
                event,
                event,
                "",
                feedItem.nam_channel_th,
                feedItem.nam_epg_th,
                feedItem.nam_epg_th,
                feedItem.community,
                0
        )

        // These extras are what TopicPageActivity receives: the title, the post id, the whole
        // FeedItem as Gson JSON, the keyboard hidden and HOME as the source.
        val intent = Intent(this, TopicPageActivity::class.java)
                .putExtra("EXTRA_TOPIC_TITLE", feedItem.nam_epg_th)
                .putExtra("EXTRA_TOPIC_POST_ID", feedItem.id_post)
                .putExtra("EXTRA_TOPIC_OBJECT", Gson().toJson(feedItem, FeedItem::class.java))
                .putExtra("EXTRA_TOPIC_SHOW_KEYBOARD", false)
                .putExtra("EXTRA_TOPIC_SOURCE", FeedTopicFragment.SOURCE.HOME.name)

        // MainActivity is put under the topic page, so Back from the topic page returns to
        // MainActivity rather than leaving the app.
        val stackBuilder = TaskStackBuilder.create(this)
        stackBuilder.addNextIntent(Intent(this, MainActivity::class.java))
        stackBuilder.addNextIntent(intent)
        stackBuilder.startActivities()
        finish()
    }
}
