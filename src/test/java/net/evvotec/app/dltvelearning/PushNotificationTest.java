/*
 * Feeds messages built like FCM data messages into the messaging service while a launched app
 * runs, and checks the dialog and notification that follow. The "notification" data key holds a
 * JSON object with title and body. The optional "feed_epg" key holds a FeedItem as Gson JSON and
 * decides what the notification opens: a MainActivity then TopicPageActivity pair of intents, or
 * MainActivity alone when the key is absent, empty ("{}") or not JSON. The second test also checks
 * that a live item whose stop time has passed is sent with live_ep_flag 0, and that a message
 * without the notification key shows nothing. The helpers build items and messages and read back
 * the most recent notification.
 */
package net.evvotec.app.dltvelearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.evvotec.app.dltvelearning.model.FeedItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Push messages from the host's entry (onMessageReceived) while the app runs. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void pushes_showDialogOnForegroundActivity_andPostNotificationsThatOpenTheProgramOrHome() {
        AppDriver app = new AppDriver();
        Activity home = app.launch();
        assertTrue(home instanceof HomeActivity);
        // Robolectric.setupService creates the service and runs its onCreate, so the calls below
        // go to a real instance.
        MyFirebaseMessagingService fcm = Robolectric.setupService(MyFirebaseMessagingService.class);
        // The nanoTime suffix makes the token differ between runs; only the "token-" prefix is
        // checked afterwards.
        fcm.onNewToken("token-" + System.nanoTime());
        assertTrue(MyFirebaseMessagingService.getFcmDeviceToken().startsWith("token-"));

        // 1: a program
        FeedItem program = item(41001, "Science live", 0, "2099-01-01 10:00:00");
        // The program travels as Gson JSON in feed_epg, the same form the content intent later
        // carries back in EXTRA_TOPIC_OBJECT.
        fcm.onMessageReceived(message("New episode", "Science starts now", new Gson().toJson(program)));
        // Idling lets the UI work posted by the service run, so the dialog exists before
        // getLatestDialog is read.
        AppDriver.idle(200);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's context can be a wrapper around the activity, so activityOf unwraps it
        // before the comparison.
        assertEquals("shown on the foreground activity", home, activityOf(dialog.getContext()));
        assertTrue(AppDriver.texts(dialog.getWindow().getDecorView()).contains("Science starts now"));
        Notification n1 = latestNotification();
        assertEquals("New episode", n1.extras.getString(Notification.EXTRA_TITLE));
        // A PendingIntent built from several intents saves all of them; index 0 is expected to be
        // MainActivity and index 1 the topic page, giving a back stack with home under the
        // program.
        List<Intent> opens = shadowOf(n1.contentIntent).getSavedIntents() == null ? null
                : java.util.Arrays.asList(shadowOf(n1.contentIntent).getSavedIntents());
        assertEquals(MainActivity.class.getName(), opens.get(0).getComponent().getClassName());
        Intent topicIntent = opens.get(1);
        assertEquals(TopicPageActivity.class.getName(), topicIntent.getComponent().getClassName());
        assertTrue(topicIntent.getBooleanExtra("EXTRA_TOPIC_FROM_FCM_NOTIFY", false));
        assertEquals(41001, new Gson().fromJson(topicIntent.getStringExtra("EXTRA_TOPIC_OBJECT"), FeedItem.class).getId_epg());

        // The dialog's positive button opens the program; app.follow then picks up the activity it
        // started.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(100);
        Activity fromDialog = app.follow();
        assertTrue(fromDialog instanceof TopicPageActivity);
        assertEquals("Science live", new Gson().fromJson(fromDialog.getIntent().getStringExtra("EXTRA_TOPIC_OBJECT"), FeedItem.class).getNam_epg_th());
        // the notification's tap opens the program too
        Activity fromNotification = app.start(topicIntent);
        // The notification's topic intent is started directly, as a tap on the notification would
        // start it.
        assertTrue(fromNotification instanceof TopicPageActivity);
        // The page must not finish itself when opened with the FCM flag.
        assertFalse(fromNotification.isFinishing());

        // 2: news without a program, shown over the topic page now in front
        fcm.onMessageReceived(message("School closed", "No lessons on Friday", null));
        // The topic page is now in front, so this dialog is shown there; only its text is checked.
        AppDriver.idle(200);
        Dialog news = ShadowDialog.getLatestDialog();
        assertTrue(AppDriver.texts(news.getWindow().getDecorView()).contains("No lessons on Friday"));
        Notification n2 = latestNotification();
        assertEquals("School closed", n2.extras.getString(Notification.EXTRA_TITLE));
        // Without a program the content intent saves a single intent, read with getSavedIntent.
        Intent opensHome = shadowOf(n2.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opensHome.getComponent().getClassName());
    }

    @Test
    public void liveItemPastItsStopPlaysAsRecorded_onAirItemStaysLive_messageWithoutNotificationIgnored() {
        AppDriver app = new AppDriver();
        app.launch();
        MyFirebaseMessagingService fcm = Robolectric.setupService(MyFirebaseMessagingService.class);
        // Uses the same pattern as the stop times written in the items above.
        SimpleDateFormat std = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        std.setTimeZone(java.util.TimeZone.getTimeZone("GMT+07:00")); // the server's times are Thai time

        // Stop one hour (3,600,000 ms) in the past with live flag 1: the notification's intent is
        // expected to carry flag 0.
        fcm.onMessageReceived(message("Ended", "Was live", new Gson().toJson(
                item(42001, "Ended live", 1, std.format(new Date(System.currentTimeMillis() - 3_600_000L))))));
        // notifiedItem decodes the last saved intent, which is the topic page's.
        assertEquals("a live item whose stop has passed is sent as recorded", 0, notifiedItem().getLive_ep_flag());

        // Stop one hour ahead: the item is still on air and keeps flag 1.
        fcm.onMessageReceived(message("On air", "Live now", new Gson().toJson(
                item(42002, "On air", 1, std.format(new Date(System.currentTimeMillis() + 3_600_000L))))));
        assertEquals("an item still on air stays live", 1, notifiedItem().getLive_ep_flag());

        AppDriver.idle(200);
        // Records the notification count and the latest dialog so the next message can be shown to
        // add neither.
        int before = shadowOf(notificationManager()).getAllNotifications().size();
        Dialog shown = ShadowDialog.getLatestDialog();
        // Built by hand with only feed_epg, because message() always adds the notification key.
        RemoteMessage noNotification = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("feed_epg", new Gson().toJson(item(42003, "x", 0, ""))).build();
        fcm.onMessageReceived(noNotification);
        AppDriver.idle(200);
        assertEquals("no notification key: nothing shown", before, shadowOf(notificationManager()).getAllNotifications().size());
        // Compared by identity: the latest dialog is still the one from before, so no new dialog
        // was made.
        assertTrue(shown == ShadowDialog.getLatestDialog());

        // an empty program object counts as none: the notification opens home
        fcm.onMessageReceived(message("Hello", "Plain news", "{}"));
        // Only the single MainActivity intent is saved, the same as when feed_epg is absent.
        assertEquals(MainActivity.class.getName(), shadowOf(latestNotification().contentIntent).getSavedIntent().getComponent().getClassName());

        // a program payload that is not JSON counts as none too: the notification opens home
        fcm.onMessageReceived(message("Notice", "Unreadable program", "not-json"));
        assertEquals(MainActivity.class.getName(), shadowOf(latestNotification().contentIntent).getSavedIntent().getComponent().getClassName());
    }

    // ---- helpers ----

    static FeedItem item(long idEpg, String name, int live, String stop) {
        // Fills only the fields these tests need; channel and program ids are fixed at 1, and live
        // flag and stop time come from the caller.
        FeedItem f = new FeedItem();
        f.setId_epg(idEpg);
        f.setId_channel(1);
        f.setId_program(1);
        f.setNam_epg_th(name);
        f.setDesc_epg_th("About " + name);
        f.setLive_ep_flag(live);
        f.setEpg_stop(stop);
        return f;
    }

    /**
     * Title and body are placed as-is between the quotes of the notification JSON; the tests pass
     * plain text without quotes.
     */
    static RemoteMessage message(String title, String body, String feedEpg) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("notification", "{\"title\":\"" + title + "\",\"body\":\"" + body + "\"}");
        // A null feedEpg leaves the key out entirely, while "{}" and "not-json" are passed through
        // as given.
        if (feedEpg != null) {
            b.addData("feed_epg", feedEpg);
        }
        return b.build();
    }

    static Activity activityOf(Context c) {
        // Walks down ContextWrapper base contexts until an Activity appears; a context that is
        // neither ends the loop and makes the cast throw ClassCastException.
        while (!(c instanceof Activity) && c instanceof android.content.ContextWrapper) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return (Activity) c;
    }

    static NotificationManager notificationManager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    static Notification latestNotification() {
        List<Notification> all = shadowOf(notificationManager()).getAllNotifications();
        assertFalse("a notification is posted", all.isEmpty());
        // Reads the notification posted under id 0 with no tag; these tests rely on each push
        // reusing that id, so it is the newest one.
        Notification n = shadowOf(notificationManager()).getNotification(0);
        assertNotNull(n);
        // Every push notification is expected on this channel id, which also means it was posted
        // with a channel.
        assertEquals("dltvelearning_notify_channel", n.getChannelId());
        return n;
    }

    static FeedItem notifiedItem() {
        // The topic page's intent is the last of the saved intents, after MainActivity, and its
        // EXTRA_TOPIC_OBJECT is decoded back into a FeedItem.
        Intent[] intents = shadowOf(latestNotification().contentIntent).getSavedIntents();
        return new Gson().fromJson(intents[intents.length - 1].getStringExtra("EXTRA_TOPIC_OBJECT"), FeedItem.class);
    }
}
