/*
 * Shows a page, whose URL is passed in through fragment arguments, in a JavaScript-enabled WebView
 * with a close button. newInstance stores the URL under ARG_URL, onCreate reads it back, and
 * onActivityCreated loads it once the views exist. The analytics screen name is picked from the
 * URL. The host must implement OnTermFragmentInteractionListener, which also requires the login
 * fragment's callbacks.
 */
package net.evvotec.app.dltvelearning.login

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import net.evvotec.app.dltvelearning.R
import net.evvotec.app.dltvelearning.TCAnalytic

class LoginTermFragment : Fragment(), View.OnClickListener {

    private var mUrl: String? = null
    private var mWebView: WebView? = null
    private var mCloseBtn: ImageButton? = null
    private var mListener: OnTermFragmentInteractionListener? = null

    private var mTCAnalytic: TCAnalytic? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments, mUrl stays null.
        arguments?.let {
            mUrl = it.getString(ARG_URL)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_login_term, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        mWebView = view?.findViewById(R.id.webTerm) as WebView
        mCloseBtn = view?.findViewById(R.id.closeBtn) as ImageButton


        mWebView?.settings?.javaScriptEnabled = true
        mWebView?.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
        mWebView?.loadUrl(mUrl)

        mCloseBtn?.setOnClickListener(this)

        mTCAnalytic = activity?.let { TCAnalytic.getInstant(it) }
        // Any URL containing "privacy" (case-sensitive) is reported as the privacy policy screen.
        // Every other URL, and a null one, is reported as terms of use. For example,
        // ".../privacy.html" maps to screen_privacy_policy.
        val screenResId = if (mUrl!= null && mUrl?.contains("privacy") == true) R.string.screen_privacy_policy else R.string.screen_term_of_use
        mTCAnalytic?.sendScreens(getString(screenResId))
    }

    companion object {
        private const val ARG_URL = "ARG_URL"

        /**
         * The URL travels in the arguments Bundle, so it is still there when the system recreates
         * the fragment.
         */
        fun newInstance(url: String): LoginTermFragment {
            val fragment = LoginTermFragment()
            val args = Bundle()
            args.putString(ARG_URL, url)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Only the close button is handled, and it forwards to the host, or does nothing after detach.
     */
    override fun onClick(v: View?) {
        if (v != null) {
            when (v.id) {
                R.id.closeBtn -> {
                    mListener?.onTermFragmentClose()
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnTermFragmentInteractionListener) {
            mListener = context
        } else {
            throw RuntimeException("$context must implement OnTermFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    /**
     * Because this interface extends the login fragment's listener, the onAttach check also
     * requires the host to implement those callbacks.
     */
    interface OnTermFragmentInteractionListener : LoginMainFragment.OnLoginFragmentInteractionListener {
        fun onTermFragmentClose()
    }
}
