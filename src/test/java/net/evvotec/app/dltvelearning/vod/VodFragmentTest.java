/*
 * Opens the home screen's VOD tab and checks its two menus: a channel list that must reach 15
 * entries, and a subject list filled by tapping a channel. With the stub server up, a channel's
 * subjects come in the server's order, and the chosen channel is marked and saved under
 * lastSelectedMenu. A subject tap starts VodPageActivity with channel and subject ids and a
 * CommunityItem, and a later start reopens on the saved channel. With the server stopped, subjects
 * still appear, but in a different order, so they come from the app's own data.
 */
package net.evvotec.app.dltvelearning.vod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import net.evvotec.app.dltvelearning.AppDriver;
import net.evvotec.app.dltvelearning.FeedScreens;
import net.evvotec.app.dltvelearning.MyApplication;
import net.evvotec.app.dltvelearning.R;
import net.evvotec.app.dltvelearning.VodPageActivity;
import net.evvotec.app.dltvelearning.model.CommunityItem;

import stubserver.StubServer;

/** The VOD tab's channel and subject menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VodFragmentTest {

    /** Opens the VOD tab of a fresh start and returns its view once the channel menu is filled. */
    private static View openVodTab(AppDriver app) {
        // Each call launches a new home screen, so the second test start below goes through the
        // whole path again.
        Activity home = app.launch();
        // The tab at index 1 is tapped rather than set on the pager, so the tab's own click
        // handling is what moves the pager.
        FeedScreens.tapTab(home.getWindow().getDecorView(), 1);
        ViewPager pager = home.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());
        // page returns the fragment at index 1, whose view holds both menus.
        View vod = FeedScreens.page(pager, 1).getView();
        RecyclerView channels = vod.findViewById(R.id.recyclerView_vodMenu);
        // The wait succeeds only at exactly 15 channels; any other count times out and fails.
        assertTrue("channel menu", AppDriver.await(() -> FeedScreens.count(channels) == 15));
        return vod;
    }

    /**
     * Reads the text of the view with the given id in the bound row at that position.
     */
    private static String label(RecyclerView list, int position, int id) {
        return ((TextView) FeedScreens.item(list, position).findViewById(id)).getText().toString();
    }

    private static void tapChannel(View vod, int position) {
        RecyclerView channels = vod.findViewById(R.id.recyclerView_vodMenu);
        // Only the row's container takes the click; the idle lets the subject list refill before
        // the caller counts it.
        FeedScreens.item(channels, position).findViewById(R.id.container).performClick();
        AppDriver.idle(300);
    }

    @Test
    public void vodTab_channelShowsServerSubjects_subjectOpensVodPage_channelRemembered() {
        AppDriver app = new AppDriver();
        View vod = openVodTab(app);
        RecyclerView channels = vod.findViewById(R.id.recyclerView_vodMenu);
        RecyclerView subjects = vod.findViewById(R.id.recyclerView_vodSubMenu);
        // Position 9 in the channel menu is the first kindergarten year.
        assertEquals("อนุบาลศึกษาปีที่ 1", label(channels, 9, R.id.vodMenuLabel));

        tapChannel(vod, 9);
        // The stub server answers this channel with four subjects.
        assertEquals(4, FeedScreens.count(subjects));
        assertEquals("the server's menu order", "ปฐมวัย 2563/1", label(subjects, 0, R.id.vodSubMenuLabel));
        assertEquals(View.VISIBLE, FeedScreens.item(channels, 9).findViewById(R.id.vodMenuIndexImg).getVisibility());
        // The saved value is the menu position, 9; the -1 default would show nothing was stored.
        assertEquals(9, MyApplication.getDefaultSharedPreferences().getInt("lastSelectedMenu", -1));

        FeedScreens.item(subjects, 0).findViewById(R.id.container).performClick();
        Activity page = app.follow();
        assertTrue(page instanceof VodPageActivity);
        // The channel id in the intent is 10 for menu position 9, so the id passed is not the
        // row's position.
        assertEquals(10, page.getIntent().getIntExtra("EXTRA_VOD_CHANNEL_ID", 0));
        assertEquals(90043, page.getIntent().getIntExtra("EXTRA_VOD_SUBJECT_ID", 0));
        CommunityItem item = (CommunityItem) page.getIntent().getSerializableExtra("CommunityItem");
        // community_name joins the channel label and the subject label with a single space.
        assertEquals("อนุบาลศึกษาปีที่ 1 ปฐมวัย 2563/1", item.community_name);

        // the next start opens the VOD tab on the same channel
        View again = openVodTab(new AppDriver());
        // Shared preferences outlast the activity, so the second start's subject list fills for
        // the saved channel without any tap.
        RecyclerView subjectsAgain = again.findViewById(R.id.recyclerView_vodSubMenu);
        assertEquals(4, FeedScreens.count(subjectsAgain));
        assertEquals("ปฐมวัย 2563/1", label(subjectsAgain, 0, R.id.vodSubMenuLabel));
    }

    @Test
    public void vodTab_withoutServer_showsTheAppsOwnMenu() throws IOException {
        AppDriver app = new AppDriver();
        // Stopping the stub server makes every request from the app fail; the finally block
        // restarts it so later tests have a server even when an assertion fails.
        StubServer.stop(AppDriver.PORT);
        try {
            View vod = openVodTab(app);
            RecyclerView channels = vod.findViewById(R.id.recyclerView_vodMenu);
            RecyclerView subjects = vod.findViewById(R.id.recyclerView_vodSubMenu);
            // The last channel, at index 14, still appears with no server, so the channel menu
            // doesn't need the network.
            assertEquals("มัธยมศึกษาปีที่ 6", label(channels, 14, R.id.vodMenuLabel));
            tapChannel(vod, 9);
            assertEquals(4, FeedScreens.count(subjects));
            // The same channel again gives four subjects, but the first differs from the server's,
            // which shows the list came from the app's own data.
            assertEquals("AppDataModel's order", "ปฐมวัย 2562/1", label(subjects, 0, R.id.vodSubMenuLabel));
            tapChannel(vod, 12);
            // Channel 12 has ten subjects and channel 0 nine, so each channel keeps its own list.
            assertEquals(10, FeedScreens.count(subjects));
            assertEquals("การงานอาชีพ", label(subjects, 0, R.id.vodSubMenuLabel));
            tapChannel(vod, 0);
            assertEquals(9, FeedScreens.count(subjects));
            assertEquals("คณิตศาสตร์", label(subjects, 0, R.id.vodSubMenuLabel));
        } finally {
            StubServer.start(AppDriver.PORT);
        }
    }
}
