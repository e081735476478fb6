/*
 * Checks that shared links sent as VIEW intents resolve through the manifest to
 * DynamicLinksReceiverActivity, which then starts MainActivity alone or MainActivity with
 * TopicPageActivity above it. The open helper does the work. It drains intents that earlier
 * screens queued, resolves and starts the receiver through AppDriver, collects what the receiver
 * starts, and starts the topmost of those. The shown helper turns the FeedItem that the topic page
 * received as JSON back into an object. The tests compare its program id and card type with the
 * link. Links with missing, empty or unknown ids must land on MainActivity instead.
 */
package net.evvotec.app.dltvelearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.app.dltvelearning.model.FeedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Shared links opened through the manifest's VIEW filter on DynamicLinksReceiverActivity. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

    @Test
    public void links_fromFacebookFirebaseAndPlainData_openTheProgramOverMain() {
        AppDriver app = new AppDriver();
        // a plain link as TCShare makes it: the web API's program
        Activity a = open(app, new Intent(Intent.ACTION_VIEW, Uri.parse("https://shortlink.example/?id_epg=500001")));
        // The topic page takes its video id from the link's id_epg query parameter, here 500001.
        assertEquals(500001L, ((TopicPageActivity) a).getCurrentVideoId());
        // The app bar title must be the item's getNam_epg_th value, so the page shows the fetched
        // item and not only its id.
        assertEquals(shown(a).getNam_epg_th(), ((TextView) a.findViewById(R.id.text_app_bar_title)).getText().toString());

        // a Firebase dynamic link wrapping a lesson link: the DLTV API's episode 10101
        String lesson = "https://shortlink.example/?type=vod&id_epg=999910101";
        // Uri.encode keeps the inner link's ?, & and = from splitting the outer query, so the
        // receiver sees the whole lesson link as the single link parameter.
        Activity b = open(app, new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://shortlink.example/?link=" + Uri.encode(lesson))));
        FeedItem vod = shown(b);
        // 999910101 carries the 9999 prefix and type=vod, so the lessons API serves it and it
        // comes back as a VOD card.
        assertEquals(999910101L, vod.getId_epg());
        assertEquals(FeedItem.CARD_TYPE_VOD, vod.getCard_type());

        // a Facebook App Link whose target carries the link
        String target = "https://shortlink.example/?id_epg=500002";
        // The target appears twice: escaped in the link's target_url, and raw in the
        // al_applink_data bundle that App Links deliver as an extra.
        Intent fb = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shortlink.example/?al=1&target_url=" + Uri.encode(target)));
        Bundle al = new Bundle();
        al.putString("target_url", target);
        fb.putExtra("al_applink_data", al);
        Activity c = open(app, fb);
        // The id inside the App Link target (500002) wins over the outer link, which has no id_epg
        // of its own.
        assertEquals(500002L, ((TopicPageActivity) c).getCurrentVideoId());
    }

    @Test
    public void idAndVodRules_missingOrUnknownIdsOpenMain() {
        AppDriver app = new AppDriver();
        // Each of these four cases falls back to MainActivity: no id_epg parameter, an empty
        // value, an id neither server knows, and a 9999 lesson id the lessons API lacks.
        assertEquals("no id", MainActivity.class, open(app, view("https://shortlink.example/?x=1")).getClass());
        assertEquals("empty id", MainActivity.class, open(app, view("https://shortlink.example/?id_epg=")).getClass());
        assertEquals("an id the server does not know", MainActivity.class, open(app, view("https://shortlink.example/?id_epg=123456789")).getClass());
        assertEquals("an unknown lesson", MainActivity.class, open(app, view("https://shortlink.example/?type=vod&id_epg=999977777")).getClass());
        // the vod rule: only type=vod with a 9999 id goes to the lessons API
        assertEquals("a lesson id without type=vod goes to the web API, which does not know it",
                MainActivity.class, open(app, view("https://shortlink.example/?id_epg=999910102")).getClass());
        assertEquals(999910102L, shown(open(app, view("https://shortlink.example/?type=vod&id_epg=999910102"))).getId_epg());
        // type=vod with an id that lacks the 9999 prefix still opens the topic page with 500003.
        assertEquals("type=vod with a web API id", 500003L,
                shown(open(app, view("https://shortlink.example/?type=vod&id_epg=500003"))).getId_epg());
        // "9999" with no digits after it is not taken as a lesson and opens MainActivity.
        assertEquals("type=vod with the bare 9999 prefix", MainActivity.class,
                open(app, view("https://shortlink.example/?type=vod&id_epg=9999")).getClass());
    }

    @Test
    public void appLinkWithMalformedEscapeInTarget_opensMain_andFinishesTheReceiver() {
        AppDriver app = new AppDriver();
        // the link's target text holds a bad escape (%zz)
        String link = "https://shortlink.example/?al=1&target_url=https%3A%2F%2Fshortlink.example%2F%3Fid_epg%3D500002%zz";
        Intent fb = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        Bundle al = new Bundle();
        al.putString("target_url", link);
        fb.putExtra("al_applink_data", al);
        assertEquals(MainActivity.class, open(app, fb).getClass());
        // open pushes MainActivity last, so the entry just below the top of the stack is the
        // receiver it was started from.
        Activity receiver = app.stack.get(app.stack.size() - 2).get();
        assertTrue(receiver instanceof DynamicLinksReceiverActivity);
        assertTrue("the receiver finishes", receiver.isFinishing());
    }

    // ---- helpers ----

    static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link));
    }

    /**
     * Fails with the activity's name when the top screen is not a topic page, then parses the
     * EXTRA_TOPIC_OBJECT JSON back into a FeedItem with Gson.
     */
    static FeedItem shown(Activity topic) {
        assertTrue(topic.toString(), topic instanceof TopicPageActivity);
        return new Gson().fromJson(topic.getIntent().getStringExtra("EXTRA_TOPIC_OBJECT"), FeedItem.class);
    }

    /**
     * The link as the phone opens it: resolved through the manifest to the receiver, which then
     * starts MainActivity, or MainActivity with the topic page over it; returns the top one, started.
     */
    static Activity open(AppDriver app, Intent view) {
        android.app.Application context = RuntimeEnvironment.getApplication();
        // getNextStartedActivity removes the intent it returns, so this empty loop clears the
        // queue until it yields null.
        while (shadowOf(context).getNextStartedActivity() != null) {
            // what earlier screens started is not this link's doing
        }
        // A browsable filter only matches an intent that carries this category, as links from a
        // browser do.
        view.addCategory(Intent.CATEGORY_BROWSABLE);
        ResolveInfo ri = context.getPackageManager().resolveActivity(view, 0);
        assertNotNull("the manifest takes the link", ri);
        // The manifest must route the link to the receiver and to no other activity.
        assertEquals(DynamicLinksReceiverActivity.class.getName(), ri.activityInfo.name);
        // Making the intent explicit lets AppDriver start exactly the resolved class.
        view.setClassName(context, ri.activityInfo.name);
        Activity receiver = app.start(view);
        List<Intent> started = new ArrayList<>();
        // Polls until the receiver has started at least one screen, since it may wait for a server
        // lookup first.
        AppDriver.await(() -> {
            Intent i;
            while ((i = shadowOf(context).getNextStartedActivity()) != null) {
                if (!i.getComponent().getClassName().equals(HomeActivity.class.getName())) { // an earlier splash's hand-over
                    // Inserting at the front undoes the shadow's newest-first order, so started
                    // ends up in start order: MainActivity first, then any topic page.
                    started.add(0, i); // the shadow hands out the latest first
                }
            }
            return !started.isEmpty();
        });
        assertTrue("the receiver opens a screen", !started.isEmpty());
        assertEquals(MainActivity.class.getName(), started.get(0).getComponent().getClassName());
        // With two intents the top is the topic page; with one it is MainActivity itself.
        Intent top = started.get(started.size() - 1);
        if (started.size() == 2) {
            // When a topic page opens above MainActivity, the receiver must have finished itself.
            assertTrue("the receiver finishes", receiver.isFinishing());
        } else {
            assertEquals(1, started.size());
        }
        // Starts only the top screen and returns it, which is what the tests inspect.
        return app.start(top);
    }
}
