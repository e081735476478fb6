/*
 * Runs a text search against the web API, lists the returned feed items and lets the user toggle
 * program reminders on them. A search starts from the intent extra in onCreate or from the toolbar
 * search view. Its Retrofit callback refills the `feedItems` list, which is shared by reference
 * with `SearchAdapter`, and then asks `EpgService` for reminder data. Reminder state is applied
 * only when `AddReminderEvent`, `DeleteReminderEvent` or `GetReminderEvent` arrive on the
 * EventBus. The `@Subscribe` handlers receive them only while the activity is registered, between
 * onStart and onStop. `mSearchTerm` holds the latest term so that late responses for older
 * searches are dropped.
 */
package net.evvotec.app.dltvelearning.search

import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.androidquery.AQuery
import net.evvotec.app.dltvelearning.FeedTopicFragment
import net.evvotec.app.dltvelearning.Globals
import net.evvotec.app.dltvelearning.MyApplication
import net.evvotec.app.dltvelearning.R
import net.evvotec.app.dltvelearning.cfsreminder.CFSReminderManager
import net.evvotec.app.dltvelearning.model.FeedItem
import net.evvotec.app.dltvelearning.webapi.base.WebAppServer
import net.evvotec.app.dltvelearning.webapi.request.GetSearchRequest
import net.evvotec.app.dltvelearning.webapi.response.GetSearchResponse
import net.evvotec.app.jarvis.eventbus.AddReminderEvent
import net.evvotec.app.jarvis.eventbus.DeleteReminderEvent
import net.evvotec.app.jarvis.eventbus.GetReminderEvent
import net.evvotec.app.jarvis.network.EpgService
import net.evvotec.lib.CommonAppInterface
import net.evvotec.lib.media.util.EpisodeHolder
import net.evvotec.util.ReminderUtils
import net.evvotec.util.SearchViewController
import net.evvotec.util.Utils
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchActivity : AppCompatActivity(), CommonAppInterface {
    private val TAG = "SearchActivity"
    private var searchAdapter: SearchAdapter? = null
    /**
     * The adapter is built around this exact list, so results must be changed in place
     * (clear/addAll) and never by reassigning the list, or the adapter would keep showing the old
     * one.
     */
    private val feedItems = ArrayList<FeedItem>()
    private var mSearchMenuItem: MenuItem? = null
    private lateinit var mSearchView: SearchView
    private lateinit var recyclerView: RecyclerView
    private lateinit var noResultPanel: RelativeLayout
    private lateinit var noResultTextView: TextView

    /**
     * The most recent term passed to search; network callbacks compare their own term against it
     * to decide whether they are still current.
     */
    private var mSearchTerm: String = ""
    /**
     * Program ids from the last successful reminder fetch, rebuilt from scratch on every
     * GetReminderEvent.
     */
    private var reminderSet: HashSet<Long> = HashSet()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Only devices that Utils does not classify as large tablets get their orientation locked.
        if (!Utils.isTabletLarge(this)) {
            Utils.lockDeviceOrientation(this)
        }
        setContentView(R.layout.activity_search)

        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        supportActionBar?.also {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.icon_home_up)
        }

        var query = AQuery(this)

        // Tapping the warning bar fades it out and leaves it invisible until another warning shows
        // it again.
        query.id(R.id.warning_bar).clicked {
            query.id(R.id.warning_bar).animate(android.R.anim.fade_out).invisible()
        }

        query.id(R.id.text_app_bar_title).typeface(MyApplication.FONT_MAIN_REGULAR)

        recyclerView = findViewById<View>(R.id.recyclerView) as RecyclerView
        noResultPanel = findViewById<View>(R.id.noResultPanel) as RelativeLayout
        noResultTextView = findViewById<View>(R.id.noResultTextView) as TextView
        // The adapter is created before the first search so the list exists before results arrive;
        // updateRecyclerView still handles a null adapter.
        initRecyclerView()

        // A missing extra becomes an empty string, and the search is still sent with that empty
        // term.
        mSearchTerm = intent.getStringExtra("EXTRA_TOPIC_TITLE") ?: ""
        search(mSearchTerm)
    }

    public override fun onStart() {
        super.onStart()
        // Registration is paired with onStop, so reminder events posted while the activity is
        // stopped reach none of these handlers.
        EventBus.getDefault().register(this)
    }


    public override fun onStop() {
        EventBus.getDefault().unregister(this)
        super.onStop()
    }


    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.global, menu)
        mSearchMenuItem = menu.findItem(R.id.action_search)
        mSearchView = mSearchMenuItem?.actionView as SearchView

        // The controller's doQuery routes back into search, so a query typed here replaces the
        // current results the same way the initial intent term does.
        val searchViewController = SearchViewController(this, menu,
                object : SearchViewController.SearchViewCallback {
                    override fun doQuery(queryString: String) {
                        search(queryString)
                    }
                })
        searchViewController.onCreateOptionsMenu()

        return true
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any menu selection dismisses the warning bar before it is handled.
        hideWarning()

        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }


    fun search(searchTerm: String) {
        showWorkingBar()
        // This is set before the request is enqueued. With a search for "a" followed by one for
        // "b", the late response for "a" sees "a" != "b" and returns without touching the list or
        // the progress bar.
        mSearchTerm = searchTerm

        // Collapses the toolbar search field once a query has been submitted.
        mSearchMenuItem?.collapseActionView()
        val titleText = this.getString(R.string.title_activity_search) + ": " + searchTerm
        findViewById<TextView>(R.id.text_app_bar_title)?.setText(titleText)

        val getSearchRequest = GetSearchRequest(searchTerm)
        val call = WebAppServer.createService().getSearchList(getSearchRequest)
        call.enqueue(object : Callback<GetSearchResponse> {
            override fun onResponse(call: Call<GetSearchResponse>, response: Response<GetSearchResponse>) {
                if (isFinishing || searchTerm != mSearchTerm) return
                hideWorkingBar()
                hideWarning()

                // The old results are cleared before the success check. An unsuccessful HTTP
                // response therefore leaves an empty list, and the no-result panel is not toggled.
                feedItems.clear()
                searchAdapter?.notifyDataSetChanged()
                if (!response.isSuccessful) {
                    return
                }

                val result = response.body()

                // A null body skips both the list update and the no-result panel toggle.
                result?.also {
                    val items = it.feedItems
                    // Only a non-empty result refreshes the adapter and triggers a reminder fetch
                    // through updateRecyclerView.
                    if (!items.isNullOrEmpty()) {
                        feedItems.addAll(items)
                        updateRecyclerView()
                    }
                    toggleNoDataPanelVisibility(searchTerm)
                }

            }

            // Uses the same staleness guard as onResponse. Unlike onResponse, it leaves the
            // previously shown results in place.
            override fun onFailure(call: Call<GetSearchResponse>, t: Throwable) {
                if (!isFinishing && searchTerm == mSearchTerm) {
                    hideWorkingBar()
                    warningConnectionFailed()
                }
            }

        })

    }


    ///////////////////////////////////////////////////////////////////////////
    // RecyclerView & DataSource Management
    ///////////////////////////////////////////////////////////////////////////
    private fun initRecyclerView() {
        // When the activity is finishing, the adapter stays null, and updateRecyclerView will try
        // again later.
        if (isFinishing) return

        val context = this
        searchAdapter = SearchAdapter(context, feedItems, object : SearchAdapter.AdapterCallBackListener {
            override fun onClick(view: View, position: Int) {
                // The clicked position indexes the shared feedItems list, which holds because the
                // adapter renders that same list.
                Globals.startTopicPageActivity(this@SearchActivity, feedItems[position].nam_epg_th, feedItems[position].id_post, feedItems[position], FeedTopicFragment.SOURCE.HOME, false, position)
            }

            override fun onAlarmClick(alarmClock: ImageView, position: Int) {
                onTopicReminderClick(alarmClock, position)
            }

        })

        recyclerView.setHasFixedSize(false)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = searchAdapter

    }

    fun updateRecyclerView() {
        // Creates the adapter lazily if initRecyclerView bailed out earlier, then fetches
        // reminders so the new items get their flags.
        if (searchAdapter == null) initRecyclerView()

        if (searchAdapter != null) {
            searchAdapter!!.notifyDataSetChanged()
        }

        updateEpgReminderData()
    }

    /**
     * Every item with a matching program id is updated, so duplicate entries for one program stay
     * consistent.
     */
    fun updateReminderStatusOfProgram(programId: Long, flag_reminder: Boolean) {
        for (item in feedItems) {
            if (item.id_program == programId) {
                item.flag_reminder = flag_reminder
            }
        }
        searchAdapter?.notifyDataSetChanged()
    }


    ///////////////////////////////////////////////////////////////////////////
    //  No Data Panel
    ///////////////////////////////////////////////////////////////////////////

    fun toggleNoDataPanelVisibility(searchTerm: String) {
        // An empty list swaps the RecyclerView for the panel, and the panel message ends with the
        // searched term.
        if (feedItems.isEmpty()) {
            noResultTextView.text = "ไม่พบรายการ $searchTerm"
            noResultPanel.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        } else {
            noResultPanel.visibility = View.GONE
            recyclerView.visibility = View.VISIBLE
        }
    }


    ///////////////////////////////////////////////////////////////////////////
    // EPG Reminder Management
    ///////////////////////////////////////////////////////////////////////////

    fun onTopicReminderClick(view: ImageView, position: Int) {
        val firebaseUID = Globals.getFirebaseUID()
        // A null or empty UID means the user is not logged in, so the login prompt is shown
        // instead of a reminder request.
        if (TextUtils.isEmpty(firebaseUID)) {
            showConfirmLogin()
            return
        } else {
            val epgService = EpgService()
            val feedItem = feedItems[position]
            val model = CFSReminderManager.getInstant().feedItemToEpgModel(feedItem)

            // Toggle reminder
            if (feedItem.flag_reminder) {
                epgService.deleteReminder(0, 0, model, this)
            } else {
                val pageName = resources.getString(R.string.screen_search_result)
                epgService.addReminder(0, 0, model, this, pageName)
            }
        }
    }


    @Subscribe
    fun onAddReminder(addReminderEvent: AddReminderEvent) {
        if (addReminderEvent.isSuccess()) {
            updateReminderStatusOfProgram(addReminderEvent.programId, true)
            val episodeHolder = EpisodeHolder()
            episodeHolder.idPg = addReminderEvent.programId.toInt()
            episodeHolder.idCh = addReminderEvent.channelId
            episodeHolder.pgName = addReminderEvent.programName
            // This passes 0 where the delete path passes 1 for the same call, which is the only
            // difference between the two ReminderUtils calls.
            ReminderUtils.updateReminderOfProgram(this,
                    0,
                    null,
                    episodeHolder)

        } else {
            // revert when failed
            updateReminderStatusOfProgram(addReminderEvent.programId, false)
            searchAdapter?.notifyDataSetChanged()
        }
    }


    @Subscribe
    fun onDeleteReminder(deleteReminderEvent: DeleteReminderEvent) {
        // This mirrors onAddReminder: success clears the flag, and failure restores it to true.
        if (deleteReminderEvent.isSuccess()) {
            updateReminderStatusOfProgram(deleteReminderEvent.programId, false)
            val episodeHolder = EpisodeHolder()
            episodeHolder.idPg = deleteReminderEvent.programId.toInt()
            episodeHolder.idCh = deleteReminderEvent.channelId
            episodeHolder.pgName = deleteReminderEvent.programName
            ReminderUtils.updateReminderOfProgram(this,
                    1,
                    null,
                    episodeHolder)

        } else {
            // Revert when failed syncing
            updateReminderStatusOfProgram(deleteReminderEvent.programId, true)
            searchAdapter?.notifyDataSetChanged()
        }
    }


    @Subscribe
    fun onGetReminder(getReminderEvent: GetReminderEvent) {
        // Reminder membership is recomputed from the server list and overwrites every item's flag.
        // With ids {5, 9} and items for programs 5 and 7, the flags become true and false.
        if (getReminderEvent.isSuccess()) {
            Log.d(TAG, "Success calling get reminder")
            reminderSet.clear()
            val reminderPojo = getReminderEvent.reminderPojo

            // A null model list leaves the set empty, so every item ends up unflagged.
            if (reminderPojo.epgModels != null) {
                for (model in reminderPojo.epgModels) {
                    reminderSet.add(model.id_program)
                }
            }

            // Update Reminder Status
            for (item in feedItems) {
                if (reminderSet.contains(item.id_program)) {
                    item.flag_reminder = true
                } else {
                    item.flag_reminder = false
                }
            }

            searchAdapter?.notifyDataSetChanged()

        } else {
            Log.w(TAG, "Failed to get reminder list")
        }
    }


    /**
     * A new EpgService is created for each fetch, and the result is delivered only through
     * onGetReminder.
     */
    fun updateEpgReminderData() {
        val epgService = EpgService()
        epgService.getEpgReminder()
    }

    fun showConfirmLogin() {

        // Confirming dismisses the dialog and then opens the login screen.
        val okListener1 = DialogInterface.OnClickListener { dialog, which ->
            dialog.dismiss()
            gotoLogin()
        }

        val messageText = getString(R.string.msg_please_login)
        Utils.showConfirmDialog(this,
                R.drawable.icon_menu_profile2,
                R.string.dialog_title_login,
                messageText,
                okListener1)

    }

    private fun gotoLogin() {
        Globals.startLoginActivity(this)
    }

    override fun warningNoConnection() {
        findViewById<RelativeLayout>(R.id.warning_bar)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.text_warning)?.setText(R.string.title_device_offline)
    }

    override fun warningConnectionFailed() {
        // When the device is offline, the offline message is shown in place of the generic
        // connection-failure text.
        if (!Utils.isNetworkOnline(this)) {
            warningNoConnection()
            return
        }
        findViewById<RelativeLayout>(R.id.warning_bar)?.visibility = View.VISIBLE
        findViewById<TextView>(R.id.text_warning)?.setText(R.string.title_connection_failed)
    }

    override fun hideWarning() {
        // INVISIBLE keeps the bar's layout space, whereas the progress bar below uses GONE.
        findViewById<RelativeLayout>(R.id.warning_bar)?.visibility = View.INVISIBLE
    }

    override fun showWorkingBar() {
        findViewById<ProgressBar>(R.id.progressbar_indeterminate)?.visibility = View.VISIBLE
    }

    override fun hideWorkingBar() {
        findViewById<ProgressBar>(R.id.progressbar_indeterminate)?.visibility = View.GONE
    }

    override fun showAlertDialog(title: Int, msg: Int) {
        Utils.showAlertDialog(this, title, msg)
    }

    override fun showAlertDialog(title: Int, msg_text: String) {
        Utils.showAlertDialog(this, title, msg_text)
    }


}
