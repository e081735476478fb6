/*
 * Drives the app on a tablet-sized landscape screen to one program's topic page and checks its
 * related-episodes list. Every row must belong to program 101, and the row whose first video is
 * the one playing must be marked selected. The test then clicks a different row and checks that
 * the playing URL, the player's loaded URL, the app bar title and the selected marks all move to
 * the picked episode. Helpers from TopicPageActivityTest open the feed card and read the player.
 */
package net.evvotec.app.dltvelearning;

import static net.evvotec.app.dltvelearning.TopicPageActivityTest.openCard;
import static net.evvotec.app.dltvelearning.TopicPageActivityTest.player;
import static net.evvotec.app.dltvelearning.TopicPageActivityTest.playedUrl;
import static net.evvotec.app.dltvelearning.TopicPageActivityTest.playUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.List;

import net.evvotec.app.dltvelearning.adapter.TopicRelateAdapter;
import net.evvotec.app.dltvelearning.webapi.datamodel.ProgramListModel;
import net.evvotec.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The tablet's related-episodes panel (getProgramRelate); a pick plays that episode and marks it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "sw800dp-w1280dp-h800dp-xlarge-land-mdpi")
public class ProgramTabRelatedFragmentTest {

    @Test
    public void tablet_relatedEpisodes_listed_pickPlaysItAndMarksItCurrent() {
        AppDriver app = new AppDriver();
        Activity home = app.launch();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(0);
        // Page 0 of the home pager is selected and given time before openCard looks for the card
        // whose id_epg is 500001.
        AppDriver.idle(2000);
        TopicPageActivity topic = openCard(app, home, i -> i.getId_epg() == 500001);
        // The related panel read below belongs to the tablet layout, so Utils.isTablet must agree
        // with the @Config qualifiers or the rest of the test has nothing to find.
        assertTrue(Utils.isTablet(topic));
        AppDriver.idle(1500);

        RecyclerView list = topic.findViewById(R.id.relateRecyclerView);
        // Reads the adapter's backing list rather than the bound views, so rows that are off
        // screen are checked too.
        List<ProgramListModel> rows = ((TopicRelateAdapter) list.getAdapter()).getParentList();
        assertTrue("aired episodes of program 101 and its topic", rows.size() >= 2);
        for (ProgramListModel row : rows) {
            assertEquals("101", row.getIdProgram());
        }
        // the video being played is found in the list and marked current
        int current = -1;
        // If several rows were selected, the last one found wins; the next assertion ties it to
        // the activity's current video URL.
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i).isSelected()) {
                current = i;
            }
        }
        assertTrue("the playing episode is marked", current >= 0);
        // Compares only the first video of the marked row, so every row here is expected to carry
        // at least one video.
        assertEquals(topic.getCurrentVideoUrl(), rows.get(current).getVideos().get(0).getVideoUrl());

        // Picks any row other than the current one: row 1 when the current row is 0, otherwise row
        // 0. The size >= 2 check above keeps row 1 in range.
        int pick = current == 0 ? 1 : 0;
        ProgramListModel picked = rows.get(pick);
        // Scrolling first makes the row get laid out, because findViewHolderForLayoutPosition
        // returns null for a position that has no view.
        list.scrollToPosition(pick);
        AppDriver.idle(300);
        list.findViewHolderForLayoutPosition(pick).itemView.performClick();
        AppDriver.idle(300);

        String url = picked.getVideos().get(0).getVideoUrl();
        assertNotEquals(rows.get(current).getVideos().get(0).getVideoUrl(), url);
        assertEquals(url, topic.getCurrentVideoUrl());
        // The player is handed the URL with a "?uuid=" query added, so only the prefix is
        // compared.
        assertTrue(playedUrl(player(topic)).startsWith(url + "?uuid="));
        assertEquals(picked.getNamEpgTh(), ((TextView) topic.findViewById(R.id.text_app_bar_title)).getText().toString());
        // The flags are read from the same model objects the adapter holds, so the click has to
        // change them in place.
        assertTrue(picked.isSelected());
        assertFalse(rows.get(current).isSelected());
        assertTrue("the picked episode plays", playUntil(player(topic), 1000));
    }
}
