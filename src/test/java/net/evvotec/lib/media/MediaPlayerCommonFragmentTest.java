/*
 * Runs the embedded player library in Robolectric, with media served on the loopback address at
 * AppDriver.PORT. One test drives the controller of the player on a topic page opened from the
 * home pager. Another hosts MediaPlayerCommonActivity directly and feeds URLs to doPlayVDO,
 * checking which child fragment and media type each gets and how the CDN host's HLS URLs are
 * signed. A third checks the 360 player and the channel handed back to the guide. The last builds
 * a track selection and a player without any activity.
 */
package net.evvotec.lib.media;

import static net.evvotec.app.dltvelearning.TopicPageActivityTest.openCard;
import static net.evvotec.app.dltvelearning.TopicPageActivityTest.player;
import static net.evvotec.app.dltvelearning.TopicPageActivityTest.playedUrl;
import static net.evvotec.app.dltvelearning.TopicPageActivityTest.playUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.Renderer;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.evvotec.app.dltvelearning.AppDriver;
import net.evvotec.app.dltvelearning.MediaPlayerCommonActivity;
import net.evvotec.app.dltvelearning.R;
import net.evvotec.app.dltvelearning.TopicPageActivity;
import net.evvotec.lib.media.exoplayer2.TCAdaptiveTrackSelection;
import net.evvotec.lib.media.exoplayer2.TCExoPlayer;
import net.evvotec.lib.media.exoplayer2.TCExoPlayerFactory;
import net.evvotec.lib.media.util.BaseUtils;
import net.evvotec.lib.media.util.EpisodeHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The embedded player library: controller, track menu, seek buttons; player choice by URL; the CDN token; the
 * standalone host and the 360 player; adaptive track selection and the player factory. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MediaPlayerCommonFragmentTest {

    /**
     * Searches depth-first in child order and returns the first RadioButton found, or null when
     * the subtree has none. This finds the first track row however deeply the menu nests it.
     */
    private static RadioButton firstRadio(View v) {
        if (v instanceof RadioButton) {
            return (RadioButton) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RadioButton r = firstRadio(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    @Test
    public void controller_pausePlay_backward10Min_audioTrackMenu_onTheTopicPagePlayer() {
        AppDriver app = new AppDriver();
        Activity home = app.launch();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(0);
        AppDriver.idle(2000);
        TopicPageActivity topic = openCard(app, home, i -> i.getId_epg() == 500001);
        MediaPlayerCommonFragment common = player(topic);
        assertTrue(playUntil(common, 2000));
        View ui = common.getView();

        ui.findViewById(R.id.pause).performClick();
        AppDriver.idle(500);
        assertFalse(common.isPlaying());
        // The position is read once the pause settles and again a second later. Equal values show
        // that playback really stopped.
        int paused = common.getCurrentPosition();
        AppDriver.idle(1000);
        assertEquals("position holds while paused", paused, common.getCurrentPosition());
        ui.findViewById(R.id.pause).performClick();
        AppDriver.idle(500);
        assertTrue(common.isPlaying());
        assertTrue(common.getCurrentPosition() > paused);

        // less than ten minutes in: -10 min goes back to the start
        ui.findViewById(R.id.image_media_backward_10mins).performClick();
        AppDriver.idle(100);
        // The bound is 500 rather than 0 because a little playback can happen during the 100 ms
        // idle after the seek lands at the start.
        assertTrue(common.getCurrentPosition() < 500);

        // the config button opens the track menus; the audio menu lists the stream's audio track
        ui.findViewById(R.id.config).performClick();
        AppDriver.idle(200);
        assertEquals(View.VISIBLE, ui.findViewById(R.id.panel_config).getVisibility());
        ui.findViewById(R.id.menu_config_audio).performClick();
        AppDriver.idle(200);
        // Track rows are radio buttons. A first row with non-empty text shows the audio track is
        // listed with a label.
        RadioButton track = firstRadio(ui.findViewById(R.id.panel_config_audio));
        assertTrue("an audio track row", track != null && track.getText().length() > 0);
    }

    @Test
    public void playerChosenByUrl_youtubeToYouTubeFragment_cdnHostGetsToken() {
        new AppDriver();
        String vod = "http://127.0.0.1:" + AppDriver.PORT + "/media/vod/topic/500001/master.m3u8";
        MediaPlayerCommonActivity host = (MediaPlayerCommonActivity) new AppDriver().start(
                new Intent(RuntimeEnvironment.getApplication(), MediaPlayerCommonActivity.class)
                        .putExtra("EXTRAS_MEDIA_URL", vod).putExtra("EXTRAS_MEDIA_TITLE", "vod"));
        MediaPlayerCommonFragment common = (MediaPlayerCommonFragment) host.getSupportFragmentManager().findFragmentById(R.id.video_view);
        assertTrue(playUntil(common, 500));
        assertEquals(MediaPlayerCommonFragment.PLAYER_TYPE_EXO, common.getChildPlayerType());

        // Each row pairs a URL with the media type the exo child must receive. The type is held as
        // a string only to fit the table and is parsed back below.
        String[][] byUrl = {
                {"http://127.0.0.1/media/a/manifest.mpd", "" + VideoItem.TYPE_DASH},
                {"http://127.0.0.1/media/a.ism/Manifest", "" + VideoItem.TYPE_SS},
                {"http://127.0.0.1/media/a.m3u8", "" + VideoItem.TYPE_HLS_AVC},
                {"http://127.0.0.1/media/a.mp4", "" + VideoItem.TYPE_OTHER},
        };
        // Each call replaces the child of the same fragment. The URL is used as the assertion
        // message so a failing row is named. An unchanged playedUrl shows that these loopback URLs
        // get no token.
        for (String[] c : byUrl) {
            common.doPlayVDO(c[0], -1, "t");
            AppDriver.idle(100);
            assertEquals(c[0], MediaPlayerCommonFragment.PLAYER_TYPE_EXO, common.getChildPlayerType());
            assertEquals(c[0], Integer.parseInt(c[1]), common.getChildPlayerFragment().getArguments().getInt(MediaPlayerExoFragment.EXTRAS_MEDIA_TYPE));
            assertEquals(c[0], playedUrl(common));
        }

        common.doPlayVDO("https://www.youtube.com/watch?v=abcDEF12345", 1, "t");
        AppDriver.idle(300);
        assertEquals(MediaPlayerCommonFragment.PLAYER_TYPE_YOUTUBE, common.getChildPlayerType());
        assertTrue(common.getChildPlayerFragment() instanceof MediaPlayerYouTubeFragment);

        // the CDN host's HLS URLs carry md5 = url-safe Base64 of md5(secret + expires), expiring in an hour
        long now = System.currentTimeMillis() / 1000;
        common.doPlayVDO("http://edge.cdn.example/live/ch1.m3u8", 1, "t");
        AppDriver.idle(100);
        String signed = playedUrl(common);
        // The query must hold md5 in the URL-safe Base64 alphabet, a decimal expires, os fixed to
        // android, any version and a non-empty hwcode, in that order.
        Matcher m = Pattern.compile("http://edge\\.cdn\\.example/live/ch1\\.m3u8\\?md5=([A-Za-z0-9_-]+)&expires=(\\d+)&os=android&version=[^&]*&hwcode=.+").matcher(signed);
        assertTrue(signed, m.matches());
        long expires = Long.parseLong(m.group(2));
        assertTrue(expires >= now + 3599 && expires <= now + 3700);
        // BaseUtils.md5 gives a string, and its bytes are Base64-encoded without line breaks. Then
        // + becomes -, / becomes _, and the = padding is dropped.
        String token = new String(Base64.encode(BaseUtils.md5("CDN_TOKEN_SECRET" + expires).getBytes(), Base64.NO_WRAP))
                .replace("+", "-").replace("/", "_").replace("=", "");
        assertEquals(token, m.group(1));
        // other hosts and non-HLS files are played as given
        common.doPlayVDO("http://edge.cdn.example/vod/a.mp4", 1, "t");
        AppDriver.idle(100);
        assertEquals("http://edge.cdn.example/vod/a.mp4", playedUrl(common));
        common.doPlayVDO("http://other.example/live/ch1.m3u8", 1, "t");
        AppDriver.idle(100);
        assertEquals("http://other.example/live/ch1.m3u8", playedUrl(common));
    }

    @Test
    public void standalonePlayer_guideHandsBackChannel_360StartsInTouchModeWithoutMotionSensor() {
        new AppDriver();
        EpisodeHolder holder = new EpisodeHolder();
        holder.chRefId = "dltv1";
        MediaPlayerCommonActivity host = (MediaPlayerCommonActivity) new AppDriver().start(
                new Intent(RuntimeEnvironment.getApplication(), MediaPlayerCommonActivity.class)
                        .putExtra("EXTRAS_MEDIA_URL", "http://127.0.0.1:" + AppDriver.PORT + "/media/360/a.mp4")
                        .putExtra("EXTRAS_MEDIA_TYPE", 2).putExtra("EXTRAS_MEDIA_EPISODE_HOLDER", holder));
        MediaPlayerCommonFragment common = (MediaPlayerCommonFragment) host.getSupportFragmentManager().findFragmentById(R.id.video_view);
        assertEquals(MediaPlayerCommonFragment.PLAYER_TYPE_360DEGREE, common.getChildPlayerType());
        // no gyroscope here: the fresh 360 player shows touch navigation
        ImageButton nav = common.getChildPlayerFragment().getView().findViewById(R.id.nav_button);
        // The Drawable carries no resource id to compare, so getCreatedFromResId reports which
        // resource the nav button was given.
        assertEquals(R.drawable.icon_nav_touch, shadowOf(nav.getDrawable()).getCreatedFromResId());

        // onGotoEpg finishes the host with RESULT_OK and puts the holder's chRefId as the result
        // intent's data.
        host.onGotoEpg();
        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals("dltv1", shadowOf(host).getResultIntent().getDataString());
    }

    /**
     * Builds a 25 fps format whose width comes from integer 16:9 arithmetic: 1080 gives 1920, 720
     * gives 1280, 480 gives 853 and 360 gives 640.
     */
    private static Format video(int bitrate, int height) {
        return Format.createVideoContainerFormat(null, null, null, null, bitrate, height * 16 / 9, height, 25);
    }

    @Test
    public void trackSelection_stickyTakesCappedTrackAndLeavesBlacklistedOne_factoryBuildsOwnPlayer() {
        // Tracks run from the highest bitrate at index 0 to the lowest at index 3, so the 480
        // track is index 2.
        TrackGroup group = new TrackGroup(video(3000000, 1080), video(1500000, 720), video(800000, 480), video(400000, 360));
        // sticky with a 480 cap (software decoding): the 480 track, not the lowest
        TCAdaptiveTrackSelection sel = new TCAdaptiveTrackSelection(group, new int[] {0, 1, 2, 3}, () -> 5000000, true, 480);
        assertEquals(480, sel.getSelectedFormat().height);
        // after a load error blacklists it, the next update moves off it
        assertTrue(sel.blacklist(sel.getSelectedIndex(), 60000));
        // With the 480 track blacklisted for 60000 ms, 360 is the only other track within the cap,
        // so the update has to move down to it.
        sel.updateSelectedTrack(0, 0, C.TIME_UNSET);
        assertEquals(360, sel.getSelectedFormat().height);

        // the renderer-array factory gives its own player class
        TCExoPlayer player = TCExoPlayerFactory.newInstance(new Renderer[0], new DefaultTrackSelector());
        assertTrue(player.getLoadControl() != null);
        // Releasing the player stops its playback thread so it does not outlive the test.
        player.release();
    }
}
