/*
 * Opens home on page 2 and reads the live feed list from LiveViewModel, which serves as the
 * expected data. The first inner tab must list one card per feed. The second tab must list exactly
 * the feeds whose community text is contained in its title. The channel bar must show one entry
 * per feed. Tapping the second channel's logo must open TopicPageActivity with source LIVE and a
 * JSON FeedItem carrying that feed's channel id and live URL.
 */
package net.evvotec.app.dltvelearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import net.evvotec.app.dltvelearning.model.FeedItem;
import net.evvotec.app.dltvelearning.webapi.datamodel.FeedModel;

/** The Live tab, its channel bar and one feed per program type from getFeedLive. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LiveTabFragmentTest {

    @Test
    public void liveTab_showsChannelBarAndProgramTypeFeeds_channelTapOpensTopicPage() {
        AppDriver app = new AppDriver();
        Activity home = app.launch();
        ViewPager homePager = home.findViewById(R.id.view_pager);
        assertEquals("the app opens on the Live tab", 2, homePager.getCurrentItem());
        View live = FeedScreens.page(homePager, 2).getView();
        TabLayout tabs = live.findViewById(R.id.tab_layout);
        ViewPager programs = live.findViewById(R.id.view_pager);
        // ViewModelProvider with the activity as owner returns the instance stored for that
        // activity rather than a new one; its value is read once and every count below is compared
        // with it.
        List<FeedModel> onAir = new ViewModelProvider((androidx.fragment.app.FragmentActivity) home).get(LiveViewModel.class)
                .getLiveFeedModels().getValue();
        assertTrue("live feed loaded", onAir != null && onAir.size() > 1);
        // Waits until more than two tabs exist and the last one carries the fixed closing title
        // before any tab text is read.
        assertTrue(AppDriver.await(() -> tabs.getTabCount() > 2 && "รายการอื่นๆ".equals(tabs.getTabAt(tabs.getTabCount() - 1).getText().toString())));

        // first tab: every channel on air now; the others: one program type each
        assertEquals("รายการแนะนำ", tabs.getTabAt(0).getText().toString());
        RecyclerView all = FeedScreens.list(FeedScreens.page(programs, 0));
        assertTrue(AppDriver.await(() -> FeedScreens.count(all) == onAir.size()));
        String type = tabs.getTabAt(1).getText().toString();
        tabs.getTabAt(1).view.performClick();
        // 500 ms of idle after the click lets the inner pager move to page 1 and its list bind
        // before the assertions.
        AppDriver.idle(500);
        assertEquals(1, programs.getCurrentItem());
        RecyclerView one = FeedScreens.list(FeedScreens.page(programs, 1));
        assertTrue(AppDriver.await(() -> FeedScreens.count(one) > 0));
        // The count uses contains, not equals: a feed counts when its community text appears
        // anywhere in the tab title, so a community "A" would count toward a title "A B".
        int expected = 0;
        for (FeedModel f : onAir) {
            if (type.contains(f.getCommunity())) {
                expected++;
            }
        }
        assertEquals(expected, FeedScreens.count(one));
        TextView name = FeedScreens.item(one, 0).findViewById(R.id.text_episode_name);
        // Only the first bound row is checked, and it may match any on-air feed of this type,
        // since row order within the tab is not asserted.
        boolean found = false;
        for (FeedModel f : onAir) {
            found |= type.contains(f.getCommunity()) && f.getNam_epg_th().equals(name.getText().toString());
        }
        assertTrue(name.getText() + " is a " + type + " program on air", found);

        // the channel bar shows the channels on air; a logo tap opens that channel's topic page
        RecyclerView bar = live.findViewById(R.id.recyclerViewLiveChannel);
        assertEquals(onAir.size(), FeedScreens.count(bar));
        View second = FeedScreens.item(bar, 1);
        // Bar position 1 is compared with feed index 1, so the bar is expected to keep the feed
        // list's order.
        assertEquals(onAir.get(1).getNam_channel_th(), ((TextView) second.findViewById(R.id.channelTitle)).getText().toString());
        second.findViewById(R.id.channelImageView).performClick();
        Activity topic = app.follow();
        assertTrue(topic instanceof TopicPageActivity);
        assertEquals("LIVE", topic.getIntent().getStringExtra("EXTRA_TOPIC_SOURCE"));
        FeedItem item = new Gson().fromJson(topic.getIntent().getStringExtra("EXTRA_TOPIC_OBJECT"), FeedItem.class);
        // The cast makes both sides int so the values themselves are compared.
        assertEquals((int) onAir.get(1).getId_channel(), item.getId_channel());
        assertEquals(onAir.get(1).getUrl_live(), item.getUrl_live());
    }
}
