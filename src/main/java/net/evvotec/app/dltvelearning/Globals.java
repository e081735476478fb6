/*
 * Gathers app-wide constants, process-wide static state and shared helper methods used across the
 * app's activities. Playback starts at startMediaPlayerMcbProtocol. It checks an EpisodeHolder and
 * picks a direct, live or catch-up path. The live and catch-up paths first probe the stream URL
 * with AQuery, then hand off to startDefaultMediaPlayer, which embeds a player fragment on tablets
 * and opens a player activity on phones. User data such as the announcement key, location, display
 * name, points, interest tags and sign-in tokens is kept in MyApplication's default
 * SharedPreferences, and interest tags are keyed by the current Firebase user ID. The other
 * helpers start screens, build share intents, compose and save bitmaps, upload images to Firebase
 * Storage and turn plain text into HTML spans.
 */
package net.evvotec.app.dltvelearning;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.evvotec.app.dltvelearning.adapter.AdvertiseAdapter;
import net.evvotec.app.dltvelearning.login.LoginActivity;
import net.evvotec.app.dltvelearning.model.CommentItem;
import net.evvotec.app.dltvelearning.model.CommunityItem;
import net.evvotec.app.dltvelearning.model.FeedItem;
import net.evvotec.app.dltvelearning.profile.AboutActivity;
import net.evvotec.app.dltvelearning.search.SearchActivity;
import net.evvotec.lib.CommonAppInterface;
import net.evvotec.lib.media.FrameworkManager;
import net.evvotec.lib.media.MediaPlayerCommonFragment;
import net.evvotec.lib.media.PlayerControlListener;
import net.evvotec.lib.media.util.EpisodeHolder;
import net.evvotec.lib.media.util.StreamUtils;
import net.evvotec.util.LinkHolder;
import net.evvotec.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so callers use the class as a namespace. Its mutable static fields are
 * state shared by every activity in the process and are lost when the process restarts.
 */
public class Globals {
    private static final String TAG = "Globals";

    public static final boolean DEBUG_MODE = false;

    /**
     * The two-argument shareContent overload sends this as the share text.
     */
    public static final String URL_APP_PLAY_STORE = "https://play.google.com/store/apps/details?id=net.evvotec.app.dltvelearning";
    public static final String URL_JARVIS_SERVER = "https://api.example/";
    public static final String SERVER_EVVOTEC_VLB_NAME = "vlb.example";
    public static final String SERVER_EVVOTEC_VLB_IP = "203.0.113.10";

    // CONTENT TYPE
    public static final String CONTENT_TYPE_M3U8 = "application/vnd.apple.mpegurl";
    /**
     * startMediaPlayerLive lowercases the response Content-Type and compares it with these three
     * types. A match on any of them lets a reply that is not JSON count as a playable playlist.
     */
    public static final String CONTENT_TYPE_AUDIO_M3U8 = "audio/x-mpegurl";
    public static final String CONTENT_TYPE_VIDEO_M3U8 = "application/x-mpegurl";


    /**
     * getMemberProfileUrl returns this when the signed-in user's photo URL is empty or cannot be
     * read.
     */
    public static final String URL_DEFAULT_PROFILE_AVATAR_IMAGE = "https://firebasestorage.googleapis.com/v0/b/example-app.appspot.com/o/images%2Fno_images.jpg?alt=media&token=YOUR_STORAGE_TOKEN";

    /**
     * Request code for a camera permission prompt. 0x65 is 101, which keeps it below the activity
     * request codes in the 1000s.
     */
    public static final int REQUEST_CODE_ASK_PERM_CAMERA = 0x65;
    /**
     * Activity request codes for startActivityForResult. The helpers below use REQUEST_LOGIN,
     * REQUEST_MEDIA_PLAYER, REQUEST_INTEREST and REQUEST_REMINDER, so callers can match the result
     * in onActivityResult. The hex entries fall in the same range: for example, 0x03eb is 1003 and
     * 0x03f1 is 1009.
     */
    public static final int REQUEST_WELCOME_GUIDE = 1000;
    public static final int REQUEST_LOGIN = 1001;
    public static final int REQUEST_REGISTER = 1002;
    public static final int REQUEST_UPDATE_PROFILE = 0x03eb;
    public static final int REQUEST_CHANGE_PASSWORD = 0x03ec;
    public static final int REQUEST_MEDIA_PLAYER = 1005;
    public static final int REQUEST_INTEREST = 1007;
    public static final int REQUEST_TVGUIDE = 0x03f1;
    public static final int REQUEST_TOPIC_PAGE = 0x03f0;
    public static final int REQUEST_REMINDER = 0x03f2;
    /**
     * Result codes sit in the 2000s, apart from the request codes. For example, 0x07d1 is 2001 and
     * 0x07d8 is 2008.
     */
    public static final int RESULT_CLOSE_ALL = 2000;
    public static final int RESULT_SHOW_LOGIN_PAGE = 0x07d1;
    public static final int RESULT_SHOW_MAIN_PAGE = 0x7d2;
    public static final int RESULT_SHOW_COMMUNITY_LIST = 0x07d3;
    public static final int RESULT_CODE_TVGUIDE_SELECT_CHANNEL = 0x07d5;
    public static final int RESULT_UPDATE_REMINDER = 0x07d4;
    public static final int RESULT_CODE_SHORT_DURATION = 0x07d7;
    public static final int RESULT_UPDATE_FEED = 0x07d8;
    /**
     * Tab positions. doSendScreen maps each one to an analytics screen name and sends nothing for
     * any other index.
     */
    public static final int TAB_PAGE_INDEX_HOME = 0;
    public static final int TAB_PAGE_INDEX_VOD = 1;
    public static final int TAB_PAGE_INDEX_LIVE = 2;
    public static final int TAB_PAGE_INDEX_EPG = 3;
    public static final String PROVIDER_PASSWORD = "password";
    public static final String PROVIDER_GOOGLE = "google.com";
    public static final String PROVIDER_FACEBOOK = "facebook.com";
    public static final String PROVIDER_FIREBASE = "firebase";
    public static boolean isSkipLogin = false;
    public static final boolean ENABLE_MENU_LOGIN = true;
    /**
     * Intent extra keys shared by the launch helpers and the activities they start.
     * startTopicPageActivity fills the topic keys, and startSearchActivity reuses
     * EXTRA_TOPIC_TITLE to carry the search keyword.
     */
    public static final String EXTRA_TOPIC_TITLE = "EXTRA_TOPIC_TITLE";
    public static final String EXTRA_TOPIC_POST_ID = "EXTRA_TOPIC_POST_ID";
    public static final String EXTRA_TOPIC_OBJECT = "EXTRA_TOPIC_OBJECT";

    public static final String EXTRA_USER_PHOTO_URI = "EXTRA_USER_PHOTO_URI";
    public static final String EXTRA_USER_DISPLAY_NAME = "EXTRA_USER_DISPLAY_NAME";
    public static final String EXTRA_TOPIC_SHOW_KEYBOARD = "EXTRA_TOPIC_SHOW_KEYBOARD";
    public static final String EXTRA_TOPIC_SOURCE = "EXTRA_TOPIC_SOURCE";
    public static final String EXTRA_EPISODE_ID = "EXTRA_EPISODE_ID";
    public static final String EXTRA_CHANNEL_ID = "EXTRA_CHANNEL_ID";
    public static final String EXTRA_PROGRAM_ID = "EXTRA_PROGRAM_ID";
    public static final String EXTRA_PROGRAM_TYPE_ID = "EXTRA_PROGRAM_TYPE_ID";

    public static final String EXTRA_VOD_SUBJECT_ID = "EXTRA_VOD_SUBJECT_ID";
    public static final String EXTRA_VOD_SUBJECT_NAME = "EXTRA_VOD_SUBJECT_NAME";
    public static final String EXTRA_VOD_SUBJECT_CODE = "EXTRA_VOD_SUBJECT_CODE";
    public static final String EXTRA_VOD_CHANNEL_ID = "EXTRA_VOD_CHANNEL_ID";
    public static final String EXTRA_VOD_CHANNEL_NAME = "EXTRA_VOD_CHANNEL_NAME";
    public static final String EXTRA_COMMUNITY_NAME = "EXTRA_COMMUNITY_NAME";
    public static final String EXTRA_COMMUNITY_MEMBER_COUNT = "EXTRA_COMMUNITY_MEMBER_COUNT";
    /**
     * Its value is CommunityItem rather than following the EXTRA_ pattern of its neighbours, so
     * read it through this constant and not through a literal built from that pattern.
     */
    public static final String EXTRA_COMMUNITY_ITEM = "CommunityItem";
    public static final String EXTRA_DAY_OF_MONTH = "EXTRA_DAY_OF_MONTH";
    public static final String EXTRA_TOPIC_FROM_FCM_NOTIFY = "EXTRA_TOPIC_FROM_FCM_NOTIFY";
    public static final String EXTRA_TOPIC_FROM_REMINDER_NOTIFY = "EXTRA_TOPIC_FROM_REMINDER_NOTIFY";

    public static final boolean ENABLE_FEATURE_SHARE = true;
    public static final boolean ENABLE_FEATURE_SEARCH = true;
    public static final int REQUEST_PROFILE = 1003;

    /**
     * Not final, so it can be changed at runtime. A value of 60 means one refresh per hour.
     */
    public static int AUTO_REFRESH_REMINDER_DURATION_MINS = 60;

    public static final boolean ENABLE_DRAWER_MENU = true;
    public static final boolean ENABLE_FEATURE_STICKER = false;
    public static final boolean ENABLE_FEED_CARD_SHOW_COMMENT = false;
    public static final int MENU_INDEX_PROFILE = 0;
    public static final int MENU_INDEX_REMINDER = 1;
    public static final int MENU_INDEX_INTEREST = 2;
    public static final int MENU_INDEX_LOGIN = 3;
    public static boolean ENABLE_FEATURE_UNDO_REMINDER = true;

    /**
     * A process-wide map visible to every caller. HashMap is not synchronised, so writes from more
     * than one thread need outside coordination.
     */
    public static HashMap<Integer, Integer> mapChannelCommentOff = new HashMap<>();

    public static final boolean ENABLE_COMMENT_SHOW_MINUTES_DURATION = false;
    public static final boolean ENABLE_FEATURE_ADS_ON_TOPIC_PAGE = true;
    /**
     * 0x4b0 is 1200, outside both the 1000s request codes and the 2000s result codes.
     */
    public static final int REQUEST_GOOGLE_PLAY_SERVICE = 0x4b0;
    /**
     * Holds the last adapter passed to setCurrentAdvertiseAdapter, and stopCurrentAdsVideo acts on
     * it. Because the field is static, it keeps that adapter reachable until it is replaced or set
     * to null.
     */
    private static AdvertiseAdapter mCurrentAdvertiseAdapter;
    /**
     * A one-entry list in the shape isPermissionsGranted expects.
     */
    public static final String[] cameraPermission = {android.Manifest.permission.CAMERA};

    /**
     * Headset state written by setJackPlugged and read by isJackPlugged. It is not persisted, so
     * it returns to false when the process restarts.
     */
    private static boolean bJackPlugged = false;

    /**
     * Every playback path ends here. The method hides the caller's busy bar, then embeds a player
     * fragment on tablets or launches the full player activity on phones.
     */
    public static void startDefaultMediaPlayer(Activity activity, String vdoStreamingUrl, String mediaTitle, EpisodeHolder episodeHolder, boolean isChannelLive) {
        if (activity instanceof CommonAppInterface) {
            ((CommonAppInterface) activity).hideWorkingBar();
        }

        // The passed URL is stored only when the holder has none, so a URL already on the holder
        // is kept. The holder's field must not be null, because isEmpty is called on it directly.
        if (episodeHolder.vdoStreamingUrl.isEmpty()) {
            episodeHolder.vdoStreamingUrl = vdoStreamingUrl;
        }

        // On tablets the caller must be a FragmentActivity whose layout contains
        // R.id.fragment_media_player; otherwise the cast or the replace fails.
        if (Utils.isTablet(activity)) {
            replaceMediaPlayerCommonFragment(activity, vdoStreamingUrl, mediaTitle, episodeHolder,
                    isChannelLive);

        } else {
            startMediaPlayerCommonActivity(activity, vdoStreamingUrl, mediaTitle, episodeHolder,
                    isChannelLive);
        }

    }

    /**
     * Sends title, URL, holder and live flag as extras. The result comes back to the caller under
     * REQUEST_MEDIA_PLAYER.
     */
    private static void startMediaPlayerCommonActivity(Activity activity, String vdoStreamingUrl,
                                                       String mediaTitle, EpisodeHolder episodeHolder, boolean isChannelLive) {
        Intent intent = new Intent(activity, MediaPlayerCommonActivity.class);

        intent.putExtra("EXTRAS_MEDIA_TITLE", mediaTitle);
        intent.putExtra("EXTRAS_MEDIA_URL", vdoStreamingUrl);
        intent.putExtra("EXTRAS_MEDIA_EPISODE_HOLDER", episodeHolder);
        // The live flag is carried under the timeshift key. Live playback passes true here;
        // catch-up and direct playback pass false.
        intent.putExtra("EXTRAS_MEDIA_USE_TIMESHIFT", isChannelLive);

        activity.startActivityForResult(intent, REQUEST_MEDIA_PLAYER);
    }

    /**
     * Builds the player fragment with an empty third argument and -1 as the fourth, then commits
     * it into the tablet's player container.
     */
    private static void replaceMediaPlayerCommonFragment(Activity context, String url, String title,
                                                         EpisodeHolder holder, boolean isChannelLive) {
        MediaPlayerCommonFragment commonFragment =
                MediaPlayerCommonFragment.newInstance(url, title, "", -1, holder, isChannelLive);

        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_media_player, commonFragment)
                .commit();

        // Each listener is attached only when the host activity implements that interface, so a
        // host can take fullscreen, state, previous/next, EPG and share callbacks independently.
        // commit only schedules the transaction, so on the main thread these setters still run
        // before the fragment is attached.
        if (context instanceof PlayerControlListener.FullscreenListener) {
            commonFragment.setFullscreenListener(((PlayerControlListener.FullscreenListener) context));
        }

        if (context instanceof PlayerControlListener.PlayerStateListener) {
            commonFragment.setPlayerStateListener(((PlayerControlListener.PlayerStateListener) context));
        }

        if (context instanceof PlayerControlListener.PlayerPrevNextListener) {
            commonFragment.setPlayerPrevNextListener(((PlayerControlListener.PlayerPrevNextListener) context));
        }

        if (context instanceof PlayerControlListener.EpgListener) {
            commonFragment.setEpgListener(((PlayerControlListener.EpgListener) context));
        }

        if (context instanceof PlayerControlListener.ShareListener) {
            commonFragment.setShareListener(((PlayerControlListener.ShareListener) context));
        }
    }

    /**
     * Probes the live stream URL built from the holder. The player opens only when the reply is
     * JSON with result OK, or a body that is not JSON whose Content-Type is one of the playlist
     * types.
     */
    private static void startMediaPlayerLive(final Activity act, final EpisodeHolder epHolder) {
        final String mediaTitle = epHolder.vdoTitle;
        final String mediaUrl = StreamUtils.formatUrlMcbProtocol(epHolder);

        AQuery aq = new AQuery(act);
        // The request is asynchronous. The callback decides the outcome from the status code, the
        // parsed JSON and the Content-Type header, in that order.
        aq.ajax(mediaUrl, JSONObject.class, new AjaxCallback<JSONObject>() {
            @Override
            public void callback(String url, JSONObject json, AjaxStatus status) {
                // -101: network error
                if (status.getCode() == -101) {
                    Log.v(TAG, "Connection Failed - while request Live streaming");
                    Utils.showNotifyToast(act, R.string.title_connection_failed);

                } else if (json == null &&
                        !String.valueOf(status.getHeader("Content-Type")).toLowerCase().equals(CONTENT_TYPE_M3U8) &&
                        !String.valueOf(status.getHeader("Content-Type")).toLowerCase().equals(CONTENT_TYPE_AUDIO_M3U8) &&
                        !String.valueOf(status.getHeader("Content-Type")).toLowerCase().equals(CONTENT_TYPE_VIDEO_M3U8)) {

                    // Reached when the body did not parse as JSON and the Content-Type matches
                    // none of the three playlist types. String.valueOf turns a missing header into
                    // the text null, so toLowerCase cannot throw on it.
                    Log.v(TAG, "FAILED - Invalid format, while request Live streaming");
                    Utils.showNotifyToast(act, R.string.msg_streaming_not_found);

                } else if (json != null && !Utils.jsonGetText(json, "result").equals("OK")) {
                    // A JSON body succeeds only when its result field equals OK exactly. For
                    // example, a reply with result ERROR lands here.
                    Log.v(TAG, "ERROR - while request Live streaming");
                    Utils.showNotifyToast(act, R.string.msg_streaming_not_found);

                } else {
                    // Only two cases remain here: JSON with result OK, or a body that is not JSON
                    // but carries a playlist Content-Type. The probed URL itself is handed to the
                    // player with the live flag set.
                    startDefaultMediaPlayer(act, mediaUrl, mediaTitle, epHolder, true);
                }
            }
        });
    }

    /**
     * Probes the catch-up URL as text. It treats the URL as playable only when the body contains
     * #EXTINF, the tag that introduces a media segment in an HLS playlist.
     */
    private static void startMediaPlayerCatchUp(final Activity act,
                                                final EpisodeHolder epHolder) {
        final String mediaTitle = epHolder.vdoTitle;
        final String mediaUrl = StreamUtils.formatUrlMcbProtocol(epHolder);

        AQuery aq = new AQuery(act);
        aq.ajax(mediaUrl, String.class, new AjaxCallback<String>() {
            @Override
            public void callback(String url, String body, AjaxStatus status) {
                // Any one of these fails the probe: a network error, a null body, an empty body,
                // or a body with no #EXTINF tag. For example, a master playlist that lists only
                // #EXT-X-STREAM-INF variants fails, because that tag does not contain the
                // substring #EXTINF.
                if (status.getCode() == -101 ||
                        body == null || body.isEmpty() ||
                        !body.contains("#EXTINF")) {
                    Log.v(TAG, "ERROR - while request catch-up streaming");
                    Utils.showNotifyToast(act, R.string.msg_streaming_not_found);
                } else {
                    // Catch-up playback passes false for the live flag, so no timeshift is
                    // requested.
                    startDefaultMediaPlayer(act, mediaUrl, mediaTitle, epHolder, false);
                }
            }
        });
    }

    /**
     * Send Encoded mcb:// Uri, then shows MediaPlayer if StreamingUrl could get from
     * remote server complete.
     *
     * @param activity : Go callback if called this method specify Activity.
     * @param holder   : Data holder to pass StreamingUrl, Channel RefID, StartTime, EndTime.
     */
    public static boolean startMediaPlayerMcbProtocol(final Activity activity, final EpisodeHolder holder) {
        // Rejects a null holder, or one that has neither a channel ref ID nor a positive numeric
        // channel ID. chRefId must not be null here, since isEmpty is called on it. Returning
        // false tells the caller that nothing was started.
        if (holder == null || (holder.chRefId.isEmpty() && holder.idTcCh <= 0)) {
            Log.v(TAG, "FAILED - Wrong Channel RefID");
            Utils.showNotifyToast(activity, R.string.msg_streaming_not_found);
            return false;
        }

        // The bar is hidden before any request starts. The live and catch-up paths continue
        // asynchronously, and startDefaultMediaPlayer hides it again if they succeed.
        if (activity instanceof CommonAppInterface) {
            ((CommonAppInterface) activity).hideWorkingBar();
        }
        // The checks run in this order: a ready streaming URL plays directly; otherwise idPg 0
        // means live; otherwise a missing start or stop time aborts; otherwise catch-up plays. For
        // example, idPg 0 with null times still plays live, because the time check comes after the
        // live check.
        if (holder.vdoStreamingUrl != null && !holder.vdoStreamingUrl.isEmpty()) {
            String mediaTitle = holder.vdoTitle;
            startDefaultMediaPlayer(activity, holder.vdoStreamingUrl, mediaTitle, holder, false);

        } else if (holder.idPg == 0) {
            Log.v(TAG, "Play Live Channel");
            // The action is set on the holder before startMediaPlayerLive passes the holder to
            // formatUrlMcbProtocol, so the URL is built with the live action.
            holder.action = "live";
            startMediaPlayerLive(activity, holder);

        } else if (holder.dtStart == null || holder.dtStop == null) {
            Log.v(TAG, "FAILED - Invalid Time Value");
            Utils.showNotifyToast(activity, R.string.msg_streaming_invalid_time);
            return false;

        } else {
            Log.v(TAG, "Play Catch-Up Episode");
            startMediaPlayerCatchUp(activity, holder);
        }

        // True means a playback path was started, not that playback will succeed. The live and
        // catch-up probes can still fail later, and then they only show a toast.
        return true;
    }

    /**
     * Resets the stored decoder preference from 2 to 0 and leaves every other value as it is; for
     * example, 1 stays 1.
     */
    public static void restorePrefDecoderType() {
        // 2: software-only decoder, 0: auto decoder
        if (FrameworkManager.getPrefDecoderType() == 2) {
            Log.d(TAG, "restorePrefDecoderType: restore to use AUTO decoder type");
            FrameworkManager.setPrefDecoderType(0);
        }
    }

    /**
     * Sets only the title and URL extras. The navigator and wide-viewport extras are absent, so
     * the web view falls back to whatever defaults it reads for missing extras.
     */
    public static void startWebViewActivity(Activity activity, LinkHolder holder) {
        Intent intent = new Intent(activity, WebViewActivity.class);

        intent.putExtra("title", holder.title);
        intent.putExtra("linkUrl", holder.linkUrl);

        activity.startActivity(intent);
    }

    /**
     * Started for a result so the caller can match the reply by REQUEST_REMINDER. The interest and
     * login helpers below follow the same pattern with their own codes.
     */
    public static void startReminderActivity(Activity act) {
        Intent intent = new Intent(act, ReminderActivity.class);
        act.startActivityForResult(intent, REQUEST_REMINDER);
    }

    public static void startInterestActivity(Activity act) {
        Intent intent = new Intent(act, MemberInterestActivity.class);
        act.startActivityForResult(intent, REQUEST_INTEREST);
    }

    public static void startLoginActivity(Activity act) {
        Intent intent = new Intent(act, LoginActivity.class);
        act.startActivityForResult(intent, REQUEST_LOGIN);
    }

    /**
     * Started without a request code, so no result comes back to the caller, unlike the reminder,
     * interest and login screens.
     */
    public static void startAboutActivity(Activity act) {
        Intent intent = new Intent(act, AboutActivity.class);
        act.startActivity(intent);
    }

    /**
     * The keyword travels under EXTRA_TOPIC_TITLE, the same key the topic page uses for its title.
     */
    public static void startSearchActivity(Activity act, String keyword) {
        Intent intent = new Intent(act, SearchActivity.class);
        intent.putExtra(EXTRA_TOPIC_TITLE, keyword);
        act.startActivity(intent);
    }

    /**
     * Logs an analytics event for the tapped feed card, then opens the topic page with the feed
     * item serialised as JSON. feedItem must not be null, because its getters are called before
     * the intent is built.
     */
    public static void startTopicPageActivity(Activity act, String title, int postId, FeedItem feedItem, FeedTopicFragment.SOURCE source, boolean showKeyboard, int position) {
        TCAnalytic tcAnalytic = TCAnalytic.Companion.getInstant(act);

        // Starts from the home screen name, so any source not handled by the switch is reported as
        // home.
        String strScreenVideo = act.getResources().getString(R.string.screen_home);
        switch (source) {
            case HOME:
                strScreenVideo = act.getResources().getString(R.string.screen_home);
                break;
            case VOD:
                strScreenVideo = act.getResources().getString(R.string.screen_vod);
                break;
            case LIVE:
                strScreenVideo = act.getResources().getString(R.string.screen_live);
                break;
        }

        final String strScreenAnalytics = strScreenVideo;

        String strEvent = act.getResources().getString(R.string.show_program_by_feed_list);

        // The event name fills both the second and third arguments, and the program name fills
        // both the sixth and seventh. The position is sent one-based: card index 0 is reported as
        // 1.
        tcAnalytic.sendEvents(
                strScreenAnalytics,
                strEvent,
                strEvent,
                "",
                feedItem.getNam_channel_th(),
                feedItem.getNam_epg_th(),
                feedItem.getNam_epg_th(),
                feedItem.getCommunity(),
                position + 1);

        Intent intent = new Intent(act, TopicPageActivity.class);
        intent.putExtra(EXTRA_TOPIC_TITLE, title);
        intent.putExtra(EXTRA_TOPIC_POST_ID, postId);
        // Gson turns the item into a JSON string so it can travel as a plain string extra. The
        // receiving activity must parse it back with FeedItem.class.
        String strFeedItem = new Gson().toJson(feedItem, FeedItem.class);
        intent.putExtra(EXTRA_TOPIC_OBJECT, strFeedItem);
        intent.putExtra(EXTRA_TOPIC_SHOW_KEYBOARD, showKeyboard);
        // The enum is passed by name, so the receiver can restore it with valueOf. Renaming a
        // SOURCE constant breaks that lookup for any stored names.
        intent.putExtra(EXTRA_TOPIC_SOURCE, source.name());

        act.startActivity(intent);
    }

    /**
     * Defaults useWideViewPort to true.
     */
    public static void startWebViewActivity(Activity activity, String title, String linkUrl, boolean showNavigator) {
        startWebViewActivity(activity, title, linkUrl, showNavigator, true);
    }

    /**
     * Sets all four extras, unlike the LinkHolder overload, which sets only title and URL.
     */
    public static void startWebViewActivity(Activity activity, String title, String linkUrl, boolean showNavigator, boolean useWideViewPort) {
        Intent intent = new Intent(activity, WebViewActivity.class);

        intent.putExtra("title", title);
        intent.putExtra("linkUrl", linkUrl);
        intent.putExtra("showNavigator", showNavigator);
        intent.putExtra("useWideViewPort", useWideViewPort);

        activity.startActivity(intent);
    }

    /**
     * Accepts any Context rather than an Activity and also passes displayType. useWideViewPort
     * defaults to true.
     */
    public static void startWebViewActivity(Context activity, String title, String linkUrl, String displayType, boolean showNavigator) {
        startWebViewActivity(activity, title, linkUrl, displayType, showNavigator, true);
    }

    public static void startWebViewActivity(Context activity, String title, String linkUrl, String displayType, boolean showNavigator, boolean useWideViewPort) {
        Intent intent = new Intent(activity, WebViewActivity.class);

        intent.putExtra("title", title);
        intent.putExtra("linkUrl", linkUrl);
        intent.putExtra("displayType", displayType);
        intent.putExtra("showNavigator", showNavigator);
        intent.putExtra("useWideViewPort", useWideViewPort);

        activity.startActivity(intent);
    }

    /**
     * Returns true only when the error text contains the exact phrase about the Firebase auth API
     * being unavailable. In that case it first shows a dialog whose OK button opens the Play
     * services settings page. An empty or null message, or any other text, returns false and shows
     * nothing.
     */
    public static boolean checkNotifyClearCacheGooglePlayServices(Context context, String errorMessage) {
        if (TextUtils.isEmpty(errorMessage)) return false;

        if (errorMessage.contains("InternalFirebaseAuth.FIREBASE_AUTH_API is not available on this device")) {
            showMessageOKCancel(context,
                    R.string.msg_FIREBASE_AUTH_API_not_available,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openGooglePlayServicesSetting(context);
                            dialog.dismiss();
                        }
                    }
            );

            return true;
        }

        return false;
    }

    /**
     * Opens the system app-details page for the Google Play services package,
     * com.google.android.gms, where its storage and cache can be cleared.
     */
    public static void openGooglePlayServicesSetting(Context activity) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", "com.google.android.gms", null);
        intent.setData(uri);
        activity.startActivity(intent);
    }

    /**
     * Any status other than SUCCESS, such as services missing, outdated or disabled, returns
     * false.
     */
    public static boolean isGooglePlayServicesAvailable(Context activity) {

        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        final int status = googleApiAvailability.isGooglePlayServicesAvailable(activity);

        return status == ConnectionResult.SUCCESS;
    }

    /**
     * A device that lacks the touchscreen feature is treated as a TV. Phones and tablets report
     * the feature, so they return false.
     */
    public static boolean isTVDevice(Context context) {
        return !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN);
    }

    /**
     * A dialog with a single OK button. The listener runs when OK is pressed and may be null.
     */
    public static void showMessageOK(Context context, int msgId, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setMessage(msgId)
                .setPositiveButton(android.R.string.ok, okListener)
                .create()
                .show();
    }

    /**
     * Cancel has a null listener, so pressing it only dismisses the dialog.
     */
    public static void showMessageOKCancel(Context context, int msgId, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(context)
                .setMessage(msgId)
                .setPositiveButton(android.R.string.ok, okListener)
                .setNegativeButton(android.R.string.cancel, null)
                .create()
                .show();
    }

    /**
     * Returns false for a null, finishing or destroyed activity. Because && binds tighter than ||,
     * the SDK check guards only the isDestroyed call, which exists from API 17.
     */
    public static boolean isActivityValid(Activity activity) {
        return !(activity == null
                || activity.isFinishing()
                || Build.VERSION.SDK_INT >= 17 && activity.isDestroyed());
    }

    /**
     * Does nothing unless the activity implements OnFragmentInteractionListener. Otherwise its
     * snackbar action opens this app's own system settings page.
     */
    public static void showSnackbarForAppSetting(final Activity act, int msgId) {
        if (!(act instanceof OnFragmentInteractionListener)) return;

        // Showing Snackbar for open setting (-1: short duration)
        ((OnFragmentInteractionListener) act).showSnackbar(msgId, -1,
                R.string.title_snackbar_setting, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.fromParts("package", act.getPackageName(), null);
                        intent.setData(uri);
                        act.startActivity(intent);
                    }
                });
    }

    /**
     * Checks every permission and returns false if any one is not granted; an empty array returns
     * true. The loop continues after a denial, but the result is the same as stopping at the first
     * one.
     */
    public static boolean isPermissionsGranted(Context context, String[] permissionList) {
        boolean isGranted = true;
        for (String permission : permissionList) {
            if (ContextCompat.checkSelfPermission(context, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                isGranted = false;
            }
        }
        return isGranted;
    }

    /**
     * Saves the bitmap as a JPEG, then shares its MediaStore URI with the default subject and
     * store link.
     */
    public static void shareBitmap(Activity act, Bitmap bitmap) {
        Uri uri = getUriFromBitmap(act, bitmap, "topic", "jpg");

        ArrayList<Uri> imageUris = new ArrayList<>();
        imageUris.add(uri);

        shareContent(act, imageUris);
    }

    /**
     * Stacks the promo banner under the source image at a shared width, scaling whichever of the
     * two is narrower up to the other's width. If anything throws, the source is returned.
     */
    public static Bitmap addBannerToBitmap(Activity act, Bitmap src) {
        try {
            Bitmap bmpAd = BitmapFactory.decodeResource(act.getResources(), R.drawable.dltv_bar_promote);

            Bitmap bitmap;
            boolean b = src.getWidth() > bmpAd.getWidth();
            // Example: a 1080-wide source with a 540x60 banner gives r = 2.0, so the banner
            // becomes 1080x120 and the canvas is 1080 wide and the source height plus 120 tall.
            if (b) {
                float r = src.getWidth() / (float) bmpAd.getWidth();
                int h = (int) (bmpAd.getHeight() * r);
                bmpAd = Bitmap.createScaledBitmap(bmpAd, src.getWidth(), h, true);

                bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight() + h, Bitmap.Config.ARGB_8888);

            } else {
                // Reached when the banner is at least as wide as the source. Example: a 540x900
                // source with a 1080x60 banner gives r = 2.0, so the source becomes 1080x1800 and
                // the canvas is 1080x1860. Equal widths give r = 1.0.
                float r = bmpAd.getWidth() / (float) src.getWidth();

                int h = (int) (src.getHeight() * r);
                src = Bitmap.createScaledBitmap(src, bmpAd.getWidth(), h, true);

                bitmap = Bitmap.createBitmap(src.getWidth(), bmpAd.getHeight() + h, Bitmap.Config.ARGB_8888);
            }

            Canvas canvas = new Canvas(bitmap);
            Paint paint = new Paint();
            canvas.drawBitmap(src, 0f, 0f, paint);
            // The banner is drawn at the source's height, which in the second branch is already
            // the scaled height, so the banner sits directly below the image.
            canvas.drawBitmap(bmpAd, 0f, src.getHeight(), paint);

            return bitmap;

        } catch (Exception e) {
            Utils.logError(TAG, e);
        }

        // Reached only after an exception. By then src may already refer to its scaled copy.
        return src;
    }

    /**
     * Writes the bitmap to a timestamped file, then also inserts it into MediaStore with the file
     * path as its title, and returns the MediaStore URI. The extension only names the file; the
     * data is always JPEG at quality 95.
     */
    public static Uri getUriFromBitmap(Activity act, Bitmap bitmap, String fileNamePrefix, String extension) {
        String path = getUniqueFileName(act, fileNamePrefix, extension);

        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);

        } catch (IOException e) {
            Utils.logError(TAG, e);
        }

        // insertImage returns null if the insert fails, and Uri.parse then throws a
        // NullPointerException to the caller.
        String savedImageURL = MediaStore.Images.Media.insertImage(act.getContentResolver(), bitmap, path, null);
        return Uri.parse(savedImageURL);
    }

    /**
     * Builds a path in a folder named after the app under the public external storage root. For
     * example, prefix topic and extension jpg at 14:05:09 give topic-<yyyyMMdd>-140509.jpg. Two
     * calls within the same second return the same name.
     */
    public static String getUniqueFileName(Activity act, String fileNamePrefix, String extension) {
        File file = Environment.getExternalStoragePublicDirectory("/" + act.getString(R.string.app_name));
        if (!file.exists()) {
            // The mkdirs result is ignored. If the folder cannot be created, the FileOutputStream
            // in getUriFromBitmap fails and the IOException is logged there.
            file.mkdirs();
        }

        // Locale.US keeps the digits ASCII whatever the device locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US);
        String date = dateFormat.format(new Date());

        return file + String.format("/%s-%s.%s", fileNamePrefix, date, extension);
    }

    /**
     * Uses the app name as the subject and the store link as the text.
     */
    public static void shareContent(Context act, ArrayList<Uri> imageUris) {
        shareContent(act, act.getString(R.string.app_name), URL_APP_PLAY_STORE, imageUris);
    }

    /**
     * Shares all URIs in one multi-item intent. EXTRA_TEXT is sent as a one-element ArrayList to
     * match the list-style extras of ACTION_SEND_MULTIPLE. The read-grant flag lets the chosen app
     * open the content URIs.
     */
    public static void shareContent(Context act, String title, String subject, ArrayList<Uri> imageUris) {
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);

        ArrayList<String> extraText = new ArrayList<>();
        extraText.add(subject);
        intent.putStringArrayListExtra(Intent.EXTRA_TEXT, extraText);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        act.startActivity(Intent.createChooser(intent, "Share via."));
    }

    /**
     * Falls back to Guest only when getUserDSPName returns null or throws. getUserDSPName already
     * catches its own errors.
     */
    @Deprecated
    public static String getMemberDisplayName() {
        String dspName = "Guest";

        try {
            String userDSPName = getUserDSPName();
            if (userDSPName != null) {
                dspName = userDSPName;
            }
        } catch (Exception e) {
            Utils.logError(TAG, e);
        }

        return dspName;
    }

    /**
     * Prefers the signed-in user's photo URL and falls back to the default avatar when that is
     * null or empty.
     */
    public static String getMemberProfileUrl() {
        String profileUrl = "";

        try {
            profileUrl = getUserProfileImg();
        } catch (Exception e) {
            Utils.logError(TAG, e);
        }

        if (profileUrl == null || profileUrl.isEmpty()) {
            profileUrl = URL_DEFAULT_PROFILE_AVATAR_IMAGE;
        }

        return profileUrl;
    }

    /**
     * Returns null, not an empty list, when msgDesc is missing or empty; otherwise each array
     * element becomes a CommunityItem. json must not be null.
     */
    public static List<CommunityItem> getCommunityItemListFromJSON(JSONObject json) {
        JSONArray jsonArray = json.optJSONArray("msgDesc");
        if (jsonArray == null || jsonArray.length() == 0) return null;

        // Identity naming maps JSON keys directly onto field names such as community_name. Pretty
        // printing and serializeNulls affect only output, not this parsing.
        Gson g = new GsonBuilder()
                .setFieldNamingPolicy(FieldNamingPolicy.IDENTITY)
                .setPrettyPrinting()
                .serializeNulls()
                .create();

        List<CommunityItem> list = new ArrayList<>();
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonData = jsonArray.getJSONObject(i);
                CommunityItem communityItem = g.fromJson(jsonData.toString(), CommunityItem.class);
                // A missing community name falls back to the program type name, and a missing
                // image URL becomes an empty string, so later code gets a non-null string.
                if (communityItem.community_name == null)
                    communityItem.community_name = communityItem.program_type_name_th;
                if (communityItem.url_image == null)
                    communityItem.url_image = "";

                list.add(communityItem);
            }
        } catch (Exception e) {
            Utils.logError(TAG, e);
        }

        return list;
    }

    public static void setJackPlugged(boolean jackPlugged) {
        bJackPlugged = jackPlugged;
    }

    public static boolean isJackPlugged() {
        return bJackPlugged;
    }

    /**
     * Lets an announcement through at most once per day for the same content. The key is today's
     * yyyyMMdd followed by the title and the message. True is returned, and the key saved, only
     * when it differs from the stored key, ignoring case. For example, the same title and message
     * give true on the first call of a day and false on later calls that day.
     */
    public static boolean isValidAnnouncement(String title, String htmlMessage) {
        boolean ret = false;

        Date date = new Date();
        DateFormat dateFormat = new DateFormat();
        String dateString = DateFormat.format("yyyyMMdd", date).toString();
        String announcement = dateString + title + htmlMessage;

        if (!Globals.getAnnouncement().equalsIgnoreCase(announcement)) {
            Globals.setAnnouncement(announcement);
            ret = true;
        }

        return ret;
    }


    public static void setAnnouncement(String announcement) {
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        pref.edit().putString("ANNOUNCEMENT", announcement).apply();
    }

    /**
     * Empty until the first announcement key is stored.
     */
    public static String getAnnouncement() {
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        return pref.getString("ANNOUNCEMENT", "");
    }

    /**
     * Kept only in memory: it is empty after every process start and is not synchronised.
     */
    public static String UUID = "";
    public static void setUUID(String uuid) {
        UUID = uuid;
        Log.d(TAG, "UUID = " + UUID);
    }

    public static String getUUID() {
        return UUID;
    }


    public static void setLocationAddress(String locationAddress) {
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        pref.edit().putString("LOCATION_ADDRESS", locationAddress).apply();
    }

    public static String getLocationAddress() {
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        return pref.getString("LOCATION_ADDRESS", "");
    }

    /**
     * Writes latitude and longitude with two separate apply calls. A null preferences object skips
     * both writes, and any exception is swallowed.
     */
    public static void setLocation(String latitude, String longitude) {
        try {
            SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
            if (pref != null) {
                pref.edit().putString("latitude", latitude).apply();
                pref.edit().putString("longitude", longitude).apply();
            }
        } catch (Exception e){}
    }

    /**
     * Empty when no location has been stored; getLocationLongitude behaves the same way.
     */
    public static String getLocationLatitude() {
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        return pref.getString("latitude", "");
    }

    public static String getLocationLongitude() {
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        return pref.getString("longitude", "");
    }

    public static Boolean isLogin() {
        return MyFirebaseDBUtil.INSTANCE.isLogin();
    }

    /**
     * Returns an empty string when no user is signed in: getCurrentUser returns null, getUid then
     * throws, and the catch keeps the empty default. The per-user preference keys below are built
     * from this value.
     */
    public static String getFirebaseUID() {
        String uid = "";
        try {
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            FirebaseUser firebaseUser = mAuth.getCurrentUser();
            uid = firebaseUser.getUid();
        } catch (Exception e) {

        }
        return uid;
    }

    /**
     * Stored under FIREBASE_UID, but getFirebaseUID reads the live Firebase user, not this stored
     * value.
     */
    public static void setFirebaseUID(String uid) {
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        pref.edit().putString("FIREBASE_UID", uid).apply();
    }

    /**
     * Shares one key namespace with every other preference in the default file.
     */
    public static void setStringSet(String key, Set<String> stringSet) {
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        pref.edit().putStringSet(key, stringSet).apply();
    }

    /**
     * Returns null, not an empty set, when the key has never been written.
     */
    public static Set<String> getStringSet(String key) {
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        return pref.getStringSet(key, null);
    }

    /**
     * Copying into a HashSet drops duplicates and order. The set is stored under a per-user key;
     * for example, UID abc gives CLASS_TYPE_abc. With no signed-in user the key is just
     * CLASS_TYPE_, which every signed-out session shares.
     */
    public static void setClassType(ArrayList<String> arrClass) {
        String key = "CLASS_TYPE_" + getFirebaseUID();
        Set<String> classSet = new HashSet<>();
        classSet.addAll(arrClass);

        setStringSet(key, classSet);
    }
    /**
     * Keyed per user in the same way as setClassType, with the KNOWLEDGE_TYPE_ prefix.
     */
    public static void setKnowledgeType(ArrayList<String> arrKnowledge) {
        String key = "KNOWLEDGE_TYPE_" + getFirebaseUID();
        Set<String> knows = new HashSet<>();
        knows.addAll(arrKnowledge);

        setStringSet(key, knows);
    }

    /**
     * Returns the class tags, then the knowledge tags. Order within each group follows the set,
     * and a tag stored in both groups appears twice.
     */
    public static ArrayList<String> getInterestTag() {
        ArrayList<String> interestTag = new ArrayList<>();
        Set<String> classType = getStringSet("CLASS_TYPE_" + Globals.getFirebaseUID());
        if (classType != null && !classType.isEmpty()) {
            interestTag.addAll(classType);
        }
        Set<String> knowledgeType = getStringSet("KNOWLEDGE_TYPE_" + Globals.getFirebaseUID());
        if (knowledgeType != null && !knowledgeType.isEmpty()) {
            interestTag.addAll(knowledgeType);
        }

        return interestTag;
    }

    /**
     * Reads the stored name and falls back to the Firebase display name when the stored name is
     * empty or shorter than 3 characters; for example, a stored "Al" is replaced by the account
     * name. Any exception, such as no signed-in user, gives Guest, but a signed-in user without a
     * display name yields null.
     */
    public static String getUserDSPName() {
        String dspName = "Guest";
        try {
            SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
            dspName = pref.getString("USER_DSPNAME", null);
            if (TextUtils.isEmpty(dspName) || dspName.length() < 3) {
                FirebaseAuth mAuth = FirebaseAuth.getInstance();
                FirebaseUser firebaseUser = mAuth.getCurrentUser();
                dspName = firebaseUser.getDisplayName();
            }
        } catch (Exception e) {
            dspName = "Guest";
        }

        return dspName;
    }

    /**
     * Also resets the stored short image link to an empty string every time the name is saved.
     */
    public static void setUserDSPName(String dspName) {
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        pref.edit().putString("USER_DSPNAME", dspName).apply();

        setShortLinkDSPImg("");
    }

    /**
     * Returns an empty string when there is no signed-in user or no photo URL, because the null
     * dereference is caught. It reads Firebase, not the value saved by setUserProfileImg.
     */
    public static String getUserProfileImg() {
        String profileImg = "";
        try {
            FirebaseAuth mAuth = FirebaseAuth.getInstance();
            FirebaseUser firebaseUser = mAuth.getCurrentUser();
            profileImg = firebaseUser.getPhotoUrl().toString();
        } catch (Exception e) {

        }
        return profileImg;
    }

    public static void setUserProfileImg(String profileImg) {
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        pref.edit().putString("USER_PROFILE_IMG", profileImg).apply();
    }

    public static String getShortLinkDSPImg() {
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        String shortProfileImg = pref.getString("shortLinkDSPImg", "");
        return shortProfileImg;
    }

    public static void setShortLinkDSPImg(String shortProfileImg) {
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        pref.edit().putString("shortLinkDSPImg", shortProfileImg).apply();
    }

    /**
     * Reads the points as a long. If the stored value is an int, getLong throws
     * ClassCastException, and the value is read as an int instead. Returns zero when the key is
     * absent.
     */
    public static long getUserCurrentPoint() {
        long currentPoint = 0;
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        try {
            currentPoint = pref.getLong("USER_PROFILE_CURRENT_POINT", 0);
        } catch (Exception e) {
            try {
                currentPoint = Long.parseLong(String.valueOf(pref.getInt("USER_PROFILE_CURRENT_POINT", 0)));
            } catch (Exception ex) {
                Log.d(TAG, ex.getMessage());
            }
        }
        return currentPoint;
    }

    /**
     * Uses the raw uid as the preference key, so it shares the namespace of the default
     * preferences file with every fixed key here.
     */
    public static void setDocActExist(String uid) {
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        pref.edit().putBoolean(uid, true).apply();
    }

    /**
     * False until setDocActExist has been called for that uid.
     */
    public static boolean getDocActExist(String uid) {
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        return pref.getBoolean(uid, false);
    }

    public static void setUserCurrentPoint(long currentPoint) {
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        pref.edit().putLong("USER_PROFILE_CURRENT_POINT", currentPoint).apply();
    }

    public static String getSignInProviderID() {
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        return pref.getString("SIGNIN_PROVIDER_ID", "");
    }

    public static void setSignInProviderID(String pId) {
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        pref.edit().putString("SIGNIN_PROVIDER_ID", pId).apply();
    }

    /**
     * True only for the stored string 1; an empty value, 0 or any other text gives false.
     */
    public static Boolean getAlreadyShowInstruction() {
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        String isShowCmd = pref.getString("ALREADY_SHOW_INSTRUCTION", "");

        return !isShowCmd.isEmpty() && isShowCmd.equals("1");

    }

    /**
     * Stored as the strings 1 and 0 rather than as a boolean. isSuggest must not be null, since
     * the ternary unboxes it.
     */
    public static void setAlreadyShowInstruction(Boolean isSuggest) {
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        pref.edit().putString("ALREADY_SHOW_INSTRUCTION", (isSuggest ? "1" : "0")).apply();
    }

    /**
     * Each credential getter in this group returns an empty string when nothing has been stored
     * under its key.
     */
    public static String getEmail() {
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        return pref.getString("EMAIL", "");
    }

    public static void setEmail(String email) {
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        pref.edit().putString("EMAIL", email).apply();
    }

    public static String getPassword() {
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        return pref.getString("PASSWORD", "");
    }

    public static void setPassword(String password) {
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        pref.edit().putString("PASSWORD", password).apply();
    }

    public static String getGoogleIdToken() {
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        return pref.getString("GOOGLE_ID_TOKEN", "");
    }

    public static void setGoogleIdToken(String googleIdToken) {
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        pref.edit().putString("GOOGLE_ID_TOKEN", googleIdToken).apply();
    }

    public static String getTwtAuthToken() {
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        return pref.getString("TWT_AUTH_TOKEN", "");
    }

    public static void setTwtAuthToken(String twtAuthToken) {
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        pref.edit().putString("TWT_AUTH_TOKEN", twtAuthToken).apply();
    }

    public static String getTwtAuthTokenSecret() {
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        return pref.getString("TWT_AUTH_TOKEN_SECRET", "");
    }

    public static void setTwtAuthTokenSecret(String twtAuthTokenSecret) {
        SharedPreferences pref = MyApplication.getDefaultSharedPreferences();
        pref.edit().putString("TWT_AUTH_TOKEN_SECRET", twtAuthTokenSecret).apply();
    }

    /**
     * Builds sign-in options for an ID-token and email Google sign-in, then signs that client out.
     * The returned Task is not observed, so completion and failure are not reported.
     */
    public static void googleLogout(Activity act) {
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(act.getString(R.string.google_client_id))
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(act, gso);
        // Signs out of the Google client only; FirebaseAuth is not signed out here.
        mGoogleSignInClient.signOut();
    }

    // region ## -------  storage  --------
    public static void uploadImageToFirebase(final Activity act, final String fileName, String oldFile, int sampleSize, String prefix, final UploadCallback callback) {
        // Create a storage reference from our app
        StorageReference storageRef = FirebaseStorage.getInstance().getReference();

        // Shows the busy bar before the synchronous re-encode below. The success and failure
        // listeners each hide it again.
        if (act instanceof CommonAppInterface) {
            ((CommonAppInterface) act).showWorkingBar();
        }

        try {
            // Re-decodes the local file with the given sample size and writes the result back over
            // the same path. If this throws, the file is uploaded as it was.
            Bitmap bitmap = Utils.decodeUri(act, Uri.fromFile(new File(fileName)), sampleSize);

            Utils.writeBitmapToFile(bitmap, new File(fileName));
        } catch (Exception e) {
            Utils.logError(TAG, e);
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String date = dateFormat.format(new Date());
        // The object path is users/<uid>/img_<prefix>_<yyyyMMddHHmmss>.jpg; for example, prefix
        // avatar gives users/<uid>/img_avatar_<timestamp>.jpg. Without a signed-in user the uid
        // segment is empty.
        StorageReference fileRef = storageRef.child("users/" + getFirebaseUID() + "/img_" + prefix + "_" + date + ".jpg");

        Activity context = act;
        UploadTask uploadTask = fileRef.putFile(Uri.fromFile(new File(fileName)));
        uploadTask.addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                // The old file is deleted only after the new upload succeeds, so a failed upload
                // keeps the old image. oldFile must be a full storage URL for getReferenceFromUrl,
                // and the result of the delete is not observed.
                if (oldFile != null) {
                    String oldFileUrl = oldFile;
                    FirebaseStorage.getInstance().getReferenceFromUrl(oldFileUrl).delete();
                }
                // The callback receives the download URL only after this second asynchronous
                // request. The bar is hidden before that request finishes, and if it fails the
                // callback is never called.
                fileRef.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri downloadUrl) {
                        callback.uploadCompleted(downloadUrl.toString());
                    }
                });

                if (context instanceof CommonAppInterface) {
                    ((CommonAppInterface) context).hideWorkingBar();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (context instanceof CommonAppInterface) {
                    ((CommonAppInterface) context).hideWorkingBar();
                }

                // Shows a long toast with a fixed message; the upload callback is not called on
                // failure.
                Toast.makeText(context, "ไม่สามารถอัพโหลดรูปได้", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Receives the download URL of the uploaded file as a string.
     */
    public interface UploadCallback {
        void uploadCompleted(String url);
    }

    /**
     * Returns null when the text does not match the pattern. It uses the default locale, so month
     * and day names follow the device language.
     */
    public static Date getDateFromString(String sDate, String format) {
        SimpleDateFormat dipboSDF = new SimpleDateFormat(format);
        Date date = null;

        try {
            date = dipboSDF.parse(sDate);
        } catch (Exception e) {
        }

        return date;
    }

    /**
     * Returns an empty string on any error, such as a null date or an invalid pattern.
     */
    public static String getStringFormatFromDate(Date date, String format) {
        try {
            SimpleDateFormat dipboSDF = new SimpleDateFormat(format);
            return dipboSDF.format(date);
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Turns plain text into HTML so its layout survives: newlines gain a br tag, tabs become four
     * spaces, and each pair of spaces becomes two nbsp entities. Tabs must be expanded before the
     * space pass. Example: a, tab, b becomes a, four nbsp, b, while a single space is left as it
     * is.
     */
    public static Spanned formatHtmlMessage(String msg) {
        if (msg == null) msg = "";

        msg = msg.replace("\n", "<br>\n");
        msg = msg.replace("\t", "    ");
        msg = msg.replace("  ", "&nbsp;&nbsp;");

        // FROM_HTML_MODE_COMPACT exists from API 24. Older devices use the one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return Html.fromHtml(msg, Html.FROM_HTML_MODE_COMPACT);

        } else {
            return Html.fromHtml(msg);
        }
    }

    /**
     * Builds a green display name followed by the message text. The text is added only for
     * message_type 0, so other types show just the name.
     */
    public static Spanned formatHtmlCommentMessage(CommentItem comment) {
        String commentMessage = "";

        try {
            // Messages under 200 characters that split into more than 5 pieces on these separators
            // are collapsed. The regex removes each newline and tab, and any character directly
            // followed by a newline is removed along with that newline.
            if (comment.getMessage().length() < 200 && comment.getMessage().split("[\n\t]|(.\n)").length > 5) {
                comment.setMessage(comment.getMessage().replaceAll("[\n\t]|(.\n)", ""));
            }
            // Only the message passes through htmlEncode before joining the markup. A null comment
            // or message throws, is logged, and leaves the empty string.
            commentMessage = "<font color='#4a8801'>" + comment.getDsp_name() + "</font> &nbsp; "
                    + (comment.getMessage_type() == 0 ? TextUtils.htmlEncode(comment.getMessage()) : "");

        } catch (Exception e) {
            Log.e(TAG, "formatHtmlCommentMessage " + e.getMessage());
        }

        // Goes through formatHtmlMessage, so its newline and space handling applies to the built
        // markup as well.
        return Globals.formatHtmlMessage(commentMessage);
    }

    /**
     * Picks a cover image width from the device type and VM memory class: tablets get 640 above
     * 128 and 360 otherwise, and phones get 360 above 48 and 160 otherwise. A null activity gives
     * 160. For example, a phone with class 64 gets 360.
     */
    public static int maxCoverImageWidth(Activity context) {
        int memorySizeClass;
        if (context == null)
            return 160;
        else
            memorySizeClass = Utils.getVmMemorySizeClass(context);

        int maxWidth = 0;
        boolean isTablet = Utils.isTablet(context);

        if (isTablet) {
            maxWidth = memorySizeClass > 128 ? 640 : 360;
        } else {
            maxWidth = memorySizeClass > 48 ? 360 : 160;
        }

        return maxWidth;
    }

    /**
     * Subscribes to each topic in turn; an empty array does nothing.
     */
    public static void subscribeFcmTopics(String[] topics) {
        for (String topic : topics) {
            MyFirebaseDBUtil.INSTANCE.subscribeToTopic(topic);
        }
    }

    /**
     * List form of the array overload above, with the same behaviour.
     */
    public static void subscribeFcmTopics(ArrayList<String> topics) {
        for (String topic : topics) {
            MyFirebaseDBUtil.INSTANCE.subscribeToTopic(topic);
        }
    }

    public static void unsubscribeFcmTopics(String[] topics) {
        for (String topic : topics) {
            MyFirebaseDBUtil.INSTANCE.unsubscribeFromTopic(topic);
        }
    }

    public static void unsubscribeFcmTopics(ArrayList<String> topics) {
        for (String topic : topics) {
            MyFirebaseDBUtil.INSTANCE.unsubscribeFromTopic(topic);
        }
    }

    /**
     * Passing null releases the current adapter.
     */
    public static void setCurrentAdvertiseAdapter(AdvertiseAdapter advertiseAdapter) {
        mCurrentAdvertiseAdapter = advertiseAdapter;
    }

    /**
     * Does nothing when no adapter is registered.
     */
    public static void stopCurrentAdsVideo() {
        if (mCurrentAdvertiseAdapter == null) return;

        mCurrentAdvertiseAdapter.stopAdsVideo();
    }

    /**
     * Sends the screen name for the given tab. The EPG tab reports the multiview name on large
     * tablets and the plain guide name elsewhere. Unknown indexes send nothing.
     */
    public static void doSendScreen(Activity activity, int tabIndex) {
        TCAnalytic tcAnalytic = TCAnalytic.Companion.getInstant(activity);

        switch (tabIndex) {
            case TAB_PAGE_INDEX_HOME:
                tcAnalytic.sendScreens(activity.getString(R.string.screen_home));
                break;

            case TAB_PAGE_INDEX_VOD:
                tcAnalytic.sendScreens(activity.getString(R.string.screen_vod));
                break;

            case TAB_PAGE_INDEX_LIVE:
                tcAnalytic.sendScreens(activity.getString(R.string.screen_live));
                break;

            case TAB_PAGE_INDEX_EPG:
                if (Utils.isTabletLarge(activity))
                    tcAnalytic.sendScreens(activity.getString(R.string.screen_tvguide_multiview));
                else
                    tcAnalytic.sendScreens(activity.getString(R.string.screen_tvguide));
                break;
        }
    }

    /**
     * Uses a 24-hour clock, so 2 PM formats as 14. It suits getDateFromString and
     * getStringFormatFromDate.
     */
    public static String getDateFormat () {
        return "yyyy-MM-dd HH:mm:ss";
    }
}
