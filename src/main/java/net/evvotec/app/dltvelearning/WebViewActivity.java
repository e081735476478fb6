/*
 * Shows a single web page inside the app, configured by intent extras that onCreate reads once.
 * The title goes to the action bar and the URL is loaded into the WebView. Two flags choose
 * whether the options menu is inflated and whether the wide viewport is used. The inner
 * LoadingWebClient shows the loading indicator from page start to page finish and loads every
 * followed link in the same WebView. Back first walks the WebView's history, while the Up arrow
 * leaves the screen directly.
 */
package net.evvotec.app.dltvelearning;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.webkit.WebViewClientCompat;

import net.evvotec.util.LinkHolder;
import net.evvotec.util.Utils;

public class WebViewActivity extends AppCompatActivity {

    public static final String TAG = "WebViewActivity";
    public static final String EXTRA_DISPLAY_TYPE_NORMAL = "EXTRA_DISPLAY_TYPE_NORMAL";
    public static final String EXTRA_DISPLAY_TYPE_SHOPPING = "EXTRA_DISPLAY_TYPE_SHOPPING";
    public static final String EXTRA_DISPLAY_TYPE_ADS_BANNER = "EXTRA_DISPLAY_TYPE_ADS_BANNER";

    private LinkHolder holder;
    private WebView webView;
    private boolean bShowNavigator = true;
    private boolean bUseWideViewPort = true;
    private String mDisplayType = EXTRA_DISPLAY_TYPE_NORMAL;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Orientation is locked through Utils unless the device is reported as a large tablet.
        if (!Utils.isTabletLarge(this)) {
            Utils.lockDeviceOrientation(this);
        }
        setContentView(R.layout.activity_web_view);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.icon_home_up);
        }

        holder = new LinkHolder();
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Missing keys fall back to defaults: the title "Untitled", an empty URL, both flags
            // true and the normal display type.
            holder.title = bundle.getString("title", "Untitled");
            holder.linkUrl = bundle.getString("linkUrl", "");
            bShowNavigator = bundle.getBoolean("showNavigator", true);
            bUseWideViewPort = bundle.getBoolean("useWideViewPort", true);
            mDisplayType = bundle.getString("displayType", EXTRA_DISPLAY_TYPE_NORMAL);
        }

        //web view
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDisplayZoomControls(false);
        // The page layout width follows the useWideViewPort extra, so a caller can turn the wide
        // viewport off per page.
        webView.getSettings().setUseWideViewPort(bUseWideViewPort);

        // The custom client is set before loadUrl so that the very first page already toggles the
        // progress bar.
        webView.setWebViewClient(new LoadingWebClient());
        webView.setWebChromeClient(new WebChromeClient());

        setTitle(holder.title);
        webView.loadUrl(holder.linkUrl);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // When showNavigator is false no menu items are added, leaving only the Up arrow.
        if (bShowNavigator)
            getMenuInflater().inflate(R.menu.web_view, menu);
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Calls the superclass back handler directly, bypassing the onBackPressed override
            // below, so Up closes the screen even when the page has history.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back steps through the pages visited in this WebView before it leaves the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    // On API 21-25 the override is skipped when the uiMode already matches the application's
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // If reading either configuration throws, the exception is swallowed and the override is
        // applied normally.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
                Configuration configuration = getResources().getConfiguration();
                Configuration configurationToApply = MyApplication.getAppContext().getResources().getConfiguration();
                if (configuration.uiMode == configurationToApply.uiMode)
                    return;
            }
        } catch (Exception e) {
        }
        super.applyOverrideConfiguration(overrideConfiguration);
    }


    /**
     * The class is inner rather than static so that findViewById resolves the progress bar against
     * the enclosing activity.
     */
    public class LoadingWebClient extends WebViewClientCompat {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Log.d(TAG, "onPageStarted =" + url);
            findViewById(R.id.progressbar_loading).setVisibility(View.VISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The requested URL is loaded explicitly in this same view, and returning true marks
            // the navigation as already handled.
            view.loadUrl(url);
            Log.d(TAG, "shouldOverrideUrlLoading =" + url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "onPageFinished =" + url);
            findViewById(R.id.progressbar_loading).setVisibility(View.GONE);
        }
    }
}
