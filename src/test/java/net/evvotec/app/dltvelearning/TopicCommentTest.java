/*
 * Drives comments on a program's topic page against Firebase Realtime Database, where each
 * episode's comments live under "comment_out/" plus its id_epg. The tests cover opening the page
 * from a feed card's comment icon, posting text, sticker and photo from the comment tab, the
 * checks the send button applies, and loading older comments ten at a time by pull-to-refresh.
 * seed and children write and read comments straight in the database, and the results are compared
 * with the adapters of the comment lists. openTopic starts the page with the extras a feed card
 * passes and selects tab 1, the comment tab. Most tests give the page an episode id of their own
 * built from nanoTime, so their comments do not mix.
 */
package net.evvotec.app.dltvelearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.evvotec.app.dltvelearning.adapter.FeedMultiTypeAdapter;
import net.evvotec.app.dltvelearning.login.LoginActivity;
import net.evvotec.app.dltvelearning.model.FeedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Comments and live chat on a program, from the feed's comment icon through the comment tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp") // a phone tall enough that the topic page's tabs get room under the player
public class TopicCommentTest {

    @Test
    public void feedCommentIcon_opensTopicWithKeyboard_textAndStickerPostToDatabase_andShowInEveryView_photoPickReachesTheTab() throws Exception {
        AppDriver app = new AppDriver();
        AppDriver.signIn("chat" + System.nanoTime() + "@mail.example", "Chat Tester");
        Activity home = app.launch();
        // firstCard waits until a shown feed has bound a topic card that carries its FeedItem tag.
        FeedMultiTypeAdapter.TopicViewHolder card = firstCard(home);
        FeedItem item = (FeedItem) card.container.getTag(R.string.tag_id_feed_topic_item);
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("comment_out/" + item.getId_epg());
        // Comments already stored under this episode are counted first, so every count below is
        // relative to before.
        int before = children(ref).size();
        seed(ref, "Older viewer", "first comment from someone else");
        seed(ref, "Older viewer", "second comment from someone else");

        // The comment icon must open the topic page with EXTRA_TOPIC_SHOW_KEYBOARD set.
        card.imgComment.performClick();
        TopicPageActivity topic = (TopicPageActivity) app.follow();
        assertTrue(topic.getIntent().getBooleanExtra("EXTRA_TOPIC_SHOW_KEYBOARD", false));
        ViewPager tabs = topic.findViewById(R.id.view_pager_social);
        // Tab 1 of the social pager is the comment tab.
        tabs.setCurrentItem(1);
        AppDriver.idle(800);
        RecyclerView list = topic.findViewById(R.id.recycler_view_comment);
        // The list holds the comments that were there before plus the two seeded ones.
        assertEquals(before + 2, list.getAdapter().getItemCount());
        EditText input = topic.findViewById(R.id.edit_member_comment);
        assertTrue("the keyboard was asked for the comment box", input.hasFocus());

        // text
        View tab = topic.findViewById(R.id.panel_member_comment);
        // A text send adds one database child and must clear the box.
        input.setText("Great lesson today");
        tab.findViewById(R.id.icon_send).performClick();
        assertTrue(AppDriver.await(() -> children(ref).size() == before + 3));
        assertEquals("", input.getText().toString());
        // sticker: the sticker panel from the web API's sets, a tap on one posts it
        View stickerIcon = tab.findViewById(R.id.icon_sticker);
        // The sticker icon appears only once the sticker sets have loaded, so the test waits for
        // it.
        assertTrue(AppDriver.await(() -> stickerIcon.getVisibility() == View.VISIBLE));
        stickerIcon.performClick();
        AppDriver.idle(300);
        // clickFirstSticker taps the first sticker, then the enlarged preview, which sends it.
        clickFirstSticker(topic.findViewById(R.id.stickerFragmentContainer));
        assertTrue(AppDriver.await(() -> children(ref).size() == before + 4));
        // photo: the picker opened from the comment tab (through the activity)
        topic.findViewById(R.id.icon_camera).performClick();
        // The camera icon starts a chooser for a result through the activity; Robolectric records
        // that request.
        Intent picker = shadowOf(topic).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, picker.getAction());
        File picked = new File(topic.getCacheDir(), "gallery_photo.png");
        // Writes a 40×30 PNG with the JVM's ImageIO so the picker result points at a real file.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 30, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", picked);
        // Delivers the file URI as the picker's OK result to the same request.
        shadowOf(topic).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // the pick reaches the comment tab's EasyImage handler: the picture replaces the text box
        // (its upload is not run here: Robolectric's legacy graphics cannot decode the preview file)
        assertEquals(View.VISIBLE, topic.findViewById(R.id.chat_image).getVisibility());
        assertEquals(View.GONE, input.getVisibility());
        // Back drops the picked picture and brings the text box back
        topic.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        // A Back key press must hide the picked picture and show the text box again.
        assertEquals(View.GONE, topic.findViewById(R.id.chat_image).getVisibility());
        assertEquals(View.VISIBLE, input.getVisibility());
        AppDriver.idle(300);

        // subList(before + 2, before + 4) keeps only this test's text and sticker comments,
        // skipping older and seeded ones.
        List<Map<String, Object>> posted = children(ref).subList(before + 2, before + 4);
        // The user's picture link stored under shortLinkDSPImg must be the dp field of every
        // posted comment.
        String shortLink = MyApplication.getDefaultSharedPreferences().getString("shortLinkDSPImg", "");
        assertTrue(shortLink, shortLink.startsWith("https://shortlink.example/"));
        // Message type mt is 0 for the text comment and 1 for the sticker, in posting order.
        long[] types = {0, 1};
        for (int i = 0; i < 2; i++) {
            Map<String, Object> c = posted.get(i);
            assertEquals("Chat Tester", c.get("dn"));
            assertEquals(shortLink, c.get("dp"));
            assertEquals(types[i], c.get("mt"));
            assertTrue(c.get("ts") instanceof Long);
        }
        assertEquals("Great lesson today", posted.get(0).get("ms"));
        // The sticker comment's ms holds a URL rather than text.
        assertTrue(String.valueOf(posted.get(1).get("ms")).startsWith("http"));
        // the new comments reach the open comment tab and the fullscreen panel through the child listener
        assertEquals(before + 4, list.getAdapter().getItemCount());
        assertTrue(row(list, before + 2).contains("Great lesson today"));
        RecyclerView fullscreen = topic.findViewById(R.id.recycler_view_comment_fullscreen);
        // The fullscreen comment list exists and is kept in step even though it is not the one
        // shown.
        assertNotNull(fullscreen);
        assertEquals(before + 4, fullscreen.getAdapter().getItemCount());

        // a second program page, opened signed out: the sticker button shows, and stays once the
        // page comes back from the login its comment tab asked for (onStart binds the page again)
        FirebaseAuth.getInstance().signOut();
        // The second page uses an episode id near 850000 that differs between runs, so it starts
        // with no comments.
        TopicPageActivity second = openTopic(app, programItem(app, 850000 + (System.nanoTime() % 10000)));
        View secondSticker = second.findViewById(R.id.panel_member_comment).findViewById(R.id.icon_sticker);
        assertTrue(AppDriver.await(() -> secondSticker.getVisibility() == View.VISIBLE));
        // Earlier started activities are cleared so the next one read is the login request.
        shadowOf(second).clearNextStartedActivities();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        // The positive button of the latest dialog must start LoginActivity for a result.
        Intent login = shadowOf(second).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The top controller is the second page; pausing, stopping, signing in, restarting,
        // delivering the login result and resuming mirror a return from the login screen.
        org.robolectric.android.controller.ActivityController<?> page = app.stack.get(app.stack.size() - 1);
        page.pause().stop();
        AppDriver.signIn("chat" + System.nanoTime() + "@mail.example", "Chat Tester");
        page.restart();
        shadowOf(second).receiveResult(login, Activity.RESULT_OK, null);
        page.resume();
        ((ViewPager) second.findViewById(R.id.view_pager_social)).setCurrentItem(1);
        AppDriver.idle(500);
        // After that return the sticker button must still be visible.
        assertEquals(View.VISIBLE, secondSticker.getVisibility());
    }

    /**
     * Checks blank, repeated and over-long text, the daily quota, and a program with comments
     * switched off.
     */
    @Test
    public void sendRules_emptyRefused_repeatSuppressed_overLongKeptLocal_quotaOfTwentyPerDay_commentOffHidesInput() {
        AppDriver app = new AppDriver();
        AppDriver.signIn("rules" + System.nanoTime() + "@mail.example", "Rule Tester");
        FeedItem item = programItem(app, 880000 + (System.nanoTime() % 10000));
        TopicPageActivity topic = openTopic(app, item);
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("comment_out/" + item.getId_epg());
        RecyclerView list = topic.findViewById(R.id.recycler_view_comment);
        EditText input = topic.findViewById(R.id.edit_member_comment);
        View send = topic.findViewById(R.id.panel_member_comment).findViewById(R.id.icon_send);

        // Text of only spaces, a newline and a tab is refused.
        input.setText(" \n\t ");
        send.performClick();
        AppDriver.idle(300);
        assertEquals("blank text is refused", 0, children(ref).size());

        input.setText("same words");
        send.performClick();
        // The first "same words" is posted; the identical second send must not be posted and must
        // stay in the box.
        assertTrue(AppDriver.await(() -> children(ref).size() == 1));
        input.setText("same words");
        send.performClick();
        AppDriver.idle(300);
        assertEquals("a repeat is not posted", 1, children(ref).size());
        assertEquals("the repeat stays in the box", "same words", input.getText().toString());

        // Ten digits five times give 50 characters, plus X makes 51, one past the limit.
        String longText = "01234567890123456789012345678901234567890123456789X";
        input.setText(longText);
        send.performClick();
        AppDriver.idle(300);
        assertEquals("over 50 characters: not posted", 1, children(ref).size());
        // The list count becomes 2: the posted comment plus the over-long one kept on this device
        // only.
        assertEquals("...but shown on this device", 2, list.getAdapter().getItemCount());

        // 20 posts a day: one was posted today, 18 more are taken by earlier sends of the day
        String key = "numberOfcomments" + new java.text.SimpleDateFormat("yyyyMMdd").format(new java.util.Date());
        // The counter key is "numberOfcomments" plus today's yyyyMMdd; setting it to 19 lets one
        // more send through and refuses the one after.
        MyApplication.getDefaultSharedPreferences().edit().putInt(key, 19).apply();
        input.setText("the twentieth");
        send.performClick();
        assertTrue(AppDriver.await(() -> children(ref).size() == 2));
        input.setText("the twenty-first");
        send.performClick();
        AppDriver.idle(300);
        assertEquals("over the day's quota: not posted", 2, children(ref).size());
        // The refusal shows a dialog containing the msg_comment_quota string.
        assertTrue("the quota message is shown", AppDriver.texts(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(topic.getString(R.string.msg_comment_quota)));

        // comment_off: the input panel is hidden
        FeedItem off = programItem(app, 890000 + (System.nanoTime() % 10000));
        // comment_off set to 1 must hide the whole input panel.
        off.setComment_off(1);
        TopicPageActivity closed = openTopic(app, off);
        assertEquals(View.GONE, closed.findViewById(R.id.panel_member_comment).getVisibility());
    }

    /**
     * Seeds 25 comments, expects the last 10 first, then 10 more per pull until all 25 show,
     * oldest first.
     */
    @Test
    public void olderComments_newestLast_tenAtFirst_pullLoadsTenMore() {
        AppDriver app = new AppDriver();
        AppDriver.signIn("paging" + System.nanoTime() + "@mail.example", "Page Tester");
        FeedItem item = programItem(app, 870000 + (System.nanoTime() % 10000));
        DatabaseReference ref = FirebaseDatabase.getInstance().getReference("comment_out/" + item.getId_epg());
        for (int i = 1; i <= 25; i++) {
            seed(ref, "Viewer", "comment " + i);
        }
        TopicPageActivity topic = openTopic(app, item);
        RecyclerView list = topic.findViewById(R.id.recycler_view_comment);
        // The first page holds comments 16 to 25, with the newest at the bottom.
        assertEquals(10, list.getAdapter().getItemCount());
        assertTrue("newest last", row(list, 9).contains("comment 25"));
        assertTrue(row(list, 0).contains("comment 16"));

        SwipeRefreshLayout pull = topic.findViewById(R.id.swipe_container);
        // Refreshing is set on first, so the final check shows that the load turned it off again.
        pull.setRefreshing(true);
        // refresh calls the layout's listener directly instead of performing a pull gesture.
        refresh(pull);
        AppDriver.idle(300);
        assertEquals(20, list.getAdapter().getItemCount());
        refresh(pull);
        AppDriver.idle(300);
        assertEquals(25, list.getAdapter().getItemCount());
        // Matching "comment 1 " or a trailing "comment 1" avoids matching comments 10 to 19.
        assertTrue("the oldest first", row(list, 0).contains("comment 1 ") || row(list, 0).endsWith("comment 1"));
        assertTrue(row(list, 24).contains("comment 25"));
        assertFalse(pull.isRefreshing());
    }

    // ---- helpers ----

    /** A program as the feeds hand it to the topic page, on an episode id of this test's own. */
    static FeedItem programItem(AppDriver app, long idEpg) {
        // Fills only what the topic page reads here; card_type "topic" and the name and
        // description follow from idEpg.
        FeedItem item = new FeedItem();
        item.setId_epg(idEpg);
        item.setId_channel(1);
        item.setId_program(1);
        item.setCard_type("topic");
        item.setNam_epg_th("Episode " + idEpg);
        item.setDesc_epg_th("About episode " + idEpg);
        return item;
    }

    /** Opens the topic page as a feed card does and selects its comment tab. */
    static TopicPageActivity openTopic(AppDriver app, FeedItem item) {
        // The extras a feed card passes: title, post id 0, the item as JSON, no keyboard, and the
        // HOME source.
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), TopicPageActivity.class)
                .putExtra("EXTRA_TOPIC_TITLE", item.getNam_epg_th())
                .putExtra("EXTRA_TOPIC_POST_ID", 0)
                .putExtra("EXTRA_TOPIC_OBJECT", new Gson().toJson(item))
                .putExtra("EXTRA_TOPIC_SHOW_KEYBOARD", false)
                .putExtra("EXTRA_TOPIC_SOURCE", FeedTopicFragment.SOURCE.HOME.name());
        TopicPageActivity topic = (TopicPageActivity) app.start(intent);
        ((ViewPager) topic.findViewById(R.id.view_pager_social)).setCurrentItem(1);
        // The pause lets the comment tab load its first page from the database.
        AppDriver.idle(500);
        return topic;
    }

    /** The texts of the list's row at pos, bound as the list binds it. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static String row(RecyclerView list, int pos) {
        // Creates and binds a new view holder for any position, so rows that are not on screen can
        // be read too.
        RecyclerView.Adapter a = list.getAdapter();
        RecyclerView.ViewHolder vh = a.createViewHolder(list, a.getItemViewType(pos));
        a.bindViewHolder(vh, pos);
        // The row's texts are joined with single spaces into one string.
        return String.join(" ", AppDriver.texts(vh.itemView));
    }

    static void refresh(SwipeRefreshLayout pull) {
        try {
            // mListener is a private field of SwipeRefreshLayout read by reflection; if it is
            // missing, an IllegalStateException fails the test.
            java.lang.reflect.Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
            f.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) f.get(pull)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    static void seed(DatabaseReference ref, String name, String text) {
        // The fields a comment carries: dn name, dp picture (left empty here), ms message, mt type
        // 0 for text, and ts the current time.
        Map<String, Object> c = new HashMap<>();
        c.put("dn", name);
        c.put("dp", "");
        c.put("ms", text);
        c.put("mt", 0);
        c.put("ts", System.currentTimeMillis());
        // push() creates a child key that sorts by creation time, so database order follows the
        // order of the seed calls.
        ref.push().setValue(c);
        // The short idle lets the write land before the next seed or read.
        AppDriver.idle(20);
    }

    /** The comments under ref in database order. */
    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> children(DatabaseReference ref) {
        List<Map<String, Object>> out = new ArrayList<>();
        // A one-element array lets the anonymous listener set the flag that the await below polls.
        boolean[] done = {false};
        ref.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot s) {
                // The children come in key order, which for pushed keys is posting order.
                for (DataSnapshot c : s.getChildren()) {
                    out.add((Map<String, Object>) c.getValue());
                }
                done[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError e) {
                // On cancel the flag is still set, so whatever was collected (nothing) is
                // returned.
                done[0] = true;
            }
        });
        AppDriver.await(() -> done[0]);
        return out;
    }

    /** The first topic card the shown feed has bound. */
    static FeedMultiTypeAdapter.TopicViewHolder firstCard(Activity home) {
        // A one-element array lets the lambda store the holder it finds.
        FeedMultiTypeAdapter.TopicViewHolder[] found = {null};
        assertTrue("a feed card is shown", AppDriver.await(() -> (found[0] = findCard(home.getWindow().getDecorView())) != null));
        return found[0];
    }

    private static FeedMultiTypeAdapter.TopicViewHolder findCard(View v) {
        // Views that are not shown are skipped, so cards on other pager pages are never picked.
        if (!v.isShown()) {
            return null;
        }
        if (v instanceof RecyclerView) {
            RecyclerView r = (RecyclerView) v;
            for (int i = 0; i < r.getChildCount(); i++) {
                RecyclerView.ViewHolder h = r.getChildViewHolder(r.getChildAt(i));
                // The holder must have a comment icon and a FeedItem tag on its container before
                // it counts as a card.
                if (h instanceof FeedMultiTypeAdapter.TopicViewHolder && ((FeedMultiTypeAdapter.TopicViewHolder) h).imgComment != null
                        && ((FeedMultiTypeAdapter.TopicViewHolder) h).container.getTag(R.string.tag_id_feed_topic_item) != null) {
                    return (FeedMultiTypeAdapter.TopicViewHolder) h;
                }
            }
        }
        // Searching then goes down through child views, including a RecyclerView's own children
        // when none of its direct holders matched.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                FeedMultiTypeAdapter.TopicViewHolder h = findCard(((ViewGroup) v).getChildAt(i));
                if (h != null) {
                    return h;
                }
            }
        }
        return null;
    }

    private static void clickFirstSticker(View container) {
        RecyclerView[] r = {null};
        // Waits for the first RecyclerView inside the sticker container that has rows.
        AppDriver.await(() -> (r[0] = firstFilledList(container)) != null);
        assertNotNull("the sticker sets are shown", r[0]);
        // The first sticker's tap opens an enlarged preview in a popup window.
        r[0].getChildAt(0).performClick();
        AppDriver.idle(100);
        // the enlarged sticker's tap sends it
        android.widget.PopupWindow popup = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull("the sticker preview opens", popup);
        popup.getContentView().findViewById(R.id.imageView).performClick();
    }

    private static RecyclerView firstFilledList(View v) {
        // Depth-first search that returns the first RecyclerView with at least one child.
        if (v instanceof RecyclerView && ((RecyclerView) v).getChildCount() > 0) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = firstFilledList(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }
}
