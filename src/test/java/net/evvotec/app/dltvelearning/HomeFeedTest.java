/*
 * Checks the home feed tab, FeedTopicFragment showing the HOME source, against the stub server.
 * The first test signs in a fresh user and sets interest tags. It also sets a like and a reminder
 * through the stub's web app API, as another device would. It then checks that the first cards
 * show the server's like counts and the right like and bell icons. After that it pages to 14
 * posts, pulls down to reload the first 10 twice, and opens a topic page and a community VOD page.
 * The second test checks which view holder each card type gets and which cards show a bell. It
 * also checks that paging stops at 23 posts without the no-data panel.
 */
package net.evvotec.app.dltvelearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.google.gson.Gson;

import net.evvotec.app.dltvelearning.model.FeedItem;

/** The home feed tab (FeedTopicFragment, source HOME) against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeFeedTest {

    /**
     * Reads the signed-in Firebase user, so call it only after AppDriver.signIn; FirebaseAuth
     * returns null for a signed-out state.
     */
    private static String uid() {
        return com.google.firebase.auth.FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /**
     * Expected counts come from the stub server's getEpgLikeCount answer, read from its count
     * field, rather than from fixed numbers.
     */
    private static int likeCount(long idEpg) {
        return FeedScreens.webapp("getEpgLikeCount", "{\"id_epg\":" + idEpg + "}").get("count").getAsInt();
    }

    /**
     * Robolectric's drawable shadow remembers the resource id the drawable was loaded from, which
     * lets the test compare icons by resource.
     */
    private static int drawableOf(View card, int id) {
        return shadowOf(((ImageView) card.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void homeTab_showsInterestFeed_withLikesAndBells_pagesPullsAndOpensTopicAndVod() {
        AppDriver app = new AppDriver();
        // Clears the shared card pool so that cards bound by earlier tests' activities cannot show
        // up in this list.
        FeedScreens.freshFeedViewPool();
        // A random address gives each run a user of its own.
        AppDriver.signIn("home-" + UUID.randomUUID() + "@example.com", "Home Viewer");
        // the interests the member chose and, from another device, a like and a reminder
        Globals.setClassType(new ArrayList<>(Arrays.asList("ประถมศึกษาตอนต้น", "อนุบาล")));
        // Flag 1 marks post 500002 as liked by this user, and the second card must then show the
        // filled like icon.
        FeedScreens.webapp("setEpgLikeFlag", "{\"id_firebase_uid\":\"" + uid() + "\",\"id_epg\":500002,\"flag\":1}");
        // A reminder on program 101 must turn on the bell of the first card.
        FeedScreens.webapp("addReminder", "{\"id_firebase_uid\":\"" + uid() + "\",\"id_program\":101}");

        Activity home = app.launch();
        // The launch opens on a different tab, so the home tab is selected by tapping it.
        FeedScreens.tapTab(home.getWindow().getDecorView(), 0);
        ViewPager pager = home.findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        FeedTopicFragment feed = (FeedTopicFragment) FeedScreens.page(pager, 0);
        RecyclerView list = FeedScreens.list(feed);
        // The first page holds 10 posts, and the await waits for the server's answer to fill the
        // adapter.
        assertTrue("first page", AppDriver.await(() -> FeedScreens.count(list) == 10));

        // the interest tags filter the feed: primary-school and kindergarten posts, no secondary ones
        View first = FeedScreens.item(list, 0);
        assertEquals("คณิตศาสตร์ ป.1 ตอน การนับเลข 1 ถึง 10", ((TextView) first.findViewById(R.id.text_episode_name)).getText().toString());
        // Like counts and reminders arrive after the cards are bound, so this polls. Each poll
        // fetches the view again because a rebind may give position 0 a different view.
        AppDriver.await(() -> ((TextView) FeedScreens.item(list, 0).findViewById(R.id.text_like_count)).getVisibility() == View.VISIBLE
                && drawableOf(FeedScreens.item(list, 0), R.id.icon_reminder) == R.drawable.icon_alarm_clock_on);
        // Takes the view again after the wait, since the earlier reference may now belong to
        // another position.
        first = FeedScreens.item(list, 0);
        assertEquals(String.valueOf(likeCount(500001)), ((TextView) first.findViewById(R.id.text_like_count)).getText().toString());
        assertEquals("reminder on program 101", R.drawable.icon_alarm_clock_on, drawableOf(first, R.id.icon_reminder));
        assertEquals(R.drawable.icon_like_off, drawableOf(first, R.id.icon_like));
        View second = FeedScreens.item(list, 1);
        assertEquals(String.valueOf(likeCount(500002)), ((TextView) second.findViewById(R.id.text_like_count)).getText().toString());
        assertEquals("liked by this user", R.drawable.icon_like_on, drawableOf(second, R.id.icon_like));
        assertEquals(R.drawable.icon_alarm_clock, drawableOf(second, R.id.icon_reminder));

        // scrolling to the end asks for the next page: 14 posts match the interests
        assertTrue("second page", FeedScreens.scrollDownUntil(list, () -> FeedScreens.count(list) == 14));

        // pulling down from the top reloads the first page only
        FeedScreens.item(list, 0);
        // The pull must start with the list at its top, which the item(list, 0) call above
        // ensures.
        SwipeRefreshLayout swipe = feed.getView().findViewById(R.id.swipe_container);
        FeedScreens.pullDown(swipe);
        // A refresh replaces the list with the first page, so the count drops from 14 back to 10
        // rather than growing.
        assertTrue("refreshed to the first page", AppDriver.await(() -> FeedScreens.count(list) == 10));
        // a second pull after paging down again reloads the first page too
        assertTrue("second page again", FeedScreens.scrollDownUntil(list, () -> FeedScreens.count(list) == 14));
        // Scrolls back to the top so the second pull is read as a refresh and not as a list
        // scroll.
        FeedScreens.item(list, 0);
        FeedScreens.pullDown(swipe);
        assertTrue("second pull refreshed to the first page", AppDriver.await(() -> FeedScreens.count(list) == 10));

        // a card opens the topic page with that post
        FeedScreens.item(list, 0).findViewById(R.id.topic_container).performClick();
        // Tapping the card's topic container only queues an intent, which the shadow hands out
        // here.
        Intent topic = shadowOf(home).getNextStartedActivity();
        assertEquals(TopicPageActivity.class.getName(), topic.getComponent().getClassName());
        // The card's post travels to the topic page as JSON in EXTRA_TOPIC_OBJECT; 500001 is the
        // first card's id.
        FeedItem opened = new Gson().fromJson(topic.getStringExtra("EXTRA_TOPIC_OBJECT"), FeedItem.class);
        assertEquals(500001L, opened.getId_epg());

        // a community of the suggestion card opens its VOD page
        View community = FeedScreens.item(list, 2);
        // The suggestion card holds its own horizontal list of communities.
        RecyclerView communities = community.findViewById(R.id.recycler_view_suggest_community);
        // Lets the nested list lay out its items before its view holders are looked up.
        AppDriver.idle(200);
        assertEquals(3, FeedScreens.count(communities));
        // Taps the second community, at position 1.
        communities.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.container).performClick();
        // AppDriver.follow returns the activity the tap started.
        Activity vod = app.follow();
        assertTrue(vod instanceof VodPageActivity);
        assertEquals(2, vod.getIntent().getIntExtra("EXTRA_PROGRAM_TYPE_ID", 0));
        assertEquals("ภาษาไทย", vod.getIntent().getStringExtra("EXTRA_COMMUNITY_NAME"));
    }

    @Test
    public void feedCards_pickTheirHolderByCardType_pagingStopsAtTheEndWithoutNoDataPanel() {
        AppDriver app = new AppDriver();
        FeedScreens.freshFeedViewPool();
        Activity home = app.launch();
        FeedScreens.tapTab(home.getWindow().getDecorView(), 0);
        FeedTopicFragment feed = (FeedTopicFragment) FeedScreens.page((ViewPager) home.findViewById(R.id.view_pager), 0);
        RecyclerView list = FeedScreens.list(feed);
        assertTrue(AppDriver.await(() -> FeedScreens.count(list) == 10));

        // topic, community, advertise, story, vod, advertise_list (posts 1, 3, 5, 6, 7, 10)
        String[] holders = {"TopicViewHolder", "CommunityViewHolder", "AdvertiseViewHolder", "TopicViewHolder",
                "TopicViewHolder", "AdvertiseViewHolder"};
        int[] positions = {0, 2, 4, 5, 6, 9};
        for (int i = 0; i < positions.length; i++) {
            // item scrolls the position into view so that a view holder exists to inspect.
            FeedScreens.item(list, positions[i]);
            assertEquals("position " + positions[i], holders[i],
                    list.findViewHolderForAdapterPosition(positions[i]).getClass().getSimpleName());
        }
        assertEquals("bell on topic cards", View.VISIBLE, FeedScreens.item(list, 0).findViewById(R.id.icon_reminder).getVisibility());
        assertEquals("no bell on stories", View.GONE, FeedScreens.item(list, 5).findViewById(R.id.icon_reminder).getVisibility());
        assertEquals("no bell on vod cards", View.GONE, FeedScreens.item(list, 6).findViewById(R.id.icon_reminder).getVisibility());

        // all 23 posts in three pages; the empty fourth page keeps the list and shows no panel
        assertTrue(FeedScreens.scrollDownUntil(list, () -> FeedScreens.count(list) == 23));
        // The condition never holds, so this takes all 40 scroll steps and pushes past the end to
        // request a fourth page.
        FeedScreens.scrollDownUntil(list, () -> false);
        // Gives the empty fourth page time to arrive and be handled before the checks.
        AppDriver.idle(2500);
        // An empty page leaves the 23 loaded posts in place instead of clearing them.
        assertEquals(23, FeedScreens.count(list));
        assertEquals(View.GONE, feed.getView().findViewById(R.id.lblNoData).getVisibility());
    }
}
