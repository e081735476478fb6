/*
 * Drives the app under Robolectric from a signed-in home screen through one search flow. A search
 * from the home toolbar must open SearchActivity, and every row it lists must have the terms in
 * its Thai name. Tapping a row must start the topic page with that program as JSON. The bell of an
 * upcoming row must add and then remove a reminder, and a second search that matches nothing must
 * show the no-result panel. Reminder checks ask the server through hasReminder rather than reading
 * the screen.
 */
package net.evvotec.app.dltvelearning.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import net.evvotec.app.dltvelearning.AppDriver;
import net.evvotec.app.dltvelearning.FeedScreens;
import net.evvotec.app.dltvelearning.R;
import net.evvotec.app.dltvelearning.TopicPageActivity;
import net.evvotec.app.dltvelearning.model.FeedItem;

/** The search action of the home screen and of the search screen, its result rows and their bells. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SearchActivityTest {

    /** Types the terms into the toolbar's search action and presses the keyboard's search key. */
    private static void search(Activity a, String terms) {
        Toolbar toolbar = a.findViewById(R.id.toolbar);
        MenuItem item = toolbar.getMenu().findItem(R.id.action_search);
        // The action is expanded first, as a user's tap on the search icon would do, so the query
        // goes into the SearchView the screen shows.
        item.expandActionView();
        SearchView view = (SearchView) item.getActionView();
        // Passing true submits the query, which is what the keyboard's search key does, so the
        // search starts here and not on typing.
        view.setQuery(terms, true);
        // The idle lets the submitted search start its next screen or reload before the caller
        // reads the result.
        AppDriver.idle(300);
    }

    /**
     * Asks the server's getReminder for this user's reminders and returns true at the first one
     * whose id_program matches. An empty data array gives false.
     */
    private static boolean hasReminder(String uid, long program) {
        for (JsonElement r : FeedScreens.webapp("getReminder", "{\"id_firebase_uid\":\"" + uid + "\"}").getAsJsonArray("data")) {
            if (r.getAsJsonObject().get("id_program").getAsLong() == program) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void homeSearch_listsMatches_rowOpensTopic_bellSetsReminder_noMatchShowsPanel() {
        AppDriver app = new AppDriver();
        // A random address gives each run its own account, so reminders stored by other runs can't
        // satisfy hasReminder.
        String uid = AppDriver.signIn("search-" + UUID.randomUUID() + "@example.com", "Search User").getUid();
        Activity home = app.launch();
        search(home, "อนุบาลแสนสนุก");
        // follow returns the activity the home screen started, which must be the results screen.
        Activity results = app.follow();
        assertTrue(results instanceof SearchActivity);
        RecyclerView list = results.findViewById(R.id.recyclerView);
        // Rows arrive asynchronously, so the test polls until more than one is bound before
        // reading them.
        assertTrue("results", AppDriver.await(() -> FeedScreens.count(list) > 1));
        assertEquals(View.GONE, results.findViewById(R.id.noResultPanel).getVisibility());
        // Every bound row is checked, not only the first, so a single non-matching result fails
        // the test.
        for (int i = 0; i < FeedScreens.count(list); i++) {
            String name = ((TextView) FeedScreens.item(list, i).findViewById(R.id.text_nam_epg_th)).getText().toString();
            assertTrue(name, name.contains("อนุบาลแสนสนุก"));
        }

        // a row opens the topic page of that program
        FeedScreens.item(list, 0).findViewById(R.id.container).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue; the topic page itself
        // is never created here.
        Intent topic = shadowOf(results).getNextStartedActivity();
        assertEquals(TopicPageActivity.class.getName(), topic.getComponent().getClassName());
        // The topic extra holds the FeedItem as JSON, which Gson turns back into an object to
        // check the program it carries.
        FeedItem opened = new Gson().fromJson(topic.getStringExtra("EXTRA_TOPIC_OBJECT"), FeedItem.class);
        assertTrue(opened.getNam_epg_th().contains("อนุบาลแสนสนุก"));

        // the bell of an upcoming row sets a reminder for its program, and a second tap removes it
        int row = -1;
        // The loop stops at the first row whose icon_delete view is visible; that visibility is
        // what marks a row as upcoming here.
        for (int i = 0; i < FeedScreens.count(list) && row < 0; i++) {
            if (FeedScreens.item(list, i).findViewById(R.id.icon_delete).getVisibility() == View.VISIBLE) {
                row = i;
            }
        }
        assertTrue("an upcoming row", row >= 0);
        // A final copy of the index is needed because the lambdas below capture it.
        final int r = row;
        long program = opened.getId_program();
        ImageView bell = FeedScreens.item(list, r).findViewById(R.id.icon_delete);
        bell.performClick();
        assertTrue("reminder stored", AppDriver.await(() -> hasReminder(uid, program)));
        // The row's view is looked up again on each poll, since the list may rebind after the
        // change. The drawable must come from the alarm-clock-on resource.
        assertTrue(AppDriver.await(() -> shadowOf(((ImageView) FeedScreens.item(list, r).findViewById(R.id.icon_delete)).getDrawable())
                .getCreatedFromResId() == R.drawable.icon_alarm_clock_on));
        // A second tap on the same row's bell must remove the reminder the first tap stored.
        FeedScreens.item(list, r).findViewById(R.id.icon_delete).performClick();
        assertTrue("reminder removed", AppDriver.await(() -> !hasReminder(uid, program)));

        // searching again from the results screen: nothing matches, the no-result panel shows
        search(results, "ไม่มีรายการนี้แน่นอน");
        // The search runs from the results screen itself, so the same activity, list and panel
        // references stay valid.
        View panel = results.findViewById(R.id.noResultPanel);
        assertTrue(AppDriver.await(() -> panel.getVisibility() == View.VISIBLE));
        // The panel's message ends with the query exactly as typed.
        assertEquals("ไม่พบรายการ ไม่มีรายการนี้แน่นอน", ((TextView) results.findViewById(R.id.noResultTextView)).getText().toString());
        // The list is hidden while the panel shows.
        assertEquals(View.GONE, list.getVisibility());
    }
}
