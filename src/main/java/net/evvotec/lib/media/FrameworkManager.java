/*
 * Holds process-wide static configuration for the media library: the context, the shared OkHttp
 * client, the server address, layout flags and user playback preferences. Initialize must run
 * first; until then the context-dependent getters log a warning and return null, an error string
 * or a default value. The data-source builders combine the stored context, user agent and client
 * into ExoPlayer factories, and the server URL getters derive base URLs from the stored address.
 * Preference getters and setters translate between the int constants and strings kept in default
 * SharedPreferences under keys read from string resources.
 */
package net.evvotec.lib.media;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.androidquery.util.XmlDom;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;

import java.util.List;

import net.evvotec.lib.media.exoplayer2.ext.okhttp.OkHttpDataSourceFactory;
import net.evvotec.lib.media.util.HttpClientUtils;

import okhttp3.CertificatePinner;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;

/**
 * Every member is static, so all callers in the process share one configuration, and a later
 * Initialize call overwrites the context and client set by an earlier one.
 */
public class FrameworkManager {

    public static final String TAG = "FrameworkManager";

    public static final boolean DEBUG_MODE = false;

    public static final String ERROR_NOT_INITIALIZED = ">ERROR!! Media Framework Not Initialized";

    public static final int DURATION_M3U8_CHUNK_SECS = 6;

    public static final String CONTENT_TYPE_VIDEO_M3U8 = "application/x-mpegurl";

    public static final String CONTENT_TYPE_AUDIO_M3U8 = "audio/x-mpegurl";

    public static final String CONTENT_TYPE_M3U8 = "application/vnd.apple.mpegurl";

    public static final boolean ENABLE_RESUME_PAUSED_TIMESHIFT_LAST_DATETIME = true;

    /**
     * Built once at class load, so the Android release string it embeds is fixed for the life of
     * the process.
     */
    public static final String HTTP_USER_AGENT = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + ") AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1 ExoPlayerLib/2.7.0";

    /**
     * Values 0 through 11 are distinct across the decoder, aspect ratio, size limit and
     * deinterlace groups, so a value from one group never equals a value from another.
     */
    public static final int PREF_EXO_DECODER_AUTO = 0;
    public static final int PREF_EXO_DECODER_HW = 1;
    public static final int PREF_EXO_DECODER_SW = 2;
    public static final int PREF_EXO_VIDEO_KEEP_RATIO = 3;
    public static final int PREF_EXO_VIDEO_STRETCH = 4;
    public static final int PREF_EXO_VIDEO_SIZE_LIMIT_360P = 5;
    public static final int PREF_EXO_VIDEO_SIZE_LIMIT_480P = 6;
    public static final int PREF_EXO_VIDEO_SIZE_LIMIT_540P = 7;
    public static final int PREF_EXO_VIDEO_SIZE_LIMIT_720P = 8;
    public static final int PREF_EXO_VIDEO_SIZE_UNLIMIT = 9;

    public static final int PREF_EXO_DEINTERLACE_DISABLED = 10;
    public static final int PREF_EXO_DEINTERLACE_ENABLED = 11;

    /**
     * Holds the context exactly as passed to Initialize; it stays null until then, and each
     * context-dependent method checks for that.
     */
    private static Context appContext = null;
    private static XmlDom xmlCapabilityList = null;

    private static String serverAddress = "";

    /**
     * Shared by buildOkHttpDataSourceFactory and replaced wholesale by the certificate-pinner and
     * connection-spec setters.
     */
    private static OkHttpClient okHttpClient = null;

    private static boolean forceUseProtocolVLB = false;

    private static String dataSourceTokenQuery = "";

    /**
     * These layout flags live only in memory and return to these defaults at each process start,
     * unlike the Pref values persisted in SharedPreferences.
     */
    private static boolean forceTabletUsePortraitLayout = false;
    private static boolean forceUseLargeTablet = true;
    private static boolean enableRotateOnLargeTablet = false;

    private static boolean useZoomFullView = true;

    /**
     * A null client falls back to HttpClientUtils.clientHTTP(). The context is stored as given, and
     * getAppContext later returns its application context.
     */
    public static void Initialize(Context context, OkHttpClient okHttpClient) {
        appContext = context;
        FrameworkManager.okHttpClient = okHttpClient != null ? okHttpClient : HttpClientUtils.clientHTTP();
    }

    @Deprecated
    public static void Initialize(Context context, String serverAddress, String serverProtocol) {
        // Runs the one-argument overload first, which installs the default HTTP client, then
        // stores the address; serverProtocol is never read.
        Initialize(context);
        FrameworkManager.serverAddress = serverAddress;
    }

    /**
     * Passes a null client, so the two-argument overload substitutes HttpClientUtils.clientHTTP().
     */
    public static void Initialize(Context context) {
        Initialize(context, null);
    }

    private static String getServerBaseUrl() {
        if (getServerAddress().contains("://"))
            return getServerAddress();

        return "http://" + getServerAddress() + ":80";
    }

    private static String getServerAddress() {
        return serverAddress;
    }

    /**
     * DefaultDataSourceFactory handles local, asset and content URIs itself and hands network URIs
     * to the HTTP factory built below; it reads appContext directly, so Initialize must have run.
     */
    public static DataSource.Factory buildDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultDataSourceFactory(appContext, bandwidthMeter,
                buildHttpDataSourceFactory(bandwidthMeter));
    }

    /**
     * This factory opens connections through the platform HTTP stack, not okHttpClient, so
     * certificate pinning and connection specs set here do not apply to it.
     */
    public static HttpDataSource.Factory buildHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new DefaultHttpDataSourceFactory(getUserAgent(), bandwidthMeter);
    }

    /**
     * Goes through getOkHttpClient, so before Initialize it still returns a factory, backed by a
     * fresh default client.
     */
    public static HttpDataSource.Factory buildOkHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        return new OkHttpDataSourceFactory(getOkHttpClient(), getUserAgent(), bandwidthMeter);
    }

    /**
     * Returns the application context derived from the stored one rather than the stored context
     * itself.
     */
    public static Context getAppContext() {
        if (appContext == null) {
            Log.w(TAG, ERROR_NOT_INITIALIZED);
            return null;
        }
        return appContext.getApplicationContext();
    }

    public static String getDataSourceTokenQuery() {
        return dataSourceTokenQuery;
    }

    /**
     * Like the two name and version getters below, returns the ERROR_NOT_INITIALIZED text instead
     * of null when no context is stored, so callers can display the result directly.
     */
    public static String getExoPlayerVersion() {
        if (appContext == null)
            return ERROR_NOT_INITIALIZED;
        return appContext.getString(R.string.exoplayer_version);
    }

    public static boolean getForceUseProtocolVLB() {
        return forceUseProtocolVLB;
    }

    public static String getMediaFrameworkName() {
        if (appContext == null)
            return ERROR_NOT_INITIALIZED;
        return appContext.getString(R.string.module_name);
    }

    public static String getMediaFrameworkVersion() {
        if (appContext == null)
            return ERROR_NOT_INITIALIZED;
        return appContext.getString(R.string.module_version);
    }

    /**
     * The fallback client is built anew on each call and never stored, so each call made before
     * Initialize gets a separate client.
     */
    public static OkHttpClient getOkHttpClient() {
        if (okHttpClient == null) {
            Log.w(TAG, "Warning!! app must call FrameworkManager.Initialize()");
            return new OkHttpClient.Builder().build();
        }
        return okHttpClient;
    }

    /**
     * Maps the stored string to a constant: "HW" gives 1, "SW" gives 0's neighbour 2, and "AUTO",
     * a missing key or any other string gives PREF_EXO_DECODER_AUTO.
     */
    public static int getPrefDecoderType() {
        SharedPreferences preferences = getSharedPreferences();
        if (preferences == null) {
            return PREF_EXO_DECODER_AUTO;
        }
        // appContext is non-null here because getSharedPreferences returned non-null only when it
        // was set.
        String valueStr = preferences.getString(appContext.getString(R.string.pref_key_decoder_type), "AUTO");
        if (valueStr.equals("HW"))
            return PREF_EXO_DECODER_HW;
        if (valueStr.equals("SW"))
            return PREF_EXO_DECODER_SW;
        return PREF_EXO_DECODER_AUTO;
    }

    public static int getPrefDeinterlaceFilter() {
        SharedPreferences preferences = getSharedPreferences();
        if (preferences == null) {
            return PREF_EXO_DEINTERLACE_DISABLED;
        }
        // Only the exact string "ENABLE" turns the filter on; anything else, including a missing
        // key, reads as disabled.
        String valueStr = preferences.getString(appContext.getString(R.string.pref_key_deinterlace_filter), "DISABLE");
        if (valueStr.equals("ENABLE"))
            return PREF_EXO_DEINTERLACE_ENABLED;
        return PREF_EXO_DEINTERLACE_DISABLED;
    }

    public static boolean getPrefShowDebugPanel() {
        SharedPreferences preferences = getSharedPreferences();
        if (preferences == null) {
            return false;
        }
        return preferences.getBoolean(appContext.getString(R.string.pref_key_show_debug_panel), false);
    }

    /**
     * Unlike the other getters, the fallback for an unrecognised string is STRETCH; only the exact
     * "KEEP_RATIO" (also the default for a missing key) keeps the ratio.
     */
    public static int getPrefVideoAspectRatio() {
        SharedPreferences preferences = getSharedPreferences();
        if (preferences == null) {
            return PREF_EXO_VIDEO_KEEP_RATIO;
        }
        String valueStr = preferences.getString(appContext.getString(R.string.pref_key_video_aspect_ratio), "KEEP_RATIO");
        if (valueStr.equals("KEEP_RATIO"))
            return PREF_EXO_VIDEO_KEEP_RATIO;
        return PREF_EXO_VIDEO_STRETCH;
    }

    /**
     * "360P", "480P", "540P" and "720P" map to constants 5 through 8; "UNLIMIT", a missing key or
     * any other string gives 9.
     */
    public static int getPrefVideoSizeLimit() {
        SharedPreferences preferences = getSharedPreferences();
        if (preferences == null) {
            return PREF_EXO_VIDEO_SIZE_UNLIMIT;
        }
        String valueStr = preferences.getString(appContext.getString(R.string.pref_key_video_size_limit), "UNLIMIT");
        if (valueStr.equals("360P"))
            return PREF_EXO_VIDEO_SIZE_LIMIT_360P;
        else if (valueStr.equals("480P"))
            return PREF_EXO_VIDEO_SIZE_LIMIT_480P;
        else if (valueStr.equals("540P"))
            return PREF_EXO_VIDEO_SIZE_LIMIT_540P;
        else if (valueStr.equals("720P"))
            return PREF_EXO_VIDEO_SIZE_LIMIT_720P;
        return PREF_EXO_VIDEO_SIZE_UNLIMIT;
    }

    /**
     * Returns null rather than throwing when Initialize has not run, which every Pref getter and
     * setter checks before touching appContext.
     */
    public static SharedPreferences getSharedPreferences() {
        if (appContext == null) {
            Log.w(TAG, ERROR_NOT_INITIALIZED);
            return null;
        }
        return PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public static String getUrlServerApi() {
        return getServerBaseUrl() + "/digitallife/video";
    }

    public static String getUrlServerData() {
        return getServerBaseUrl() + "/digitallife/metadata/";
    }

    public static String getUrlServerVod() {
        return getServerBaseUrl() + "/digitallife/vod/";
    }

    public static String getUserAgent() {
        return HTTP_USER_AGENT;
    }

    public static final XmlDom getXmlCapabilityList() {
        return xmlCapabilityList;
    }

    public static boolean isEnableRotateOnLargeTablet() {
        return enableRotateOnLargeTablet;
    }

    public static boolean isForceTabletUsePortraitLayout() {
        return forceTabletUsePortraitLayout;
    }

    public static boolean isForceUseLargeTablet() {
        return forceUseLargeTablet;
    }

    public static boolean isUseZoomFullView() {
        return useZoomFullView;
    }

    /**
     * Stored as given and returned unchanged by getDataSourceTokenQuery.
     */
    public static void setDataSourceTokenQuery(String value) {
        dataSourceTokenQuery = value;
    }

    public static void setEnableRotateOnLargeTablet(boolean value) {
        enableRotateOnLargeTablet = value;
    }

    public static void setForceTabletUsePortraitLayout(boolean value) {
        forceTabletUsePortraitLayout = value;
    }

    public static void setForceUseLargeTablet(boolean value) {
        forceUseLargeTablet = value;
    }

    public static void setForceUseProtocolVLB(boolean forceUseProtocolVLB) {
        FrameworkManager.forceUseProtocolVLB = forceUseProtocolVLB;
    }

    /**
     * Builds a new client from the current one, so its other settings carry over; it reads the
     * field directly, so a client must already have been set by Initialize or setOkHttpClient.
     */
    public static void setOkHttpCertificatePinner(CertificatePinner certificatePinner) {
        okHttpClient = okHttpClient.newBuilder()
                .certificatePinner(certificatePinner)
                .build();
    }

    /**
     * Accepts null, in which case getOkHttpClient falls back to building fresh default clients.
     */
    public static void setOkHttpClient(OkHttpClient okHttpClient) {
        FrameworkManager.okHttpClient = okHttpClient;
    }

    /**
     * Same rebuild as the pinner setter: the current client must already be set, and every other
     * setting is kept.
     */
    public static void setOkHttpConnectionSpecs(List<ConnectionSpec> connectionSpecs) {
        okHttpClient = okHttpClient.newBuilder()
                .connectionSpecs(connectionSpecs)
                .build();
    }

    /**
     * Values outside 0, 1 and 2 are ignored, so nothing is written and the stored choice stays as
     * it was.
     */
    public static void setPrefDecoderType(int decoderType) {
        if (decoderType != PREF_EXO_DECODER_AUTO && decoderType != PREF_EXO_DECODER_HW && decoderType != PREF_EXO_DECODER_SW)
            return;

        SharedPreferences preferences = getSharedPreferences();
        if (preferences == null)
            return;

        String valueStr = "AUTO";
        if (decoderType == PREF_EXO_DECODER_HW)
            valueStr = "HW";
        else if (decoderType == PREF_EXO_DECODER_SW)
            valueStr = "SW";

        String prefKey = appContext.getString(R.string.pref_key_decoder_type);
        // apply() writes asynchronously, but the in-memory preferences show the new value to a
        // getter called right after.
        preferences.edit().putString(prefKey, valueStr).apply();
    }

    /**
     * Only 10 and 11 are accepted; any other value returns without writing.
     */
    public static void setPrefDeinterlaceFilter(int deinterlaceFilter) {
        if (deinterlaceFilter != PREF_EXO_DEINTERLACE_DISABLED && deinterlaceFilter != PREF_EXO_DEINTERLACE_ENABLED)
            return;

        SharedPreferences preferences = getSharedPreferences();
        if (preferences == null)
            return;

        String valueStr = "DISABLE";
        if (deinterlaceFilter == PREF_EXO_DEINTERLACE_ENABLED)
            valueStr = "ENABLE";

        String prefKey = appContext.getString(R.string.pref_key_deinterlace_filter);
        preferences.edit().putString(prefKey, valueStr).apply();
    }

    /**
     * No range check here: 4 stores "STRETCH", and every other int, including constants from other
     * groups, stores "KEEP_RATIO".
     */
    public static void setPrefVideoAspectRatio(int aspectRatio) {
        SharedPreferences preferences = getSharedPreferences();
        if (preferences == null)
            return;

        String valueStr = "KEEP_RATIO";
        if (aspectRatio == PREF_EXO_VIDEO_STRETCH)
            valueStr = "STRETCH";

        String prefKey = appContext.getString(R.string.pref_key_video_aspect_ratio);
        preferences.edit().putString(prefKey, valueStr).apply();
    }

    // Only the address is stored; the protocol argument is ignored.
    public static void setServerMcbProtocol(String address, String protocol) {
        FrameworkManager.serverAddress = address;
    }

    /**
     * Held only in memory; the default is true.
     */
    public static void setUseZoomFullView(boolean value) {
        useZoomFullView = value;
    }
}
