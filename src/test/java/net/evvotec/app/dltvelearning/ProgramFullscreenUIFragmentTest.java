/*
 * Opens a live-episode card from home with helpers shared with TopicPageActivityTest and waits for
 * playback. It then enters fullscreen and walks the overlay. The comment icon shows only comments,
 * the player icon hides both panels, and the channel icon shows the vertical channel list. Picking
 * a listed channel with a different program title must change the app bar title and the played URL
 * to a live channel URL, staying fullscreen and playing. Exit hides the overlay and restores the
 * detail panel.
 */
package net.evvotec.app.dltvelearning;

import static net.evvotec.app.dltvelearning.TopicPageActivityTest.find;
import static net.evvotec.app.dltvelearning.TopicPageActivityTest.openCard;
import static net.evvotec.app.dltvelearning.TopicPageActivityTest.player;
import static net.evvotec.app.dltvelearning.TopicPageActivityTest.playedUrl;
import static net.evvotec.app.dltvelearning.TopicPageActivityTest.playUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import net.evvotec.lib.media.MediaPlayerCommonFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The player's fullscreen button, the live overlay (comments / player / channel list), zapping, exit. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProgramFullscreenUIFragmentTest {

    @Test
    public void fullscreen_liveOverlaySwitchesPanels_channelZapsInPlace_exitReturns() {
        AppDriver app = new AppDriver();
        // System.nanoTime makes the address differ on every run, so no earlier run's sign-in is
        // reused.
        AppDriver.signIn("fullscreen-" + System.nanoTime() + "@example.com", "Full Screen");
        Activity home = app.launch();
        AppDriver.idle(1500);
        // The predicate admits only a card whose episode has live_ep_flag 1, so the channel icon
        // has a live list to show.
        TopicPageActivity topic = openCard(app, home, i -> i.getLive_ep_flag() == 1);
        MediaPlayerCommonFragment common = player(topic);
        // Playback must be confirmed before the URL and title are taken as the baseline for the
        // channel switch.
        assertTrue(playUntil(common, 500));
        String firstUrl = playedUrl(common);
        String firstTitle = ((TextView) topic.findViewById(R.id.text_app_bar_title)).getText().toString();

        common.getView().findViewById(R.id.fullscreen).performClick();
        AppDriver.idle(300);
        assertTrue(topic.isPlayerFullScreen());
        assertEquals(View.VISIBLE, topic.findViewById(R.id.fullscreen_ui).getVisibility());
        assertEquals(View.GONE, topic.findViewById(R.id.panel_topic_detail).getVisibility());
        View overlay = topic.findViewById(R.id.fullscreen_ui);

        // comments panel
        overlay.findViewById(R.id.icon_comment).performClick();
        AppDriver.idle(200);
        assertEquals(View.VISIBLE, overlay.findViewById(R.id.fullscreen_comment).getVisibility());
        // The channel list stays hidden while comments show, so the two panels are not open
        // together.
        assertEquals(View.GONE, overlay.findViewById(R.id.live_channel_bar).getVisibility());

        // back to the player
        overlay.findViewById(R.id.icon_player).performClick();
        AppDriver.idle(200);
        assertEquals(View.GONE, overlay.findViewById(R.id.fullscreen_comment).getVisibility());
        assertEquals(View.GONE, overlay.findViewById(R.id.live_channel_bar).getVisibility());

        // the vertical channel list; another channel switches the program in place
        overlay.findViewById(R.id.icon_channel).performClick();
        AppDriver.idle(500);
        View channels = overlay.findViewById(R.id.live_channel_bar);
        assertEquals(View.VISIBLE, channels.getVisibility());
        // The target row is chosen by a programTitle that differs from the app bar title, so the
        // click is sure to change program.
        View other = find(channels, View.class, v -> v.getId() == R.id.channelVerticalItem
                && !firstTitle.equals(((TextView) v.findViewById(R.id.programTitle)).getText().toString()));
        assertNotNull("another live channel is listed", other);
        String otherTitle = ((TextView) other.findViewById(R.id.programTitle)).getText().toString();
        other.performClick();
        AppDriver.idle(300);
        assertEquals(otherTitle, ((TextView) topic.findViewById(R.id.text_app_bar_title)).getText().toString());
        // A URL different from the first and containing the live path shows another live stream
        // was loaded, not the same one restarted.
        assertNotEquals(firstUrl, playedUrl(common));
        assertTrue(playedUrl(common).contains("/media/live/ch"));
        // The switch happens in place: fullscreen stays on and the same player fragment must play
        // again.
        assertTrue(topic.isPlayerFullScreen());
        assertTrue("the new channel plays", playUntil(common, 500));

        // exit
        overlay.findViewById(R.id.icon_exit_fullscreen).performClick();
        // Exit reverses both visibility changes made on entry: overlay gone, detail panel back.
        AppDriver.idle(300);
        assertFalse(topic.isPlayerFullScreen());
        assertEquals(View.GONE, topic.findViewById(R.id.fullscreen_ui).getVisibility());
        assertEquals(View.VISIBLE, topic.findViewById(R.id.panel_topic_detail).getVisibility());
    }
}
