/*
 * Robolectric tests of the video-on-demand lesson page. One test reaches it the way a user does,
 * through the home screen's second tab, its channel list and then its subject list; the others
 * start VodPageActivity directly with a channel id and a subject id as intent extras. Each test
 * finds the feed fragment tagged "vod" on the page and reads its RecyclerView through FeedScreens.
 * It then compares episode names, the no-data label or like counts with what the stub web app
 * serves. The refresh test changes server state through FeedScreens.webapp between pulls, so each
 * check waits until the list shows the server's current count.
 */
package net.evvotec.app.dltvelearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import net.evvotec.app.dltvelearning.model.FeedItem;

/** VodPageActivity's lesson list from the lessons API (teachplan/list). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class VodPageActivityTest {

    /**
     * Finds the lesson feed by its fragment tag. The cast needs the started page to be an
     * AppCompatActivity, and the result is null when no fragment carries the tag "vod".
     */
    private static Fragment feed(Activity page) {
        return ((AppCompatActivity) page).getSupportFragmentManager().findFragmentByTag("vod");
    }

    /**
     * Collects the episode title of each bound row from position 0 up to FeedScreens.count, so the
     * returned list keeps the adapter's order. Tests compare the whole list, repeats included.
     */
    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < FeedScreens.count(list); i++) {
            out.add(((TextView) FeedScreens.item(list, i).findViewById(R.id.text_episode_name)).getText().toString());
        }
        return out;
    }

    /**
     * Skips the home navigation by starting the page with the two integer extras that select
     * channel and subject. The extra keys must match the ones the page reads.
     */
    private static Activity openVodPage(AppDriver app, int channel, int subject) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VodPageActivity.class);
        i.putExtra("EXTRA_VOD_CHANNEL_ID", channel);
        i.putExtra("EXTRA_VOD_SUBJECT_ID", subject);
        return app.start(i);
    }

    @Test
    public void vodSubject_listsEpisodesOfItsLessonsAndPeriods_cardOpensTopicPage() {
        AppDriver app = new AppDriver();
        Activity home = app.launch();
        // Tab index 1 holds the channel and subject menus, and the view is taken from the pager
        // page at that same index.
        FeedScreens.tapTab(home.getWindow().getDecorView(), 1);
        View vod = FeedScreens.page((ViewPager) home.findViewById(R.id.view_pager), 1).getView();
        RecyclerView channels = vod.findViewById(R.id.recyclerView_vodMenu);
        // All fifteen channels must be bound before the first one is tapped; otherwise item 0
        // might not exist yet.
        assertTrue(AppDriver.await(() -> FeedScreens.count(channels) == 15));
        FeedScreens.item(channels, 0).findViewById(R.id.container).performClick();
        // The subject menu fills only after the channel tap, so the main looper is run for a while
        // before the subject list is read.
        AppDriver.idle(300);
        RecyclerView subjects = vod.findViewById(R.id.recyclerView_vodSubMenu);
        FeedScreens.item(subjects, 0).findViewById(R.id.container).performClick();   // คณิตศาสตร์
        Activity page = app.follow();
        assertTrue(page instanceof VodPageActivity);
        assertEquals("ประถมศึกษาปีที่ 1 คณิตศาสตร์", ((TextView) page.findViewById(R.id.text_app_bar_title)).getText().toString());

        RecyclerView list = FeedScreens.list(feed(page));
        // Five cards carry only three distinct unit titles, so neighbouring cards with equal names
        // are expected in the list below.
        assertTrue("lessons loaded", AppDriver.await(() -> FeedScreens.count(list) == 5));
        assertEquals(Arrays.asList(
                "หน่วยย่อยที่ 1.1 การนับจำนวน 1 ถึง 10", "หน่วยย่อยที่ 1.1 การนับจำนวน 1 ถึง 10",
                "หน่วยย่อยที่ 1.2 การเขียนตัวเลขฮินดูอารบิกและตัวเลขไทย",
                "หน่วยย่อยที่ 2.1 ความหมายของการบวก", "หน่วยย่อยที่ 2.1 ความหมายของการบวก"), names(list));
        View first = FeedScreens.item(list, 0);
        // A lesson card keeps its reminder icon hidden.
        assertEquals(View.GONE, first.findViewById(R.id.icon_reminder).getVisibility());

        // Tapping the card body starts TopicPageActivity. The card's data travels as a JSON string
        // extra, so it is parsed back into a FeedItem with Gson to check its type and its stream
        // URL.
        first.findViewById(R.id.topic_container).performClick();
        Intent topic = shadowOf(page).getNextStartedActivity();
        assertEquals(TopicPageActivity.class.getName(), topic.getComponent().getClassName());
        FeedItem item = new Gson().fromJson(topic.getStringExtra("EXTRA_TOPIC_OBJECT"), FeedItem.class);
        assertEquals("vod", item.getCard_type());
        // Only the path suffix of the URL is compared, so the check does not depend on the stream
        // host. The failure message is the URL itself.
        assertTrue(item.getEpg_video_url(), item.getEpg_video_url().endsWith("/vod/2563/ch01/2000/ep10101/master.m3u8"));
    }

    @Test
    public void lessonList_skipsUnpublishedLessonsAndPeriods_unknownTeachPlanShowsNoData() {
        AppDriver app = new AppDriver();
        // channel 7 science: lesson 522 and period 5212 are not published (status 0)
        Activity science = openVodPage(app, 7, 3000);
        RecyclerView list = FeedScreens.list(feed(science));
        assertTrue(AppDriver.await(() -> FeedScreens.count(list) > 0));
        // The first bound card is not enough, so the extra idle lets the load settle before the
        // exact list is compared.
        AppDriver.idle(300);
        // Only the published unit is left, and it is shown by two cards.
        assertEquals(Arrays.asList("หน่วยย่อยที่ 1.1 สมบัติของสาร", "หน่วยย่อยที่ 1.1 สมบัติของสาร"), names(list));

        // no teach plan for channel 16: the no-data panel, no cards
        Activity none = openVodPage(app, 16, 3000);
        // The label lives in the fragment's own view, so it is found under the fragment's root
        // rather than the activity's.
        View noData = feed(none).getView().findViewById(R.id.lblNoData);
        assertTrue(AppDriver.await(() -> noData.getVisibility() == View.VISIBLE));
        assertEquals(none.getString(R.string.title_no_feed_data), ((TextView) noData).getText().toString());
        // The empty count is read only after the label is visible, that is, once loading has
        // ended.
        assertEquals(0, FeedScreens.count(FeedScreens.list(feed(none))));
    }

    /** The server's like count of the first episode of channel 1 mathematics (episode 10101). */
    private static String likeCount() {
        // The count is asked for the same epg id that the setEpgLikeFlag calls below use, and it
        // is returned as text so it can be compared with the card's label.
        return FeedScreens.webapp("getEpgLikeCount", "{\"id_epg\":999910101}").get("count").getAsString();
    }

    private static String likes(RecyclerView list) {
        // Reads the first card's like label. A hidden label reads as the empty string, so it does
        // not equal a server count while hidden.
        TextView t = FeedScreens.item(list, 0).findViewById(R.id.text_like_count);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "";
    }

    @Test
    public void pullToRefresh_reloadsTheSameEpisodesOnce_andASecondPullReloadsAgain() {
        AppDriver app = new AppDriver();
        Activity page = openVodPage(app, 1, 2000);
        RecyclerView list = FeedScreens.list(feed(page));
        assertTrue(AppDriver.await(() -> FeedScreens.count(list) == 5));
        List<String> episodes = names(list);
        SwipeRefreshLayout swipe = feed(page).getView().findViewById(R.id.swipe_container);
        // The first card must show the server's count before anything changes; this sets the
        // baseline that each pull then moves.
        assertTrue(AppDriver.await(() -> likeCount().equals(likes(list))));

        // another device likes the first episode (id 10101), then the user pulls: the same five cards, the new count
        FeedScreens.webapp("setEpgLikeFlag", "{\"id_firebase_uid\":\"other-1\",\"id_epg\":999910101,\"flag\":1}");
        FeedScreens.pullDown(swipe);
        // The expected value is read after the pull and before the wait, so the wait compares
        // against a count that already includes the new like.
        String once = likeCount();
        assertTrue("first pull reloads", AppDriver.await(() -> once.equals(likes(list))));
        // Equal names, in the same order, show that the reload replaced the list with the same
        // cards instead of adding to it.
        assertEquals(episodes, names(list));

        // back at the top, a second like, a second pull: reloaded again
        FeedScreens.item(list, 0);
        // A different uid is used so that the server records a second like and does not just
        // repeat the first device's flag.
        FeedScreens.webapp("setEpgLikeFlag", "{\"id_firebase_uid\":\"other-2\",\"id_epg\":999910101,\"flag\":1}");
        FeedScreens.pullDown(swipe);
        String twice = likeCount();
        // This check fails if the refresh runs only once, because the label would stay at the
        // first count.
        assertTrue("second pull reloads", AppDriver.await(() -> twice.equals(likes(list))));
        assertEquals(episodes, names(list));
    }
}
