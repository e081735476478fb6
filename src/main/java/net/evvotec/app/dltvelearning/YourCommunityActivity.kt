/*
 * Hosts a community fragment under a toolbar and serves as the fragment's host for shared UI
 * feedback: a warning bar, progress bars, alert dialogs and snackbars. onCreate must run first,
 * because it creates the AQuery helper that every other method dereferences with !!. Signed-in
 * state, read once from the Firebase UID, decides whether the fragment and join prompt or the
 * login prompt stay visible. The last snackbar shown is kept so a later hideSnackbar call can
 * dismiss it.
 */
package net.evvotec.app.dltvelearning

import android.graphics.PorterDuff
import android.os.Bundle
import com.google.android.material.snackbar.Snackbar
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import android.view.MenuItem
import android.view.View
import com.androidquery.AQuery
import com.androidquery.callback.BitmapAjaxCallback
import net.evvotec.lib.CommonAppInterface
import net.evvotec.util.Utils

class YourCommunityActivity : AppCompatActivity(), CommonAppInterface, OnFragmentInteractionListener {

    companion object {
        private const val TAG = "YourCommunity"
    }

    // AndroidQuery
    private var aq: AQuery? = null

    // google analytical
    private var mTCAnalytic: TCAnalytic? = null

    private var communityFragment: CommunityFragment? = null

    private var mSnackbar: Snackbar? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Orientation is locked on every device except large tablets.
        if (!Utils.isTabletLarge(this)) {
            Utils.lockDeviceOrientation(this)
        }
        setContentView(R.layout.activity_your_community)

        val toolbar = findViewById<View>(R.id.toolbar) as Toolbar
        setSupportActionBar(toolbar)

        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.icon_home_up)
        }

        aq = AQuery(this)

        // Tapping the warning bar fades it out and makes it invisible, so it keeps its layout
        // space.
        aq!!.id(R.id.warning_bar).clicked(object : View.OnClickListener {
            override fun onClick(view: View) {
                aq!!.id(R.id.warning_bar).animate(android.R.anim.fade_out).invisible()
            }
        })

        val firebaseUID = Globals.getFirebaseUID()
        // An empty UID counts as signed out: the fragment container and join prompts are hidden,
        // leaving only the login text. The fragment is still attached below, just not shown.
        if (firebaseUID.isEmpty()) {
            aq!!.id(R.id.content_fragment).gone()
            aq!!.id(R.id.text_join).gone()
            aq!!.id(R.id.text_please_join_community).gone()
        } else {
            aq!!.id(R.id.text_please_login).gone()
        }

        aq!!.id(R.id.text_join).clicked(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Hands result code 2003 back to the launching activity and closes; what that code
                // triggers is up to the caller.
                setResult(2003)
                finish()
            }
        })

        aq!!.id(R.id.text_app_bar_title).typeface(MyApplication.FONT_MAIN_REGULAR)
        aq!!.id(R.id.text_please_login).typeface(MyApplication.FONT_MAIN_REGULAR)
        aq!!.id(R.id.text_please_join_community).typeface(MyApplication.FONT_MAIN_REGULAR)
        aq!!.id(R.id.text_join).typeface(MyApplication.FONT_MAIN_REGULAR)

        // CommunityFragment
        communityFragment = CommunityFragment.newInstance(true, "")
        // replace removes whatever already sits in the container, such as a fragment restored
        // after recreation, so only this new instance remains.
        supportFragmentManager
                .beginTransaction()
                .replace(R.id.content_fragment, communityFragment!!, "your_community")
                .commit()


        // Obtain the TCAnalytic object
        mTCAnalytic = TCAnalytic.getInstant(this)
        // The screen view is reported on every onCreate, including recreations.
        mTCAnalytic!!.sendScreens(getString(R.string.screen_my_community))
    }

    override fun onLowMemory() {
        //should clear the cache
        BitmapAjaxCallback.clearCache()
    }


    //
    // Toolbar
    //

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Any toolbar item dismisses the warning bar before it is handled.
        hideWarning()

        val id = item.itemId
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    //
    // Working bar
    //

    private fun showWorkingBarIndeterminate() {
        aq!!.id(R.id.progressbar_indeterminate).visible()
        // The tint is applied only when the view resolves to a ProgressBar; otherwise just the
        // visibility changes.
        if (aq!!.id(R.id.progressbar_indeterminate).progressBar != null) {
            val pb = aq!!.id(R.id.progressbar_indeterminate).progressBar
            pb.indeterminateDrawable.setColorFilter(resources.getColor(R.color.color_orange), PorterDuff.Mode.SRC_IN)
        }
    }

    private fun hideWorkingBarIndeterminate() {
        aq!!.id(R.id.progressbar_indeterminate).gone()
    }

    //
    // CommonAppInterface
    //

    //
    // WARNING BAR
    //

    override fun warningNoConnection() {
        aq!!.id(R.id.text_warning).text(R.string.title_device_offline)
        aq!!.id(R.id.warning_bar).visible()
    }

    override fun warningConnectionFailed() {
        // Being offline takes priority, so the failure message appears only when the device still
        // reports a network.
        if (!Utils.isNetworkOnline(this)) {
            warningNoConnection()
        } else {
            aq!!.id(R.id.text_warning).text(R.string.title_connection_failed)
            aq!!.id(R.id.warning_bar).visible()
        }
    }

    override fun hideWarning() {
        // Invisible rather than gone, so hiding the bar does not shift the layout below it.
        aq!!.id(R.id.warning_bar).invisible()
    }

    //
    // WORKING BAR
    //

    override fun showWorkingBar() {
        showWorkingBarIndeterminate()
        aq!!.id(R.id.progressbar_loading).visible()
    }

    override fun hideWorkingBar() {
        hideWorkingBarIndeterminate()
        aq!!.id(R.id.progressbar_loading).gone()
    }

    override fun onWarningConnectionFailed() {
        warningConnectionFailed()
    }

    override fun showAlertDialog(title: Int, msg: Int) {
        Utils.showAlertDialog(this, title, msg)
    }

    override fun showAlertDialog(title: Int, msg_text: String) {
        Utils.showAlertDialog(this, title, msg_text)
    }

    //
    // SNACK BAR
    //

    override fun showSnackbar(msgResId: Int, duration: Int) {
        // Delegates with action resource 0 and no listener.
        showSnackbar(msgResId, duration, 0, null)
    }

    override fun showSnackbar(msgResId: Int, duration: Int, actionResId: Int, onClickListener: View.OnClickListener?) {
        // Each call overwrites the stored snackbar, so hideSnackbar can reach only the most recent
        // one.
        mSnackbar = Utils.getSnackbar(this, msgResId, duration, actionResId, onClickListener)
        mSnackbar!!.show()
    }

    override fun hideSnackbar() {
        // The reference stays null until the first showSnackbar, so hiding before then does
        // nothing.
        if (mSnackbar != null) {
            mSnackbar!!.dismiss()
        }
    }

}
