/*
 * Exercises a signed-in user's reminders and compares the app's screens, its local reminder list
 * and AlarmManager with what the stub server returns from getReminder. Reminders are toggled from
 * the TV guide's bell, deleted and undone in the reminder screen, and extended to a program's
 * episodes from a row. The tests also turn a server list into TV guide models posted on EventBus,
 * run the refresh job, and hand its alarms to ReminderAlarmReceiver to check the notification and
 * the topic page it opens. Every test signs in a new user through signInFresh, so the server
 * starts with no reminders for it. layout forces a measure and layout pass so RecyclerViews create
 * rows.
 */
package net.evvotec.app.dltvelearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

import net.evvotec.app.dltvelearning.adapter.MenuItemModel;
import net.evvotec.lib.media.util.EpisodeHolder;
import net.evvotec.util.ReminderUtils;
import net.evvotec.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** Reminders of a signed-in user, against the stub server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ReminderTest {

    /** POSTs to the stub web app server as the app does and returns its data part. */
    static JsonElement webapp(String name, String json) {
        // Keeps only the response's "data" member; callers read it as an array or ignore it.
        return FeedScreens.webapp(name, json).get("data");
    }

    /** The user's reminders as the server lists them. */
    static JsonArray serverReminderList(String uid) {
        // getAsJsonArray throws if data is not an array, which fails the calling test at once.
        return webapp("getReminder", "{\"id_firebase_uid\":\"" + uid + "\"}").getAsJsonArray();
    }

    /** The programs the server holds reminders of for the user. */
    static TreeSet<Long> serverReminders(String uid) {
        // A TreeSet removes duplicates and sorts the ids, so comparisons with expected sets do not
        // depend on server order.
        TreeSet<Long> out = new TreeSet<>();
        for (JsonElement e : serverReminderList(uid)) {
            out.add(e.getAsJsonObject().get("id_program").getAsLong());
        }
        return out;
    }

    /**
     * Returns the Firebase uid of a newly signed-in user; the reminder calls to the server are
     * keyed by that uid.
     */
    static String signInFresh(String who) {
        // only this test's app hears the reminder events, as in a fresh process
        AppDriver.freshEventBus();
        // The nanoTime part makes each address new, so no reminders are left over from an earlier
        // test.
        return AppDriver.signIn(who + System.nanoTime() + "@example.com", who).getUid();
    }

    static void layout(Activity a) {
        View v = a.getWindow().getDecorView();
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 1280);
    }

    static net.evvotec.app.jarvis.models.EpgModel rowModel(RecyclerView programs, int row) {
        // Maps the child view at index row to its adapter position first, because child index and
        // adapter position differ once a list scrolls.
        return ((net.evvotec.app.jarvis.views.adapters.TVGuideSingleProgramRecyclerAdapter) programs.getAdapter())
                .get(programs.getChildAdapterPosition(programs.getChildAt(row)));
    }

    /**
     * Taps the bell on two TV guide rows, checks server, alarms, bells and local list, then taps
     * the first bell again to remove that reminder.
     */
    @Test
    public void tvGuideBell_addsTwoReminders_thenRemovesOne_everywhere() {
        AppDriver app = new AppDriver();
        String uid = signInFresh("bell");
        HomeActivity home = (HomeActivity) app.launch();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(3);
        RecyclerView programs = home.findViewById(R.id.recyclerView_program);
        // Layout runs inside the awaited check, so each check sees the rows bound from data that
        // has arrived since the previous one.
        assertTrue(AppDriver.await(() -> {
            layout(home);
            return programs.getChildCount() > 2;
        }));
        // The first two rows must be different programs, so two bell taps are expected to create
        // two server reminders.
        long p0 = rowModel(programs, 0).getId_program(), p1 = rowModel(programs, 1).getId_program();
        assertTrue(p0 != p1);

        programs.getChildAt(0).findViewById(R.id.btn_reminder).performClick();
        // The server list is polled until the tap's request has landed.
        assertTrue(AppDriver.await(() -> serverReminders(uid).size() == 1));
        // its alarm is set at once, at the program's next start
        ShadowAlarmManager alarms = shadowOf((AlarmManager) home.getApplicationContext().getSystemService(Context.ALARM_SERVICE));
        // The reminder's epg_start is parsed with Utils.parseStdDateTime and its epoch millis are
        // compared with the alarm's trigger time.
        String start = serverReminderList(uid).get(0).getAsJsonObject().get("epg_start").getAsString();
        assertTrue("alarm right after the bell", AppDriver.await(() -> alarms.getScheduledAlarms().size() == 1));
        assertEquals(Utils.parseStdDateTime(start).getTime(), alarms.getNextScheduledAlarm().triggerAtTime);
        // The pause lets the first tap's work finish before the second bell is tapped.
        AppDriver.idle(300);
        programs.getChildAt(1).findViewById(R.id.btn_reminder).performClick();
        assertTrue(AppDriver.await(() -> serverReminders(uid).size() == 2));
        assertTrue(AppDriver.await(() -> alarms.getScheduledAlarms().size() == 2));
        AppDriver.idle(300);
        // A fresh layout rebinds the rows, so the bells show the new reminder state before they
        // are read.
        layout(home);
        assertEquals(new TreeSet<>(List.of(p0, p1)), serverReminders(uid));
        // For every visible row the bell is selected exactly when its program is one of the two
        // picked.
        for (int i = 0; i < programs.getChildCount(); i++) {
            long p = rowModel(programs, i).getId_program();
            assertEquals("bell of row " + i, p == p0 || p == p1,
                    programs.getChildAt(i).findViewById(R.id.imgv_reminder).isSelected());
        }
        // The local list from ReminderUtils must hold the same number of reminders as the server.
        assertEquals("local reminders", 2, ReminderUtils.getListReminderPrograms(home).size());

        // the bell again removes it
        programs.getChildAt(0).findViewById(R.id.btn_reminder).performClick();
        // Tapping the same bell again removes that program on the server, leaving only p1.
        assertTrue(AppDriver.await(() -> serverReminders(uid).size() == 1));
        AppDriver.idle(300);
        layout(home);
        assertEquals(new TreeSet<>(List.of(p1)), serverReminders(uid));
        assertFalse(programs.getChildAt(0).findViewById(R.id.imgv_reminder).isSelected());
        assertTrue(programs.getChildAt(1).findViewById(R.id.imgv_reminder).isSelected());
        List<EpisodeHolder> local = ReminderUtils.getListReminderPrograms(home);
        assertEquals(1, local.size());
        // idPg of the one remaining local reminder is compared with p1.
        assertEquals(p1, local.get(0).idPg);
    }

    @Test
    public void drawerReminderRow_listsReminders_deleteUndo_rowOpensTopic() throws Exception {
        AppDriver app = new AppDriver();
        String uid = signInFresh("list");
        // Reminders for programs 101 and 201 are created on the server before launch, so the app
        // finds them at start.
        webapp("addReminder", "{\"id_firebase_uid\":\"" + uid + "\",\"id_program\":101}");
        webapp("addReminder", "{\"id_firebase_uid\":\"" + uid + "\",\"id_program\":201}");
        HomeActivity home = (HomeActivity) app.launch();
        AppDriver.idle(500);

        ListView menu = home.findViewById(R.id.menu_listview);
        int row = -1;
        // Finds the drawer row whose action is "reminder"; if there were none, row would stay -1
        // and the click would fail.
        for (int i = 0; i < menu.getCount(); i++) {
            if ("reminder".equals(((MenuItemModel) menu.getItemAtPosition(i)).action)) {
                row = i;
            }
        }
        // performItemClick needs a view, so one is made from the adapter for that position.
        menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
        Activity reminders = app.follow();
        assertTrue(reminders instanceof ReminderActivity);
        // the list covers the home screen, which stops as on a device and no longer hears the reminder events
        app.stack.stream().filter(c -> c.get() == home).findFirst().get().pause().stop();

        RecyclerView list = reminders.findViewById(R.id.recycler_view_reminder);
        // One row per server reminder is expected, two in all.
        assertTrue(AppDriver.await(() -> {
            layout(reminders);
            return list.getChildCount() == 2;
        }));
        JsonArray server = serverReminderList(uid);
        // The screen shows air times as "dd MMM yyyy HH:mm" in the default locale, so each
        // epg_start is parsed and formatted the same way before it is looked for among the row
        // texts.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm", Locale.getDefault());
        List<String> shown = AppDriver.texts(list);
        for (JsonElement e : server) {
            JsonObject o = e.getAsJsonObject();
            assertTrue(shown.toString(), shown.contains(o.get("nam_epg_th").getAsString()));
            assertTrue("next air time " + shown, shown.contains(sdf.format(Utils.parseStdDateTime(o.get("epg_start").getAsString()))));
        }

        // delete the first row, then undo
        ShadowAlarmManager alarms = shadowOf((AlarmManager) reminders.getSystemService(Context.ALARM_SERVICE));
        // Both reminders already have an alarm before anything is deleted.
        assertEquals(2, alarms.getScheduledAlarms().size());
        // The first row's title is kept; the only check made on it is that it is not null.
        String firstTitle = AppDriver.texts(list.getChildAt(0)).get(0);
        list.getChildAt(0).findViewById(R.id.icon_delete).performClick();
        assertTrue(AppDriver.await(() -> serverReminders(uid).size() == 1));
        // The pause lets the snackbar with the undo action appear.
        AppDriver.idle(800);
        // The undo button is the snackbar's action view, found by its Material id.
        View undo = reminders.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action);
        assertNotNull("undo offered", undo);
        undo.performClick();
        assertTrue(AppDriver.await(() -> serverReminders(uid).size() == 2));
        // After the undo the reminder screen's result code must be 2004; the episodes test waits
        // for the same code.
        assertEquals(2004, shadowOf(reminders).getResultCode());
        assertTrue("list reloaded after undo", AppDriver.await(() -> {
            AppDriver.idle(100);
            layout(reminders);
            return list.getChildCount() == 2;
        }));
        // The undo must also schedule the restored reminder's alarm again, bringing the count back
        // to two.
        assertTrue("the restored reminder's alarm is set again", AppDriver.await(() -> alarms.getScheduledAlarms().size() == 2));

        // a row opens the topic page
        list.getChildAt(1).performClick();
        // peekNextStartedActivity reads the row's intent without removing it from the queue.
        Intent next = shadowOf(reminders).peekNextStartedActivity();
        assertNotNull(next);
        assertEquals(TopicPageActivity.class.getName(), next.getComponent().getClassName());
        // The title extra must equal the first text shown in the clicked row.
        assertEquals(AppDriver.texts(list.getChildAt(1)).get(0), next.getStringExtra("EXTRA_TOPIC_TITLE"));
        assertNotNull(firstTitle);
    }

    /** The reminder list opened with the user's one reminder of program 101, the home screen stopped beneath it. */
    static Activity reminderList(AppDriver app, String uid) {
        // Seeds one server reminder, then starts ReminderActivity directly rather than through the
        // drawer, and waits for its single row.
        webapp("addReminder", "{\"id_firebase_uid\":\"" + uid + "\",\"id_program\":101}");
        HomeActivity home = (HomeActivity) app.launch();
        AppDriver.idle(500);
        Activity reminders = app.start(new Intent(home, ReminderActivity.class));
        // As in the drawer test, the home screen is paused and stopped so that only the list
        // handles reminder events.
        app.stack.stream().filter(c -> c.get() == home).findFirst().get().pause().stop();
        RecyclerView list = reminders.findViewById(R.id.recycler_view_reminder);
        assertTrue(AppDriver.await(() -> {
            layout(reminders);
            return list.getChildCount() == 1;
        }));
        return reminders;
    }

    /**
     * Deletes the one row so the empty state shows, then undoes and checks that the list comes
     * back.
     */
    @Test
    public void onlyReminderDeleted_thenUndone_listShownAgain() {
        AppDriver app = new AppDriver();
        String uid = signInFresh("one");
        Activity reminders = reminderList(app, uid);
        RecyclerView list = reminders.findViewById(R.id.recycler_view_reminder);
        // Deleting the only reminder must leave the list hidden and the no-data label visible.
        list.getChildAt(0).findViewById(R.id.icon_delete).performClick();
        assertTrue(AppDriver.await(() -> serverReminders(uid).isEmpty()));
        AppDriver.idle(800);
        assertEquals(View.VISIBLE, reminders.findViewById(R.id.lblNoData).getVisibility());
        assertEquals(View.GONE, list.getVisibility());

        // The snackbar's undo restores the reminder on the server and must swap the label and the
        // list back.
        reminders.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertTrue(AppDriver.await(() -> serverReminders(uid).size() == 1));
        assertTrue("list shown again", AppDriver.await(() -> {
            // Each check idles and lays out again, since the reload happens after the server
            // replies.
            AppDriver.idle(100);
            layout(reminders);
            return list.getVisibility() == View.VISIBLE && list.getChildCount() == 1;
        }));
        assertEquals(View.GONE, reminders.findViewById(R.id.lblNoData).getVisibility());
    }

    /**
     * Calls onAllEpisodeClick directly with the row's delete icon, whose tag holds the row's
     * TCReminderItem.
     */
    @Test
    public void allEpisodesOfReminder_addsTheProgramsEpisodes_nullIdOrClosedListDoNotCrash() throws Exception {
        AppDriver app = new AppDriver();
        Activity reminders = reminderList(app, signInFresh("all"));
        ReminderFragment fragment = ((ReminderActivity) reminders).getReminderFragment();
        View row = ((RecyclerView) reminders.findViewById(R.id.recycler_view_reminder)).getChildAt(0).findViewById(R.id.icon_delete);
        net.evvotec.app.dltvelearning.webapi.datamodel.TCReminderItem item =
                (net.evvotec.app.dltvelearning.webapi.datamodel.TCReminderItem) row.getTag();
        // The channel id is set to null for one call and then put back; that call only has to
        // complete without throwing.
        Integer channel = item.getId_channel();
        item.setId_channel(null);
        fragment.onAllEpisodeClick(row, 0, true);
        item.setId_channel(channel);

        // With the channel restored, the call adds the program's episodes, and result code 2004 is
        // awaited as the sign of success.
        fragment.onAllEpisodeClick(row, 0, true);
        assertTrue("episodes added", AppDriver.await(() -> shadowOf(reminders).getResultCode() == 2004));

        // the list closed before the episodes arrive
        fragment.onAllEpisodeClick(row, 0, true);
        // The top activity is destroyed while the third request is still pending; the sleep and
        // idle let any late reply arrive, and the test passes if nothing throws.
        app.stack.get(app.stack.size() - 1).pause().stop().destroy();
        Thread.sleep(500);
        AppDriver.idle(1000);
    }

    /** The reminder list as TV guide models, as ReminderManager posts it. */
    public static class ReminderModels {
        /**
         * Filled by the subscriber below; stays null until a GetReminderEvent arrives.
         */
        List<net.evvotec.app.jarvis.models.EpgModel> models;

        @org.greenrobot.eventbus.Subscribe
        public void on(net.evvotec.app.jarvis.eventbus.GetReminderEvent e) {
            models = e.getReminderPojo().getEpgModels();
        }
    }

    /**
     * Hands one ReminderItem with card_type and channel_image to ReminderManager and reads the
     * models it posts.
     */
    @Test
    public void reminderListAsModels_keepsCardTypeAndChannelImage() {
        // A fresh bus means only this subscriber, and nothing registered by earlier tests,
        // receives the event.
        AppDriver.freshEventBus();
        ReminderModels got = new ReminderModels();
        org.greenrobot.eventbus.EventBus.getDefault().register(got);
        ArrayList<net.evvotec.app.jarvis.reminder.ReminderItem> items = new ArrayList<>();
        items.add(new com.google.gson.Gson().fromJson("{\"id_program\":101,\"card_type\":\"topic\",\"channel_image\":\"ch.png\"}",
                net.evvotec.app.jarvis.reminder.ReminderItem.class));
        // models is read right after this call with no waiting, so the event is expected to be
        // posted synchronously.
        net.evvotec.app.jarvis.reminder.ReminderManager.Companion.getInstant()
                .getReminderResponse(true, net.evvotec.app.jarvis.reminder.GetReminderResponseTo.ReminderScreen, items);
        assertEquals("topic", got.models.get(0).getCard_type());
        assertEquals("ch.png", got.models.get(0).getData().channel_image);
    }

    /**
     * Runs the reminder job, checks one alarm per reminder at its epg_start, fires the earliest
     * alarm into the receiver, and opens the topic page from the notification.
     */
    @Test
    public void refreshJob_setsAlarms_alarmPostsNotification_tapOpensTopic() throws Exception {
        AppDriver app = new AppDriver();
        String uid = signInFresh("alarm");
        webapp("addReminder", "{\"id_firebase_uid\":\"" + uid + "\",\"id_program\":102}");
        webapp("addReminder", "{\"id_firebase_uid\":\"" + uid + "\",\"id_program\":202}");
        Context ctx = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));

        // the job the dispatcher runs
        new ReminderJobService().onStartJob(null);
        // The server list is read so the alarms' trigger times can be compared with its epg_start
        // values.
        JsonArray server = serverReminderList(uid);
        assertTrue(AppDriver.await(() -> alarms.getScheduledAlarms().size() == 2));
        TreeSet<Long> expected = new TreeSet<>(), got = new TreeSet<>();
        for (JsonElement e : server) {
            expected.add(Utils.parseStdDateTime(e.getAsJsonObject().get("epg_start").getAsString()).getTime());
        }
        for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
            got.add(a.triggerAtTime);
            // Every alarm must use the RTC_WAKEUP type.
            assertEquals(AlarmManager.RTC_WAKEUP, a.type);
        }
        assertEquals("alarms at the next air times", expected, got);

        // the first alarm goes off
        ShadowAlarmManager.ScheduledAlarm due = alarms.getNextScheduledAlarm();
        // The alarm's operation saves a broadcast to ReminderAlarmReceiver, which is delivered
        // here by calling onReceive directly.
        Intent fired = shadowOf(due.operation).getSavedIntent();
        assertEquals(ReminderAlarmReceiver.class.getName(), fired.getComponent().getClassName());
        new ReminderAlarmReceiver().onReceive(ctx, fired);
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        Notification n = posted.get(0);
        assertEquals("dltvelearning_reminder_channel", n.getChannelId());
        // The receiver must have created the reminder channel before posting on it.
        assertNotNull(nm.getNotificationChannel("dltvelearning_reminder_channel"));
        JsonObject first = null;
        // Finds the server reminder whose start equals the fired trigger time; if two shared a
        // start time, the last one would be kept.
        for (JsonElement e : server) {
            if (Utils.parseStdDateTime(e.getAsJsonObject().get("epg_start").getAsString()).getTime() == due.triggerAtTime) {
                first = e.getAsJsonObject();
            }
        }
        String title = String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertTrue(title, title.contains(first.get("nam_program_th").getAsString()));

        // tapping it
        Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
        // The topic page's intent is the last of the notification's saved intents.
        Intent topic = stack[stack.length - 1];
        assertEquals(TopicPageActivity.class.getName(), topic.getComponent().getClassName());
        assertTrue(topic.getBooleanExtra("EXTRA_TOPIC_FROM_REMINDER_NOTIFY", false));
        // The alarm fires at the episode's start, before its stop, so the page is opened as live
        // with flag 1.
        assertEquals("opened as live", 1, liveFlag(topic));
        Activity page = app.start(topic);
        AppDriver.idle(500);
        assertTrue(AppDriver.texts(page.getWindow().getDecorView()).toString(),
                AppDriver.texts(page.getWindow().getDecorView()).contains(first.get("nam_epg_th").getAsString()));
    }

    /**
     * Reads live_ep_flag straight from the JSON tree rather than mapping the extra to a model
     * class.
     */
    static int liveFlag(Intent topic) {
        return com.google.gson.JsonParser.parseString(topic.getStringExtra("EXTRA_TOPIC_OBJECT"))
                .getAsJsonObject().get("live_ep_flag").getAsInt();
    }

    @Test
    public void alarmDeliveredAfterEpisodeEnded_opensTopicNotLive() {
        // No activity is launched; the driver is only made so the app environment exists.
        new AppDriver();
        String uid = signInFresh("late");
        webapp("addReminder", "{\"id_firebase_uid\":\"" + uid + "\",\"id_program\":102}");
        Context ctx = RuntimeEnvironment.getApplication();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));
        new ReminderJobService().onStartJob(null);
        assertTrue(AppDriver.await(() -> alarms.getScheduledAlarms().size() == 1));

        // the alarm set for yesterday's airing (the same slot a day earlier), delivered only now
        Intent fired = new Intent(shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent());
        // This Gson uses the "yyyy-MM-dd HH:mm:ss" date format to read and write the EpisodeHolder
        // dates in the extra.
        com.google.gson.Gson gson = new com.google.gson.GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();
        String key = "net.evvotec.app.dltvelearning.EPISODE_HOLDER";
        EpisodeHolder ep = gson.fromJson(fired.getStringExtra(key), EpisodeHolder.class);
        // Subtracting 86,400,000 ms (24 hours) from start and stop moves the airing one day back;
        // the next assertion confirms the stop is then in the past.
        ep.dtStart = new java.util.Date(ep.dtStart.getTime() - 86_400_000L);
        ep.dtStop = new java.util.Date(ep.dtStop.getTime() - 86_400_000L);
        assertTrue(ep.dtStop.before(new java.util.Date()));
        fired.putExtra(key, gson.toJson(ep));
        new ReminderAlarmReceiver().onReceive(ctx, fired);

        List<Notification> posted = shadowOf((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        Intent[] stack = shadowOf(posted.get(0).contentIntent).getSavedIntents();
        // Even though it comes from a reminder, an episode that has already ended must open with
        // flag 0.
        assertEquals("ended episode not opened as live", 0, liveFlag(stack[stack.length - 1]));
    }
}
