/*
 * Shows the signed-in member's profile and interests, filling the screen's text views from two
 * asynchronous web requests keyed by the Firebase UID. onCreate sets up the toolbar, fonts and tap
 * handlers that open the profile editor or the interest screen. onResume calls
 * getMemberProfileByFirebaseUid, which queues the member-info request and then at once the
 * interest request, so both run side by side and each callback writes only its own views. The
 * indeterminate progress bar covers only the member-info request, and its failures go through
 * warningConnectionFailed, which picks an offline or a connection-failed message.
 */
package net.evvotec.app.dltvelearning.profile

import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.androidquery.AQuery
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Calendar
import java.util.Date
import java.util.Locale
import net.evvotec.app.dltvelearning.Globals
import net.evvotec.app.dltvelearning.MyApplication
import net.evvotec.app.dltvelearning.R
import net.evvotec.app.dltvelearning.TCAnalytic
import net.evvotec.app.dltvelearning.utilities.PicassoCache
import net.evvotec.app.dltvelearning.webapi.base.WebAppServer
import net.evvotec.app.dltvelearning.webapi.request.GetMemberInfoRequest
import net.evvotec.app.dltvelearning.webapi.request.MemberInterestRequest
import net.evvotec.app.dltvelearning.webapi.response.GetMemberInfoResponse
import net.evvotec.app.dltvelearning.webapi.response.MemberInterestResponse
import net.evvotec.lib.CommonAppInterface
import net.evvotec.util.Utils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * The CommonAppInterface overrides at the bottom send warnings, progress bars and alert dialogs to
 * this screen's own views.
 */
class AboutActivity : AppCompatActivity(), CommonAppInterface {
    /**
     * Built when the activity is constructed; each aq.id call looks the view up when it runs, so
     * these calls only work after setContentView.
     */
    internal var aq = AQuery(this)
    private var mTCAnalytic: TCAnalytic? = null

    companion object {
        private const val TAG = "AboutActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (!Utils.isTabletLarge(this)) {
            // Only large tablets may rotate freely.
            Utils.lockDeviceOrientation(this)
        }
        setContentView(R.layout.activity_about)
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        var ab = supportActionBar
        ab?.setDisplayHomeAsUpEnabled(true)
        // The up arrow gets a custom icon, and onOptionsItemSelected turns its android.R.id.home
        // press into a back press.
        ab?.setHomeAsUpIndicator(R.drawable.icon_home_up)

        /*
		 * Warning layout
		 */
        aq.id(R.id.warning_bar).clicked {
            // Tapping the warning bar fades it out; invisible keeps its space in the layout, so
            // the content below does not jump.
            aq.id(R.id.warning_bar)
                    .animate(android.R.anim.fade_out).invisible()
        }

        aq.id(R.id.text_app_bar_title).typeface(MyApplication.FONT_MAIN_REGULAR)

        /*
		 * Grid layout
		 */

        aq.id(R.id.fullnameTextView).typeface(MyApplication.FONT_SUKHUMVITSET_TEXT)
        aq.id(R.id.dspnameTextView).typeface(MyApplication.FONT_SUKHUMVITSET_BOLD)
        aq.id(R.id.dspTitleTextView).typeface(MyApplication.FONT_SUKHUMVITSET_BOLD)
        aq.id(R.id.genderTextView).typeface(MyApplication.FONT_SUKHUMVITSET_TEXT)
        aq.id(R.id.genderTitleTextView).typeface(MyApplication.FONT_SUKHUMVITSET_BOLD)
        aq.id(R.id.ageTextView).typeface(MyApplication.FONT_SUKHUMVITSET_TEXT)
        aq.id(R.id.ageTitleTextView).typeface(MyApplication.FONT_SUKHUMVITSET_BOLD)
        aq.id(R.id.addressTextView).typeface(MyApplication.FONT_SUKHUMVITSET_TEXT)
        aq.id(R.id.addressTitleTextView).typeface(MyApplication.FONT_SUKHUMVITSET_BOLD)
        aq.id(R.id.interestedTextView).typeface(MyApplication.FONT_SUKHUMVITSET_TEXT)
        aq.id(R.id.passwordTextView).typeface(MyApplication.FONT_SUKHUMVITSET_TEXT)

        // Every profile field group opens ProfileActivity; when the user comes back, onResume
        // fetches again, so edits show without extra wiring.
        findViewById<View>(R.id.about_profile_image).setOnClickListener {
            startActivity(Intent(this@AboutActivity, ProfileActivity::class.java), null)
        }

        findViewById<View>(R.id.dspnameTextView).setOnClickListener {
            startActivity(Intent(this@AboutActivity, ProfileActivity::class.java), null)
        }
        findViewById<View>(R.id.dspNameGroup).setOnClickListener {
            startActivity(Intent(this@AboutActivity, ProfileActivity::class.java), null)
        }
        findViewById<View>(R.id.GenderGroup).setOnClickListener {
            startActivity(Intent(this@AboutActivity, ProfileActivity::class.java), null)
        }
        findViewById<View>(R.id.AgeGroup).setOnClickListener {
            startActivity(Intent(this@AboutActivity, ProfileActivity::class.java), null)
        }
        findViewById<View>(R.id.AddressGroup).setOnClickListener {
            startActivity(Intent(this@AboutActivity, ProfileActivity::class.java), null)
        }

        aq.id(R.id.classTextView).typeface(MyApplication.FONT_SUKHUMVITSET_TEXT)
        aq.id(R.id.classTitleTextView).typeface(MyApplication.FONT_SUKHUMVITSET_BOLD)
        aq.id(R.id.knowledgeTextView).typeface(MyApplication.FONT_SUKHUMVITSET_TEXT)
        aq.id(R.id.knowledgeTitleTextView).typeface(MyApplication.FONT_SUKHUMVITSET_BOLD)

        // Both interest groups open the interest screen through Globals; the interest fetch in
        // onResume then shows the updated choices.
        findViewById<View>(R.id.classGroup).setOnClickListener {
            Globals.startInterestActivity(this)
        }
        findViewById<View>(R.id.knowledgeGroup).setOnClickListener {
            Globals.startInterestActivity(this)
        }

        // The screen hit is sent once per creation, not on each resume.
        mTCAnalytic = TCAnalytic.getInstant(this)
        mTCAnalytic!!.sendScreens(getString(R.string.screen_profile))
    }

    override fun onResume() {
        super.onResume()

        // Fetching here rather than in onCreate refreshes the data every time the screen comes
        // back to the front.
        getMemberProfileByFirebaseUid()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The up arrow acts like back, so it returns to whichever screen opened this one.
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Counts whole years from the parsed birth date to now. The year difference drops by one when
     * this year's birthday is still ahead. For example, with 24 calendar years between them, a
     * birthday on month 8 day 15 and today on month 8 day 10: the months match and 15 > 10, so the
     * result is 23. The only caller here passes a non-null string.
     */
    fun getAge(bthDate: String?): String {
        val date = Utils.parseStdDateTime(bthDate)

        val birthDate = Calendar.getInstance(Locale.US)
        birthDate.time = date

         // Both calendars use the same locale, so their YEAR, MONTH and DATE fields can be
         // compared directly.
         val today = Calendar.getInstance(Locale.US)
        today.time = Date()

        var age = today[Calendar.YEAR] - birthDate[Calendar.YEAR]

        // Only a later month, or the same month with a later day, means the birthday has not come
        // yet; a birthday today counts as reached.
        if (birthDate[Calendar.MONTH] > today[Calendar.MONTH] || birthDate[Calendar.MONTH] == today[Calendar.MONTH] && birthDate[Calendar.DATE] > today[Calendar.DATE]) {
            age--
        }
        return "$age"
    }

    /**
     * The match is exact and case-sensitive: "M" and "F" map to Thai labels, and anything else,
     * null included, gives "-".
     */
    fun getGender(genderCode: String?): String {
        return if(genderCode == "M")
                    "ชาย"
                else if(genderCode == "F")
                    "หญิง"
            else
                    "-"
    }


    /**
     * The views are looked up once here and captured by the callback, which writes them on the
     * main thread where Retrofit delivers Android callbacks.
     */
    fun getMemberProfileByFirebaseUid() {
        val profileImage = findViewById<View>(R.id.about_profile_image) as CircleImageView

        val dspnameTextView = findViewById<View>(R.id.dspnameTextView) as TextView
        val fullnameTextView = findViewById<View>(R.id.fullnameTextView) as TextView
        val genderTextView = findViewById<View>(R.id.genderTextView) as TextView
        val ageTextView = findViewById<View>(R.id.ageTextView) as TextView
        val addressTextView = findViewById<View>(R.id.addressTextView) as TextView

        // Shown before the request is queued; each callback hides it first, whether it succeeds or
        // fails.
        showWorkingBarIndeterminate()
        val data = GetMemberInfoRequest(Globals.getFirebaseUID())
        WebAppServer.createService()
                .GetMember(data)
                .enqueue(object : Callback<GetMemberInfoResponse> {
                    override fun onResponse(call: Call<GetMemberInfoResponse>, response: Response<GetMemberInfoResponse>) {
                        hideWorkingBarIndeterminate()

                        // A successful status with an empty body is treated like an HTTP error and
                        // shows the connection warning.
                        if (response.isSuccessful && response.body() != null) {
                            hideWarning()
                            val msgData = response.body()!!.msgDesc

                            var photoUri = ""

                            // Every field starts as "-", so a missing msgDesc or a missing field
                            // shows a dash rather than blank text.
                            var dspName = "-"
                            var firstName = "-"
                            var lastName = "-"
                            var gender = "-"
                            var age = "-"

                            var address = "-"


                            // Treats null and empty alike; used only to choose between the default
                            // image and a network load.
                            fun isNull(value: String?) : Boolean {
                                if(value == null) return true
                                return value.isEmpty()
                            }


                            if(msgData != null) {
                                photoUri = msgData.photoUri ?: ""

                                dspName = msgData.dspName ?: "-"
                                firstName = msgData.firstName ?: "-"
                                lastName = msgData.lastName ?: "-"
                                gender = getGender(msgData.flgGender)
                                age = if (msgData.birthDate != null) getAge(msgData.birthDate) else "-"

                                // The server sends the placeholder "-- select --" for unset address parts
                                if(msgData.district != null && msgData.district.equals("-- select --", true)) {
                                    // Clearing the placeholder on the response object drops it
                                    // from the joined address below.
                                    msgData.district = ""
                                }

                                if(msgData.city != null && msgData.city.equals("-- select --", true)) {
                                    msgData.city = ""
                                }

                                if(msgData.province != null && msgData.province.equals("-- select --", true)) {
                                    msgData.province = ""
                                }
                                val addressBuilder: StringBuilder = StringBuilder()
                                // The parts are always joined with single spaces, so empty parts
                                // leave extra spaces; district empty, city "A", province "B" gives
                                // " A B".
                                addressBuilder.append(msgData.district ?: "").append(' ').append(msgData.city ?: "").append(' ').append(msgData.province ?: "")
                                // Only the check trims, and the stored text keeps its spaces. If
                                // all three parts are empty, the text is two spaces, trims to
                                // empty, and address stays "-".
                                if (addressBuilder.toString().trim().isNotEmpty()) address = addressBuilder.toString()
                            }

                            if (isNull(photoUri)) {
                                profileImage.setImageResource(R.drawable.image_profile_default)
                            } else {
                                // A non-empty photoUri can only come from msgData, so
                                // msgData?.photoUri is that same value here.
                                PicassoCache().getSharedInstance(baseContext)
                                        .load(msgData?.photoUri)
                                        .into(profileImage)
                            }
                            dspnameTextView.text = dspName
                            // Shows "-" only when msgData is null; if both names are missing, the
                            // text is "- -".
                            fullnameTextView.text = if (msgData != null) "$firstName $lastName" else "-"
                            genderTextView.text = gender
                            ageTextView.text = age
                            addressTextView.text = address
                        } else {
                            warningConnectionFailed()
                        }

                    }
                    // A transport failure resets every profile view to its default, so values from
                    // an earlier resume do not linger.
                    override fun onFailure(call: Call<GetMemberInfoResponse>, t: Throwable) {
                        hideWorkingBarIndeterminate()
                        warningConnectionFailed()
                        profileImage.setImageResource(R.drawable.image_profile_default)
                        dspnameTextView.text = "-"
                        fullnameTextView.text = "-"
                        genderTextView.text = "-"
                        ageTextView.text = "-"
                        addressTextView.text = "-"
                    }
                })

        // Queued right away without waiting for the profile result, so one request failing does
        // not stop the other.
        getMemberInterestByFirebaseUid()
    }

    fun getMemberInterestByFirebaseUid() {
        val classTextView = findViewById<View>(R.id.classTextView) as TextView
        val knowledgeTextView = findViewById<View>(R.id.knowledgeTextView) as TextView

        // Set to dashes before the request, so a failure or an empty answer leaves dashes and not
        // stale interests.
        classTextView.text = "-"
        knowledgeTextView.text = "-"
        val data = MemberInterestRequest(Globals.getFirebaseUID())
        WebAppServer.createService()
                .getMemberInterest(data)
                .enqueue(object : Callback<MemberInterestResponse> {
                    override fun onFailure(call: Call<MemberInterestResponse>?, t: Throwable?) {
                        // A failure here is only logged; no warning bar is shown.
                        Log.e("AboutActivity", "getMemberInterestByFirebaseUid ${t!!.message}")
                    }
                    override fun onResponse(call: Call<MemberInterestResponse>?, response: Response<MemberInterestResponse>?) {
                        if (response != null && response.isSuccessful && response.body() != null) {
                            val interestDesc = response.body()?.data

                            if(interestDesc != null) {
                                // joinToString separates items with ", ", so ["A","B"] becomes "A,
                                // B". A null list gives "-", and an empty list gives "", which the
                                // check below skips, keeping the earlier dash.
                                val classes  = interestDesc.class_type?.joinToString() ?: "-"
                                if(classes.isNotEmpty())
                                    classTextView.text = classes

                                val knowledge  = interestDesc.knowledge_type?.joinToString() ?: "-"
                                if(knowledge.isNotEmpty())
                                    knowledgeTextView.text = knowledge
                            }
                        }
                    }
                })
    }


    /**
     * The bar is tinted orange each time it is shown; the null check skips tinting when the view
     * found by that id is not a ProgressBar.
     */
    fun showWorkingBarIndeterminate() {

        aq.id(R.id.progressbar_indeterminate).visible()
        if (aq.id(R.id.progressbar_indeterminate).progressBar != null) {
            aq.id(R.id.progressbar_indeterminate).progressBar.indeterminateDrawable.setColorFilter(
                    resources.getColor(R.color.color_orange),
                    PorterDuff.Mode.SRC_IN
            )
        }
    }

    fun hideWorkingBarIndeterminate() {
        // gone, unlike invisible, removes the bar from the layout entirely.
        aq.id(R.id.progressbar_indeterminate).gone()
    }

    override fun warningNoConnection() {
        aq.id(R.id.text_warning).text(R.string.title_device_offline)
        aq.id(R.id.warning_bar).visible()
    }

    /**
     * Picks the offline message when the device has no network; otherwise shows the generic
     * failure text.
     */
    override fun warningConnectionFailed() {
        if (!Utils.isNetworkOnline(this)) {
            warningNoConnection()
            return
        }
        aq.id(R.id.text_warning).text(R.string.title_connection_failed)
        aq.id(R.id.warning_bar).visible()
    }

    override fun hideWarning() {
        // Invisible keeps the bar's space in the layout, matching the tap-to-dismiss handler in
        // onCreate.
        aq.id(R.id.warning_bar).invisible()
    }

    /**
     * Shows the indeterminate bar and the loading bar together; hideWorkingBar hides both.
     */
    override fun showWorkingBar() {
        showWorkingBarIndeterminate()
        aq.id(R.id.progressbar_loading).visible()
    }

    override fun hideWorkingBar() {
        hideWorkingBarIndeterminate()
        aq.id(R.id.progressbar_loading).gone()
    }

    /**
     * Both dialog overloads hand the activity to Utils as the context.
     */
    override fun showAlertDialog(title: Int, msg: Int) {
        Utils.showAlertDialog(this, title, msg)
    }

    override fun showAlertDialog(title: Int, msg_text: String) {
        Utils.showAlertDialog(this, title, msg_text)
    }
}
