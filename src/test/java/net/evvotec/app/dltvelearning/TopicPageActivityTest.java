/*
 * Drives TopicPageActivity under Robolectric through AppDriver, checking playback, view counting,
 * the stream URL the player receives and how player errors are reported. Static helpers search the
 * view tree, tap a feed card and follow the activity it starts, read the player fragment and its
 * child's media URL, and step looper time until playback passes a position. The webapp helper
 * posts JSON straight to the local stub server, so tests can read a program's view count before
 * and after watching. The error test changes the decoder preference held by FrameworkManager and
 * sets it back to 0 at its end.
 */
package net.evvotec.app.dltvelearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import net.evvotec.app.dltvelearning.model.FeedItem;
import net.evvotec.lib.media.FrameworkManager;
import net.evvotec.lib.media.MediaPlayerCommonFragment;
import net.evvotec.lib.media.MediaPlayerExoFragment;
import net.evvotec.lib.media.MediaPlayerYouTubeFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Watching a program on TopicPageActivity; the stream URL and player-error rules it rests on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TopicPageActivityTest {

    // ------------------------------------------------------------------ helpers (also used by the related-episode, fullscreen and player tests)

    public static <T extends View> T find(View v, Class<T> cls, Predicate<T> p) {
        // Depth-first search that skips any subtree whose root is not VISIBLE, so a GONE or
        // INVISIBLE parent hides every child below it even if the child would match.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The node is tested before its children, so the first match in pre-order wins; with
        // View.class every visible view reaches the predicate.
        if (cls.isInstance(v) && p.test(cls.cast(v))) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Children are searched in index order and the first non-null result ends the loop;
            // null means no visible match anywhere below.
            for (int i = 0; i < g.getChildCount(); i++) {
                T t = find(g.getChildAt(i), cls, p);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The shown feed card whose item matches, tapped as the user does; returns the topic page it starts. */
    public static TopicPageActivity openCard(AppDriver app, Activity home, Predicate<FeedItem> which) {
        // A card counts only when its id is topic_container and its feed-item tag is a FeedItem,
        // so the cast in the last clause runs only after the instanceof check has passed.
        View card = find(home.getWindow().getDecorView(), View.class, v -> v.getId() == R.id.topic_container
                && v.getTag(R.string.tag_id_feed_topic_item) instanceof FeedItem
                && which.test((FeedItem) v.getTag(R.string.tag_id_feed_topic_item)));
        assertNotNull("a matching card is shown", card);
        // The click starts the topic page; idling 100 ms lets the tap's work run before
        // app.follow, whose result is cast, so a test fails here if something other than a
        // TopicPageActivity comes back.
        card.performClick();
        AppDriver.idle(100);
        return (TopicPageActivity) app.follow();
    }

    public static MediaPlayerCommonFragment player(FragmentActivity a) {
        // The player lives in the R.id.video_view container, and the cast requires the fragment
        // there to be a MediaPlayerCommonFragment.
        return (MediaPlayerCommonFragment) a.getSupportFragmentManager().findFragmentById(R.id.video_view);
    }

    /** The URL the player fragment was handed. */
    public static String playedUrl(MediaPlayerCommonFragment common) {
        // Null until the common fragment has made its child player; the URL is read from the
        // child's arguments under the Exo fragment's key, and the child is expected to have
        // arguments.
        Fragment child = common.getChildPlayerFragment();
        return child == null ? null : child.getArguments().getString(MediaPlayerExoFragment.EXTRAS_MEDIA_URL);
    }

    /** Runs app time until the player has played past ms (the stand-in's clock is the looper's). */
    public static boolean playUntil(MediaPlayerCommonFragment common, int ms) {
        // At most 40 steps of 250 ms, about 10 s of looper time; true as soon as the player is
        // playing past ms, false if that never happens. For playUntil(common, 1500), if the
        // position tracked looper time from the first step, the seventh step (1750 ms) would be
        // the first past 1500.
        for (int i = 0; i < 40; i++) {
            AppDriver.idle(250);
            if (common.isPlaying() && common.getCurrentPosition() > ms) {
                return true;
            }
        }
        return false;
    }

    /** POSTs a request to the stub server's web app API, as the app's Retrofit service does. */
    public static JsonObject webapp(String method, String json) throws Exception {
        // Loopback stub on AppDriver.PORT with the method appended to /webapp/, so
        // webapp("getFeedEpg", ...) posts to /webapp/getFeedEpg.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + AppDriver.PORT + "/webapp/" + method).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // The body is written and its stream closed before the response is read; getInputStream
        // throws IOException on an error status, so a failed call ends the test with that
        // exception.
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // The whole response is decoded as UTF-8 and must be a JSON object, or getAsJsonObject
            // throws.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    static int views(long idEpg) throws Exception {
        // Takes views from the first element of the data array, so getFeedEpg must answer with at
        // least one entry for the id.
        return webapp("getFeedEpg", "{\"id_epg\":" + idEpg + "}").getAsJsonArray("data").get(0).getAsJsonObject().get("views").getAsInt();
    }

    static String text(Activity a, int id) {
        TextView t = a.findViewById(id);
        // Gives an empty string instead of null when the view is absent, so equality asserts fail
        // with a readable message.
        return t == null ? "" : t.getText().toString();
    }

    static Intent topicIntent(FeedItem item) {
        // The item travels as a Gson JSON string under EXTRA_TOPIC_OBJECT, serialized at call
        // time, with HOME as the source.
        return new Intent(RuntimeEnvironment.getApplication(), TopicPageActivity.class)
                .putExtra(Globals.EXTRA_TOPIC_OBJECT, new Gson().toJson(item))
                .putExtra(Globals.EXTRA_TOPIC_SOURCE, "HOME");
    }

    /**
     * A topic card with fixed ids (epg 500001, channel 1, program 101) where only the video URL
     * varies; the rule tests edit it into live variants.
     */
    static FeedItem vodItem(String url) {
        FeedItem item = new FeedItem();
        item.setId_epg(500001);
        item.setId_channel(1);
        item.setId_program(101);
        item.setCard_type("topic");
        item.setNam_epg_th("test");
        item.setEpg_video_url(url);
        return item;
    }

    // ------------------------------------------------------------------ watching

    @Test
    public void watchProgram_fromHomeFeedCard_playsStreamRecordsWatchAndShowsProgramInfo() throws Exception {
        // The first home tab is shown and given 2 s to load before the count is read, so a rise of
        // exactly one afterwards belongs to this watch.
        AppDriver app = new AppDriver();
        Activity home = app.launch();
        ViewPager tabs = home.findViewById(R.id.view_pager);
        tabs.setCurrentItem(0);
        AppDriver.idle(2000);
        int viewsBefore = views(500001);

        TopicPageActivity topic = openCard(app, home, i -> i.getId_epg() == 500001);
        MediaPlayerCommonFragment common = player(topic);
        // Playback must pass 1500 ms before the URL, position and duration are checked.
        assertTrue("the stub stream plays", playUntil(common, 1500));
        assertTrue(common.getChildPlayerFragment() instanceof MediaPlayerExoFragment);
        String url = playedUrl(common);
        // For VOD the device UUID and device=android are appended as query parameters to the
        // master playlist URL.
        assertTrue(url, url.endsWith("/media/vod/topic/500001/master.m3u8?uuid=" + Globals.getUUID() + "&device=android"));
        assertTrue("the position runs on", common.getCurrentPosition() > 1500);
        // The duration passes when it lies strictly between 119684 and 121684, within 1000 ms of
        // 120684.
        assertTrue("the duration of the two-minute stream", Math.abs(common.getDuration() - 120684) < 1000);
        assertEquals(View.GONE, topic.findViewById(R.id.image_cover).getVisibility());
        assertEquals("the watch was recorded", viewsBefore + 1, views(500001));

        // the information tab: getProgramInfo's answer for program 101
        assertEquals("คณิตศาสตร์ ป.1", text(topic, R.id.programValueTextView));
        assertTrue(text(topic, R.id.aboutValueTextView).startsWith("การนับ การบวกและการลบ"));
        assertEquals("DLTV1 ประถมศึกษาปีที่ 1", text(topic, R.id.channelValueTextView));
    }

    @Test
    public void watchProgram_youtubeItem_playsInYouTubePlayerAndRecordsWatch() throws Exception {
        // Starts the page from post id 23 alone, so the item is fetched rather than passed; the
        // count checked is that of epg 500018, the item that post yields.
        AppDriver app = new AppDriver();
        int viewsBefore = views(500018);
        TopicPageActivity topic = (TopicPageActivity) app.start(new Intent(RuntimeEnvironment.getApplication(), TopicPageActivity.class)
                .putExtra(Globals.EXTRA_TOPIC_POST_ID, 23).putExtra(Globals.EXTRA_TOPIC_SOURCE, "HOME"));
        AppDriver.idle(1500);
        assertTrue(player(topic).getChildPlayerFragment() instanceof MediaPlayerYouTubeFragment);
        assertEquals("the player is shown", View.VISIBLE, topic.findViewById(R.id.video_frame).getVisibility());
        assertEquals("the watch was recorded", viewsBefore + 1, views(500018));
    }

    // ------------------------------------------------------------------ rules

    @Test
    public void streamUrl_postIdFetchesTopic_liveTimeshiftAndUuidRules() throws Exception {
        // Three topic pages are started in turn from one AppDriver, and each URL is read from that
        // page's own player fragment.
        AppDriver app = new AppDriver();
        String base = "http://127.0.0.1:" + AppDriver.PORT + "/media/";

        // only a post id (as from a link): the topic comes from getFeedPostTopic, VOD gets ?uuid=&device=
        TopicPageActivity byPost = (TopicPageActivity) app.start(new Intent(RuntimeEnvironment.getApplication(), TopicPageActivity.class)
                .putExtra(Globals.EXTRA_TOPIC_POST_ID, 2).putExtra(Globals.EXTRA_TOPIC_SOURCE, "HOME"));
        AppDriver.idle(1500);
        // With only a post id, the topic, its VOD URL and its app-bar title all come from the
        // server's answer for post 2.
        assertEquals(base + "vod/topic/500002/master.m3u8?uuid=" + Globals.getUUID() + "&device=android", playedUrl(player(byPost)));
        assertEquals("ภาษาไทย ป.1 ตอน สระอา สระอี", text(byPost, R.id.text_app_bar_title));

        // live with timeshift: url_live + ?timeshift, then &uuid=
        FeedItem live = vodItem(base + "vod/topic/500001/master.m3u8");
        // Live flag plus timeshift makes the player use url_live instead of epg_video_url, adding
        // ?timeshift and then &uuid= and &device=android because the query is already open.
        live.setLive_ep_flag(1);
        live.setTimeshift(1);
        live.setUrl_live(base + "live/ch1.m3u8");
        TopicPageActivity shifted = (TopicPageActivity) app.start(topicIntent(live));
        AppDriver.idle(500);
        assertEquals(base + "live/ch1.m3u8?timeshift&uuid=" + Globals.getUUID() + "&device=android", playedUrl(player(shifted)));

        // live without timeshift; a URL that already names a uuid is left alone
        live.setTimeshift(0);
        // With timeshift at 0 no ?timeshift is added, and since this URL already contains uuid
        // neither uuid nor device is appended.
        live.setUrl_live(base + "live/ch2.m3u8?uuid=abc");
        // topicIntent serializes the item when called, so these edits reach the new page while the
        // earlier page keeps the state it was given.
        TopicPageActivity plain = (TopicPageActivity) app.start(topicIntent(live));
        AppDriver.idle(500);
        assertEquals(base + "live/ch2.m3u8?uuid=abc", playedUrl(player(plain)));
    }

    @Test
    public void playerErrors_403Dialog_404Toast_otherRetriesSoftwareDecoderThenTapToRetry() {
        AppDriver app = new AppDriver();
        // Starting from decoder type 0 lets the asserts tell a fallback (2) from none; the last
        // line puts 0 back.
        FrameworkManager.setPrefDecoderType(0);
        String base = "http://127.0.0.1:" + AppDriver.PORT + "/media/";

        // A /403/ path on the stub gives the not-available dialog and leaves the decoder
        // preference unchanged.
        TopicPageActivity forbidden = (TopicPageActivity) app.start(topicIntent(vodItem(base + "403/vod/master.m3u8")));
        AppDriver.idle(1500);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("not-available dialog", dialog);
        assertEquals(forbidden.getString(R.string.msg_vdo_not_available),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("no decoder fallback for 403", 0, FrameworkManager.getPrefDecoderType());
        dialog.dismiss();

        // A missing stream ends in the not-found toast, again without a decoder switch.
        app.start(topicIntent(vodItem(base + "vod/none/master.m3u8")));
        AppDriver.idle(1500);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_streaming_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals(0, FrameworkManager.getPrefDecoderType());

        // a server that cannot be reached: retried once with the software decoder, then tap-to-retry
        TopicPageActivity broken = (TopicPageActivity) app.start(topicIntent(vodItem("http://127.0.0.1:1/vod/master.m3u8")));
        AppDriver.idle(3000);
        assertEquals("software decoder chosen for the retry", 2, FrameworkManager.getPrefDecoderType());
        assertTrue(player(broken).getForceUseSoftwareDecoder());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.msg_streaming_play_failed), ShadowToast.getTextOfLatestToast());
        View retry = broken.findViewById(R.id.icon_play);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // The tap acts at once: the decoder type and the force flag are already reset before any
        // idling.
        retry.performClick();
        // the tap plays again with the preferred (auto) decoder restored
        assertEquals(0, FrameworkManager.getPrefDecoderType());
        assertFalse(player(broken).getForceUseSoftwareDecoder());
        AppDriver.idle(3000);
        // A second failure brings the play icon back, so the retry cycle repeats rather than
        // stopping.
        assertEquals("failed again: the same cycle ends at tap-to-retry", View.VISIBLE, retry.getVisibility());
        // Resets the shared decoder preference for later tests.
        FrameworkManager.setPrefDecoderType(0);
    }
}
