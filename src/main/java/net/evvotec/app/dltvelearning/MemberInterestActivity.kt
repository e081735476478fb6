/*
 * Shows a two-tab screen where the user picks class-type and knowledge-type interests, then saves
 * them. One MemberInterestViewModel, scoped to this activity, holds the picks. Both tab fragments
 * fetch that same instance, so the lists, item updates and the save all share one state. Next
 * moves the pager to the second tab, where Save replaces it; Save starts saveMemberInterest and
 * shows the working bar, and the saveChange observer hides it again. The warning bar, progress
 * bars and fonts are driven through aq, which onCreate must set before any CommonAppInterface
 * method runs, since those use aq!!.
 */
package net.evvotec.app.dltvelearning

import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import com.androidquery.AQuery
import com.androidquery.callback.BitmapAjaxCallback
import com.google.android.material.snackbar.Snackbar
import net.evvotec.app.dltvelearning.adapter.ContentTabPagerAdapter
import net.evvotec.lib.CommonAppInterface
import net.evvotec.util.Utils
import net.evvotec.widget.SlidingTabLayout

class MemberInterestActivity : AppCompatActivity(), CommonAppInterface,
    OnFragmentInteractionListener {
    /**
     * Set in onCreate; onResume dereferences it with !!, so it must exist before the screen is
     * shown.
     */
    private var mTCAnalytic: TCAnalytic? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Phones and smaller tablets get their orientation locked; only large tablets may rotate.
        if (!Utils.isTabletLarge(this)) Utils.lockDeviceOrientation(this)

        setContentView(R.layout.activity_member_interest)

        mTCAnalytic = TCAnalytic.getInstant(this)

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.icon_home_up)

        // Every warning and working-bar method below uses aq!!, so this assignment must come
        // before anything can call them.
        aq = AQuery(this)
        // Tapping the warning bar fades it out, whereas hideWarning hides it at once with no
        // animation.
        aq!!.id(R.id.warning_bar).clicked(View.OnClickListener {
            aq!!.id(R.id.warning_bar).animate(android.R.anim.fade_out).invisible()
        })

        aq!!.id(R.id.text_app_bar_title).typeface(MyApplication.FONT_MAIN_REGULAR)
        // Scoping to this activity lets each fragment get the same instance by passing its host
        // activity to ViewModelProvider.
        viewModel = ViewModelProvider(this).get(MemberInterestViewModel::class.java)

        // Only true shows the toast and closes the screen 2000 ms later. False just hides the
        // warning and working bars, and null is ignored.
        viewModel.saveChange.observe(this, Observer<Boolean> { error ->
            error?.let {
                Log.i(TAG, "saveChange $error")
                hideWarning()
                hideWorkingBar()
                if (error) {
                    Utils.showNotifyToast(
                        this@MemberInterestActivity,
                        "บันทึกเรียบร้อยแล้ว"
                    )
                    // Closing waits 2000 ms so the screen stays up while the toast is showing.
                    Handler().postDelayed({
                        finish()
                    }, 2000)
                }
            }
        })

        // Without the saved picks both lists stay empty; the warning bar tells why.
        viewModel.loadFailed.observe(this, Observer<Boolean> { failed ->
            if (failed == true) warningConnectionFailed()
        })

        val nextButton = findViewById<View>(R.id.button_next) as Button
        nextButton.setTypeface(MyApplication.FONT_SUKHUMVITSET_TEXT)
        val saveButton = findViewById<View>(R.id.button_save) as Button
        saveButton.setTypeface(MyApplication.FONT_SUKHUMVITSET_BOLD)
        nextButton.setOnClickListener {
            // Index 1 is the knowledge-type page; selecting it triggers onPageSelected, which
            // swaps Next for Save.
            mTabViewPager?.setCurrentItem(1,true)
        }

        saveButton.setOnClickListener {
            // The result comes back through saveChange, whose observer hides the working bar shown
            // on the next line.
            viewModel.saveMemberInterest()
            showWorkingBar()
        }

        val classTypeTitle = resources.getText(R.string.title_class_type).toString()
        val classTypeFragment =
            MemberInterestFragment.newInstance(TAB_CLASS_TYPE, classTypeTitle)
        val knowledgeTypeTitle = resources.getText(R.string.title_knowledge_type).toString()
        val knowledgeTypeFragment =
            MemberInterestFragment.newInstance(TAB_KNOWLEDGE_TYPE, knowledgeTypeTitle)

        // Page indices follow the addFragment order: class type is page 0 and knowledge type is
        // page 1, matching TAB_CLASS_TYPE and TAB_KNOWLEDGE_TYPE.
        mTabPagerAdapter = ContentTabPagerAdapter(supportFragmentManager, true)
        mTabPagerAdapter!!.addFragment(classTypeFragment, classTypeTitle)
        mTabPagerAdapter!!.addFragment(knowledgeTypeFragment, knowledgeTypeTitle)

        mTabViewPager = findViewById<View>(R.id.view_pager_social) as ViewPager
        mTabViewPager!!.adapter = mTabPagerAdapter
        // With only two pages, a limit of 2 keeps both fragments' views alive while the user
        // switches tabs.
        mTabViewPager!!.offscreenPageLimit = 2
        mTabViewPager!!.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                Log.i(TAG, "onPageSelected $position")
                // Any page other than 0 shows Save. INVISIBLE rather than GONE keeps each button's
                // layout space, so the bar does not shift.
                if (position != 0) {
                    nextButton.visibility = View.INVISIBLE
                    saveButton.visibility = View.VISIBLE
                } else {
                    nextButton.visibility = View.VISIBLE
                    saveButton.visibility = View.INVISIBLE
                }
            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })

        mTabLayout = findViewById<View>(R.id.tabLayout_mode) as SlidingTabLayout
        mTabLayout!!.setDistributeEvenly(true)
        mTabLayout!!.setSelectedIndicatorColors(resources.getColor(R.color.sliding_tab_bg_selected))
        mTabLayout!!.setViewPager(mTabViewPager)
        MyApplication.applyViewGroupFont(mTabLayout as ViewGroup, 2)
    }

    override fun onResume() {
        super.onResume()
        mTCAnalytic!!.sendScreens(getString(R.string.screen_member_interest))
    }

    override fun onLowMemory() {
        // Frees AQuery's cached bitmaps when the system reports low memory.
        BitmapAjaxCallback.clearCache()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any toolbar item tap clears the warning before it is handled.
        hideWarning()
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    fun showWorkingBarIndeterminate() {
        aq!!.id(R.id.progressbar_indeterminate).visible()
        // The tint is applied only when the view is found; SRC_IN recolours the spinner orange
        // while keeping its shape.
        if (aq!!.id(R.id.progressbar_indeterminate).getProgressBar() != null) {
            val progressBar = aq!!.id(R.id.progressbar_indeterminate).getProgressBar()
            val drawable = progressBar.indeterminateDrawable
            drawable.setColorFilter(
                resources.getColor(R.color.color_orange),
                PorterDuff.Mode.SRC_IN
            )
        }
    }

    fun hideWorkingBarIndeterminate() {
        aq!!.id(R.id.progressbar_indeterminate).gone()
    }

    override fun warningNoConnection() {
        aq!!.id(R.id.text_warning).text(R.string.title_device_offline)
        aq!!.id(R.id.warning_bar).visible()
    }

    override fun warningConnectionFailed() {
        // When the device is offline, the offline message is shown instead of the generic
        // connection-failure text.
        if (!Utils.isNetworkOnline(this)) {
            warningNoConnection()
        } else {
            aq!!.id(R.id.text_warning).text(R.string.title_connection_failed)
            aq!!.id(R.id.warning_bar).visible()
        }
    }

    override fun hideWarning() {
        // INVISIBLE keeps the bar's space, so content below does not jump when it hides.
        aq!!.id(R.id.warning_bar).invisible()
    }

    /**
     * Shows both the indeterminate spinner and the loading bar; hideWorkingBar removes both with
     * GONE.
     */
    override fun showWorkingBar() {
        showWorkingBarIndeterminate()
        aq!!.id(R.id.progressbar_loading).visible()
    }

    override fun hideWorkingBar() {
        hideWorkingBarIndeterminate()
        aq!!.id(R.id.progressbar_loading).gone()
    }

    /**
     * Fragments report failures through this listener, and it reuses the same warning-bar logic.
     */
    override fun onWarningConnectionFailed() {
        warningConnectionFailed()
    }

    override fun showAlertDialog(title: Int, msg: Int) {
        Utils.showAlertDialog(this@MemberInterestActivity, title, msg)
    }

    override fun showAlertDialog(title: Int, msg_text: String) {
        Utils.showAlertDialog(this@MemberInterestActivity, title, msg_text)
    }

    override fun showSnackbar(msgResId: Int, duration: Int) {
        // Delegates to the full overload with action 0 and a null listener.
        showSnackbar(msgResId, duration, 0, null)
    }

    override fun showSnackbar(
        msgResId: Int,
        duration: Int,
        actionResId: Int,
        onClickListener: View.OnClickListener?
    ) {
        // Only the latest snackbar is kept, so hideSnackbar can dismiss only the one shown last.
        mSnackbar = Utils.getSnackbar(this@MemberInterestActivity, msgResId, duration, actionResId, onClickListener)
        mSnackbar!!.show()
    }

    override fun hideSnackbar() {
        mSnackbar?.dismiss()
    }

    companion object {
        private const val TAG = "MemberInterest"
        /**
         * The fragment treats 0 as the class-type list and any other value as the knowledge-type
         * list.
         */
        const val TAB_CLASS_TYPE = 0
        const val TAB_KNOWLEDGE_TYPE = 1
    }

    private var aq: AQuery? = null
    private var mSnackbar: Snackbar? = null
    private var mTabPagerAdapter: ContentTabPagerAdapter? = null
    private var mTabViewPager: ViewPager? = null
    private var mTabLayout: SlidingTabLayout? = null
    /**
     * Assigned in onCreate before the observers are registered; the buttons use it only after
     * that.
     */
    lateinit var viewModel: MemberInterestViewModel
}
