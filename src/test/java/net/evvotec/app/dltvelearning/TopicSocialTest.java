/*
 * Checks liking and sharing from a home feed card and from the topic page, using AppDriver with
 * helpers from TopicCommentTest and DeepLinkTest. Like state is read from the FeedItem tagged on
 * the like icon, whose like_flag and likes change once the server answers, and from the icon's
 * drawable resource and count text. Sharing is checked by unwrapping the chooser the activity
 * started, and the shared link is then opened as a deep link that must land on the same program.
 * E-mail addresses and item ids built from System.nanoTime keep runs apart on the stub server.
 */
package net.evvotec.app.dltvelearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import net.evvotec.app.dltvelearning.adapter.FeedMultiTypeAdapter;
import net.evvotec.app.dltvelearning.model.FeedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Like and share, from a feed card and from the topic page. */
@RunWith(RobolectricTestRunner.class)
public class TopicSocialTest {

    @Test
    public void like_onFeedCardAndOnTopicPage_followsTheServersAnswer() {
        AppDriver app = new AppDriver();
        // A fresh account each run, so the card is expected to start unliked.
        AppDriver.signIn("like" + System.nanoTime() + "@mail.example", "Like Tester");
        Activity home = app.launch();
        FeedMultiTypeAdapter.TopicViewHolder card = TopicCommentTest.firstCard(home);
        FeedItem item = (FeedItem) card.imgLike.getTag(R.string.tag_id_feed_topic_item);
        int likes = item.getLikes();
        assertEquals(0, item.getLike_flag());

        card.imgLike.performClick();
        // Liking is asynchronous, so the test waits for the tagged item's flag; the count text
        // then reads likes + 1, so 4 becomes 5.
        assertTrue(AppDriver.await(() -> item.getLike_flag() == 1));
        assertEquals(R.drawable.icon_like_on, drawableOf(card.imgLike));
        assertEquals(String.valueOf(likes + 1), card.textLikeCount.getText().toString());

        // the topic page of the liked card: a tap there takes the like back
        card.container.performClick();
        // The liked card's topic page shows the like as on, and a tap there takes it back.
        TopicPageActivity topic = (TopicPageActivity) app.follow();
        ImageView like = topic.findViewById(R.id.content_screen).findViewById(R.id.icon_like);
        TextView count = topic.findViewById(R.id.content_screen).findViewById(R.id.text_like_count);
        assertEquals(R.drawable.icon_like_on, drawableOf(like));
        like.performClick();
        FeedItem shown = (FeedItem) like.getTag(R.string.tag_id_feed_topic_item);
        assertTrue(AppDriver.await(() -> shown.getLike_flag() == 0));
        assertEquals(R.drawable.icon_like_off, drawableOf(like));
        // The count returns to its value before the first like; the text is compared only when
        // that value is above 0, since a zero count is hidden.
        assertEquals(likes, shown.getLikes());
        if (likes > 0) {
            assertEquals(String.valueOf(likes), count.getText().toString());
        }
    }

    @Test
    public void likeToggle_needsLogin_thenOnWithCount_thenOffHidesZeroCount() {
        AppDriver app = new AppDriver();
        // An id from 860000 upward, varied per run, so the program starts with no likes.
        FeedItem item = TopicCommentTest.programItem(app, 860000 + (System.nanoTime() % 10000));
        TopicPageActivity topic = TopicCommentTest.openTopic(app, item);
        View screen = topic.findViewById(R.id.content_screen);
        ImageView like = screen.findViewById(R.id.icon_like);
        FeedItem shown = (FeedItem) like.getTag(R.string.tag_id_feed_topic_item);

        // Signed out, the tap opens the login prompt and the flag stays 0.
        like.performClick();
        AppDriver.idle(500);
        Dialog login = ShadowDialog.getLatestDialog();
        assertNotNull("logged out: the login prompt", login);
        assertTrue(AppDriver.texts(login.getWindow().getDecorView()).contains(topic.getString(R.string.msg_please_login)));
        assertEquals(0, shown.getLike_flag());
        login.dismiss();

        AppDriver.signIn("toggle" + System.nanoTime() + "@mail.example", "Toggle Tester");
        like.performClick();
        assertTrue(AppDriver.await(() -> shown.getLike_flag() == 1));
        assertEquals(R.drawable.icon_like_on, drawableOf(like));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.text_like_count).getVisibility());
        // A new item has no likes, so one like shows exactly 1.
        assertEquals("1", ((TextView) screen.findViewById(R.id.text_like_count)).getText().toString());

        like.performClick();
        assertTrue(AppDriver.await(() -> shown.getLike_flag() == 0));
        assertEquals(R.drawable.icon_like_off, drawableOf(like));
        assertEquals(0, shown.getLikes());
        // Back at zero likes the count view is GONE, not showing 0.
        assertEquals("no likes: the count is hidden", View.GONE, screen.findViewById(R.id.text_like_count).getVisibility());
    }

    @Test
    public void share_fromFeedCardAndTopicPage_sendsPictureTitleDescAndALinkThatOpensTheProgram() {
        AppDriver app = new AppDriver();
        AppDriver.signIn("share" + System.nanoTime() + "@mail.example", "Share Tester");
        Activity home = app.launch();
        FeedMultiTypeAdapter.TopicViewHolder card = TopicCommentTest.firstCard(home);
        FeedItem item = (FeedItem) card.container.getTag(R.string.tag_id_feed_topic_item);

        // The share text must hold the item's Thai title and description and a short link ending
        // in its id_epg.
        card.imgShare.performClick();
        Intent send = sent(home);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains(item.getNam_epg_th()) && text.contains(item.getDesc_epg_th()));
        // The link is taken from the short-link host to the end of the text, so it must be the
        // text's last part.
        String link = text.substring(text.indexOf("https://shortlink.example/"));
        assertTrue(link, link.endsWith("id_epg=" + item.getId_epg()));

        // a second program, shared from its topic page
        FeedItem other = TopicCommentTest.programItem(app, 850000 + (System.nanoTime() % 10000));
        // The VOD card type puts type=vod before id_epg in the link.
        other.setCard_type(FeedItem.CARD_TYPE_VOD);
        TopicPageActivity topic = TopicCommentTest.openTopic(app, other);
        topic.findViewById(R.id.content_screen).findViewById(R.id.icon_share).performClick();
        Intent send2 = sent(topic);
        assertTrue(send2.getStringExtra(Intent.EXTRA_TEXT).contains("Episode " + other.getId_epg()));
        assertTrue(send2.getStringExtra(Intent.EXTRA_TEXT).endsWith("type=vod&id_epg=" + other.getId_epg()));

        // the first link, opened on a phone, shows that program
        Activity opened = DeepLinkTest.open(app, new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
        assertTrue(opened instanceof TopicPageActivity);
        assertEquals(item.getId_epg(), ((TopicPageActivity) opened).getCurrentVideoId());
    }

    /** The ACTION_SEND inside the chooser the activity started, with its picture. */
    static Intent sent(Activity from) {
        // Takes the next started intent, so each share is read once, right after its click.
        Intent chooser = shadowOf(from).getNextStartedActivity();
        assertNotNull("a chooser is started", chooser);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        assertNotNull("the picture with the banner", send.getParcelableExtra(Intent.EXTRA_STREAM));
        return send;
    }

    static int drawableOf(ImageView v) {
        // The resource id the drawable was created from, so icon state compares directly with
        // R.drawable ids; this holds only for drawables set from a resource.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }
}
