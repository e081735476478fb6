/*
 * Tests the TV guide against the stub EPG server. On the home screen's guide tab it checks the
 * channel logos, a 15-day strip centred on today, and program lists that reload per channel, per
 * day and on the jump to now. It checks the multi-channel grid, where each program's x position
 * and width come from its start and stop times. Lifecycle cases leave while a load is running, or
 * rotate, and expect the right day on return; late replies for an older date must be dropped. The
 * adapters are also driven directly. The static helpers lay views out and read rows back as text.
 */
package net.evvotec.app.jarvis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import net.evvotec.app.dltvelearning.AppDriver;
import net.evvotec.app.dltvelearning.HomeActivity;
import net.evvotec.app.dltvelearning.R;
import net.evvotec.app.dltvelearning.TVGuideMultiChannelActivity;
import net.evvotec.app.dltvelearning.TopicPageActivity;
import net.evvotec.app.jarvis.models.ChannelModel;
import net.evvotec.app.jarvis.models.DateSelectorModel;
import net.evvotec.app.jarvis.models.EpgModel;
import net.evvotec.app.jarvis.network.EpgService;
import net.evvotec.app.jarvis.views.adapters.ChannelRecyclerAdapter;
import net.evvotec.app.jarvis.views.adapters.DateSelectorRecyclerAdapter;
import net.evvotec.app.jarvis.views.adapters.TVGuideSingleProgramRecyclerAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The TV guide tab from the program's start, against the stub EPG server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TVGuideTest {

    /** The names shown in the program list, in order. */
    static List<String> programNames(RecyclerView list) {
        // Only attached child views are read, so the result lists the rows laid out on screen, not
        // every item in the adapter.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView t = list.getChildAt(i).findViewById(R.id.tv_programName);
            out.add(t.getText().toString());
        }
        return out;
    }

    /**
     * Measures and lays out at exactly 720 by 1280 pixels, which is 360 by 640 dp at the xhdpi
     * scale of 2. This makes RecyclerViews create the child rows that the helpers read.
     */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 720, 1280);
    }

    /** Waits until the list shows rows other than before. */
    static List<String> awaitNewList(Activity a, RecyclerView list, List<String> before) {
        // Each poll lays the window out again, because new data becomes child views only after a
        // layout pass. The list must be non-empty and differ from before, so an empty before waits
        // for any rows.
        assertTrue("program list reloaded", AppDriver.await(() -> {
            layout(a.getWindow().getDecorView());
            List<String> n = programNames(list);
            return !n.isEmpty() && !n.equals(before);
        }));
        return programNames(list);
    }

    /** The programs (names without the episode number) of the shown rows. */
    static java.util.Set<String> shows(List<String> names) {
        java.util.Set<String> out = new java.util.TreeSet<>();
        for (String n : names) {
            // A trailing episode part with its number is cut off, so a name ending in ตอนที่ 12 is
            // kept without that ending. The TreeSet sorts and removes repeats, so comparisons
            // ignore order and episode.
            out.add(n.replaceAll(" ตอนที่ \\d+$", ""));
        }
        return out;
    }

    static String startOfRow(RecyclerView programs, int row) {
        TVGuideSingleProgramRecyclerAdapter a = (TVGuideSingleProgramRecyclerAdapter) programs.getAdapter();
        // The on-screen child is mapped to its adapter position, since after scrolling, child 0
        // need not be item 0. The first 10 characters of the start string are its yyyy-MM-dd date,
        // as the callers use it.
        return a.get(programs.getChildAdapterPosition(programs.getChildAt(row))).getEpg_start();
    }

    @Test
    public void guideTab_channelsDaysNow_programOpensTopic_bellAsksLogin() {
        AppDriver app = new AppDriver();
        HomeActivity home = (HomeActivity) app.launch();
        ViewPager pager = home.findViewById(R.id.view_pager);
        // Pager page 3 is the guide tab.
        pager.setCurrentItem(3);
        AppDriver.idle(300);

        RecyclerView channels = home.findViewById(R.id.recyclerView_channel);
        RecyclerView days = home.findViewById(R.id.recyclerView_dateSelector);
        RecyclerView programs = home.findViewById(R.id.recyclerView_program);
        // An empty before list makes this wait for the first load of the first channel.
        List<String> ch1 = awaitNewList(home, programs, new ArrayList<>());
        assertEquals("four channels from get_epgchannel", 4, channels.getAdapter().getItemCount());
        assertEquals("15-day strip", 15, days.getAdapter().getItemCount());
        DateSelectorRecyclerAdapter dates = (DateSelectorRecyclerAdapter) days.getAdapter();
        // Index 7 is the middle of 15 days, so seven days come before today and seven after.
        assertEquals("today selected", 7, dates.getDateSelectedIndex());
        assertEquals(ch1.toString(), "[ข่าวเช้าเพื่อการศึกษา, คณิตศาสตร์ ป.1, ภาษาไทย ป.1]", shows(ch1).toString());
        String today0 = startOfRow(programs, 0).substring(0, 10);
        // the strip: a week back to a week ahead, each day asked from its date to the next
        java.time.LocalDate day = java.time.LocalDate.parse(today0).minusDays(7);
        // Item 0 starts seven days before today and stops the next day. Each later item moves one
        // day on, and item 7 starts on today's date. dayOfMonth is parsed as an int, so a value
        // with a leading zero such as 04 still matches 4.
        for (int i = 0; i < 15; i++, day = day.plusDays(1)) {
            assertEquals(day.toString(), dates.get(i).startDate);
            assertEquals(day.plusDays(1).toString(), dates.get(i).stopDate);
            assertEquals(String.valueOf(day.getDayOfMonth()), String.valueOf(Integer.parseInt(dates.get(i).dayOfMonth)));
        }
        // The strip's own calculation of today must agree with the selected index.
        assertEquals(Integer.valueOf(7), dates.calculateCurrentDateIndex());

        // the second channel's logo
        channels.getChildAt(1).performClick();
        // Child 1 of the channel list is the second logo; after the tap the list must change to
        // that channel's programs.
        List<String> ch2 = awaitNewList(home, programs, ch1);
        assertEquals(ch2.toString(), "[ภาษาอังกฤษ ป.4, วิทยาศาสตร์ ป.4]", shows(ch2).toString());
        // Changing channel keeps the selected day.
        assertEquals(today0, startOfRow(programs, 0).substring(0, 10));

        // tomorrow: the same slots, later episodes
        layout(home.getWindow().getDecorView());
        // The layout before this makes position 8 have a view holder; without it,
        // findViewHolderForAdapterPosition can return null.
        days.findViewHolderForAdapterPosition(8).itemView.performClick();
        List<String> tomorrow = awaitNewList(home, programs, ch2);
        assertEquals(8, dates.getDateSelectedIndex());
        // The same shows with a different list means the same slots carry other episodes the next
        // day.
        assertEquals(shows(ch2), shows(tomorrow));
        assertEquals(java.time.LocalDate.parse(today0).plusDays(1).toString(), startOfRow(programs, 0).substring(0, 10));

        // the jump to now brings back today
        home.findViewById(R.id.rlayout_nowProgram).performClick();
        // The now control must select index 7 again and load today's programs.
        List<String> today = awaitNewList(home, programs, tomorrow);
        assertEquals(7, dates.getDateSelectedIndex());
        assertEquals(today0, startOfRow(programs, 0).substring(0, 10));
        assertEquals(shows(ch2), shows(today));

        // the bell of a logged-out user asks for login
        programs.getChildAt(0).findViewById(R.id.btn_reminder).performClick();
        AppDriver.idle(200);
        Dialog login = ShadowDialog.getLatestDialog();
        assertNotNull("login asked", login);
        assertTrue(login.isShowing());
        // The dialog is dismissed so that it doesn't cover the next tap.
        login.dismiss();

        // a program opens its topic page
        programs.getChildAt(1).performClick();
        // peek leaves the intent in the queue so that follow can then create the topic page from
        // it.
        Intent next = shadowOf(home).peekNextStartedActivity();
        assertEquals(TopicPageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(today.get(1), next.getStringExtra("EXTRA_TOPIC_TITLE"));
        Activity topic = app.follow();
        AppDriver.idle(500);
        // The topic page must show the tapped program's title somewhere in its texts.
        assertTrue(AppDriver.texts(topic.getWindow().getDecorView()).toString(),
                AppDriver.texts(topic.getWindow().getDecorView()).contains(today.get(1)));
    }

    @Test
    public void timeView_gridOfAllChannels_placedByStartAndStop_programOpensTopic() {
        AppDriver app = new AppDriver();
        HomeActivity home = (HomeActivity) app.launch();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(3);
        AppDriver.idle(300);
        // The guide must finish its first load before the time view is opened.
        awaitNewList(home, home.findViewById(R.id.recyclerView_program), new ArrayList<>());
        home.findViewById(R.id.btn_timeView).performClick();
        Activity grid = app.follow();
        assertTrue(grid instanceof net.evvotec.app.dltvelearning.TVGuideMultiChannelActivity);

        android.view.ViewGroup content = grid.findViewById(R.id.flayout_content);
        // Counts FrameLayout children of the content that already hold views, skipping other
        // children such as the marker. Exactly 4 means one filled row per channel.
        assertTrue("every channel's row filled", AppDriver.await(() -> {
            int filled = 0;
            for (int i = 0; i < content.getChildCount(); i++) {
                View c = content.getChildAt(i);
                if (c instanceof android.widget.FrameLayout && ((android.view.ViewGroup) c).getChildCount() > 0) {
                    filled++;
                }
            }
            return filled == 4;
        }));
        // each channel's logo is as wide as the channel column
        android.view.ViewGroup menu = grid.findViewById(R.id.flayout_leftMenu);
        // Starting at 1, every second child of the left menu must be a logo ImageView.
        for (int i = 1; i < menu.getChildCount(); i += 2) {
            assertTrue(menu.getChildAt(i) instanceof android.widget.ImageView);
            assertEquals("logo width", menu.getLayoutParams().width, menu.getChildAt(i).getLayoutParams().width);
        }
        android.view.ViewGroup row0 = (android.view.ViewGroup) content.getChildAt(0);
        android.view.ViewGroup row1 = (android.view.ViewGroup) content.getChildAt(1);
        List<android.widget.TextView> items0 = items(row0), items1 = items(row1);
        assertTrue(items0.get(0).getText().toString().startsWith("คณิตศาสตร์ ป.1"));
        assertTrue(items1.get(0).getText().toString().startsWith("วิทยาศาสตร์ ป.4"));
        // The day is a repeating two-hour cycle of 30, 30 and 60 minute slots: 12 cycles of 3
        // items gives 36.
        assertEquals("a day of 30+30+60 minute slots", 12 * 3, items0.size());

        // placement: x from the start's time of day, width from stop - start, slots abut
        int dayWidth = row0.getLayoutParams().width;
        // hour is the width of one hour in pixels. For a day 2400 wide it would be 100, so a
        // 30-minute slot would be 50 minus twice the margin wide.
        float hour = dayWidth / 24f;
        android.widget.FrameLayout.LayoutParams a = lp(items0.get(0)), b = lp(items0.get(1)), c = lp(items0.get(2));
        // The first slot starts at 00:00, so its left margin is just the gap kept on each side of
        // every item.
        int margin = a.leftMargin;
        // Widths are rounded up with ceil while positions are truncated by the int cast; the
        // expected values mirror that.
        assertEquals("30 min", (int) Math.ceil(hour / 2) - 2 * margin, a.width);
        assertEquals("60 min", (int) Math.ceil(hour) - 2 * margin, c.width);
        assertEquals("starts at 00:30", (int) (hour / 2) + margin, b.leftMargin);
        assertEquals("starts at 01:00", (int) hour + margin, c.leftMargin);
        // The second channel's second program starts at the same x, 01:00, as this one.
        assertEquals(lp(items1.get(1)).leftMargin, c.leftMargin);

        // the now marker sits at the time of day
        AppDriver.idle(700);
        // The marker is the last child of the content.
        View marker = content.getChildAt(content.getChildCount() - 1);
        java.util.Calendar now = DateUtilsCal.now();
        // Minutes since midnight are turned into pixels. For example, 13:30 is 810 minutes, which
        // is 13.5 hours' width.
        float x = (now.get(java.util.Calendar.HOUR_OF_DAY) * 60 + now.get(java.util.Calendar.MINUTE)) * hour / 60f;
        // The marker's centre is its translation plus half its width; the tolerance of hour/30 is
        // two minutes' width.
        assertEquals(x, marker.getTranslationX() + marker.getLayoutParams().width / 2f, hour / 30f);

        // a drag scrolls the grid, then a tap on the second channel's first program in view
        View hscroll = grid.findViewById(R.id.hscroll_content);
        View vscroll = grid.findViewById(R.id.vscroll_content);
        long d0 = android.os.SystemClock.uptimeMillis();
        // The x positions run from 600 to 300 at y 100: a DOWN, two MOVEs and an UP, 20 ms apart.
        // Dragging left must scroll the content so scrollX grows.
        float[] drag = {600, 580, 400, 300};
        for (int i = 0; i < drag.length; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == drag.length - 1 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            hscroll.dispatchTouchEvent(android.view.MotionEvent.obtain(d0, d0 + 20 * i, action, drag[i], 100, 0));
        }
        AppDriver.idle(500);
        assertTrue("dragged", hscroll.getScrollX() > 0);
        android.widget.TextView target = null;
        for (android.widget.TextView t : items1) {
            // Picks the first program of the second channel whose left edge lies at least 100
            // pixels past the scrolled-to position, so it's in view.
            if (target == null && lp(t).leftMargin >= hscroll.getScrollX() + 100) {
                target = t;
            }
        }
        // Content coordinates become the scroll view's by subtracting the scroll. y is the middle
        // of row 1, found from its top margin and height, minus the vertical scroll.
        float tx = lp(target).leftMargin + lp(target).width / 2f - hscroll.getScrollX();
        float ty = ((android.widget.FrameLayout.LayoutParams) row1.getLayoutParams()).topMargin
                + row1.getLayoutParams().height / 2f - vscroll.getScrollY();
        long t0 = android.os.SystemClock.uptimeMillis();
        // A DOWN and an UP 50 ms apart at the same point, with no movement between, make a tap
        // rather than a drag.
        hscroll.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t0, android.view.MotionEvent.ACTION_DOWN, tx, ty, 0));
        hscroll.dispatchTouchEvent(android.view.MotionEvent.obtain(t0, t0 + 50, android.view.MotionEvent.ACTION_UP, tx, ty, 0));
        AppDriver.idle(500);
        Intent next = shadowOf(grid).peekNextStartedActivity();
        assertNotNull("the tap opens the program", next);
        assertEquals(TopicPageActivity.class.getName(), next.getComponent().getClassName());
        // The topic title must be the text of the item that was tapped.
        assertEquals(target.getText().toString(), next.getStringExtra("EXTRA_TOPIC_TITLE"));
    }

    @Test
    public void guideTabLeftWhileLoading_fillsOnReturn() throws Exception {
        // the earlier tests' guides, still started, would answer this test's channel list too
        AppDriver.freshEventBus();
        // app.start opens only the launch activity; the home screen is created by follow below,
        // after the server has been stopped.
        AppDriver app = new AppDriver();
        app.start(app.getLaunchIntent());
        AppDriver.idle(1600);
        // the phone is offline when the home screen opens, so the guide's first load fails
        stubserver.StubServer.stop(AppDriver.PORT);
        HomeActivity home = (HomeActivity) app.follow();
        AppDriver.idle(500);
        // The server comes back once the home screen's first guide load has had 500 ms to fail.
        stubserver.StubServer.start(AppDriver.PORT);
        // back online: the guide tab loads again, and the user leaves the app at once
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(3);
        // The last controller on the stack is the home screen. It is paused and stopped right
        // after the tab change, while the new load is running, and the idle lets the reply arrive
        // while the screen is stopped.
        org.robolectric.android.controller.ActivityController<?> c = app.stack.get(app.stack.size() - 1);
        c.pause().stop();
        AppDriver.idle(1500);
        // and comes back
        c.restart().resume();
        RecyclerView channels = home.findViewById(R.id.recyclerView_channel);
        // After the return, the reply that came while the screen was stopped must still fill the
        // list, as in the first test.
        List<String> names = awaitNewList(home, home.findViewById(R.id.recyclerView_program), new ArrayList<>());
        assertEquals(4, channels.getAdapter().getItemCount());
        assertEquals(names.toString(), "[ข่าวเช้าเพื่อการศึกษา, คณิตศาสตร์ ป.1, ภาษาไทย ป.1]", shows(names).toString());
    }

    /** Taps tomorrow and leaves at once: the reply comes while stopped; on return tomorrow shows, spinner gone. */
    static void leaveWhileTomorrowLoads(AppDriver app, Activity a, View guide) {
        RecyclerView programs = guide.findViewById(R.id.recyclerView_program);
        // Today's list must be shown first, so the later change can be detected.
        List<String> today = awaitNewList(a, programs, new ArrayList<>());
        String day = startOfRow(programs, 0).substring(0, 10);
        RecyclerView days = guide.findViewById(R.id.recyclerView_dateSelector);
        // Scrolling before layout gives position 8 a view holder to tap.
        days.scrollToPosition(8);
        layout(a.getWindow().getDecorView());
        days.findViewHolderForAdapterPosition(8).itemView.performClick();
        ActivityController<?> c = app.stack.get(app.stack.size() - 1);
        // The activity stops right after the tap, so tomorrow's reply arrives while it is stopped.
        c.pause().stop();
        AppDriver.idle(1500);
        c.restart().resume();
        awaitNewList(a, programs, today);
        // The first row's date must be the day after the one first shown.
        assertEquals(java.time.LocalDate.parse(day).plusDays(1).toString(), startOfRow(programs, 0).substring(0, 10));
        AppDriver.idle(300);
        // The loading indicator must be hidden once the day has shown.
        assertEquals("spinner released", View.GONE, guide.findViewById(R.id.indicator_loading_gray).getVisibility());
    }

    @Test
    public void guideTabLeftWhileDayLoads_showsItOnReturn() {
        AppDriver.freshEventBus();
        AppDriver app = new AppDriver();
        HomeActivity home = (HomeActivity) app.launch();
        ((ViewPager) home.findViewById(R.id.view_pager)).setCurrentItem(3);
        // The guide is tab 3 of the pager; the single-view fragment's view is passed as the root
        // to search.
        AppDriver.idle(300);
        leaveWhileTomorrowLoads(app, home, home.getEpgSingleViewFragment().getView());
    }

    @Test
    public void singleViewActivity_leftWhileDayLoads_thenRotated_keepsChoice() {
        AppDriver.freshEventBus();
        AppDriver app = new AppDriver();
        Activity a = app.start(new Intent(RuntimeEnvironment.getApplication(), TVGuideSingleViewActivity.class));
        AppDriver.idle(1200); // with no home screen to answer, the reminder list times out after a second
        // The activity holds the guide directly, so its whole window is the root passed in.
        leaveWhileTomorrowLoads(app, a, a.getWindow().getDecorView());
        RecyclerView programs = a.findViewById(R.id.recyclerView_program);
        String tomorrow = startOfRow(programs, 0).substring(0, 10);
        // a rotation restores the chosen day and its programs instead of loading today again
        a = app.stack.get(app.stack.size() - 1).recreate().get();
        AppDriver.idle(1500);
        layout(a.getWindow().getDecorView());
        programs = a.findViewById(R.id.recyclerView_program);
        // Index 8, tomorrow, must survive the recreation instead of falling back to 7.
        assertEquals(8, ((DateSelectorRecyclerAdapter) ((RecyclerView) a.findViewById(R.id.recyclerView_dateSelector)).getAdapter()).getDateSelectedIndex());
        assertEquals(tomorrow, startOfRow(programs, 0).substring(0, 10));
    }

    /** Picks tomorrow on the grid, then a reply asked for today arrives late: row 0 keeps tomorrow. */
    static void lateReplyOfTodayDropped(Activity grid, java.util.function.IntSupplier firstChannelId) {
        ViewGroup content = grid.findViewById(R.id.flayout_content);
        // Waits until the first channel's row has program items.
        assertTrue(AppDriver.await(() -> content.getChildCount() > 0 && !items((ViewGroup) content.getChildAt(0)).isEmpty()));
        List<String> today = texts(items((ViewGroup) content.getChildAt(0)));
        RecyclerView days = grid.findViewById(R.id.recyclerView_dateSelector);
        // Keeps today's start and stop dates, at index 7, to ask for again later.
        DateSelectorModel day = ((DateSelectorRecyclerAdapter) days.getAdapter()).get(7);
        days.scrollToPosition(8);
        layout(grid.getWindow().getDecorView());
        days.findViewHolderForAdapterPosition(8).itemView.performClick();
        assertTrue(AppDriver.await(() -> {
            List<String> t = texts(items((ViewGroup) content.getChildAt(0)));
            return !t.isEmpty() && !t.equals(today);
        }));
        List<String> tomorrow = texts(items((ViewGroup) content.getChildAt(0)));
        // A request for today's range on the first channel is sent directly, so its reply arrives
        // only after tomorrow has been chosen, as a late answer would.
        new EpgService().getEpgData(firstChannelId.getAsInt(), day.startDate, day.stopDate, 0);
        AppDriver.idle(1500);
        // The first row must still show tomorrow's items after the late reply.
        assertEquals(tomorrow, texts(items((ViewGroup) content.getChildAt(0))));
    }

    @Test
    public void grids_lateReplyForThePreviousDate_isDropped() {
        AppDriver.freshEventBus();
        AppDriver app = new AppDriver();
        Context ctx = RuntimeEnvironment.getApplication();
        AppCompatActivity grid = (AppCompatActivity) app.start(new Intent(ctx, TVGuideMultiChannelActivity.class));
        // The multi-channel activity holds the grid in a fragment tagged tvguide, whose
        // channelList gives the first channel's id.
        TVGuideMultiViewFragment f = (TVGuideMultiViewFragment) grid.getSupportFragmentManager().findFragmentByTag("tvguide");
        // The supplier is read only inside the helper after the grid has loaded, when channelList
        // is filled.
        lateReplyOfTodayDropped(grid, () -> f.channelList.get(0).getId());
        // The first grid is paused and stopped before the second is started, as leaving it would
        // do.
        app.stack.get(0).pause().stop();
        TVGuideMultiViewActivity own = (TVGuideMultiViewActivity) app.start(new Intent(ctx, TVGuideMultiViewActivity.class));
        lateReplyOfTodayDropped(own, () -> own.channelList.get(0).getId());
    }

    @Test
    public void guideAdapters_groupAddReportsEveryRow_staleTapIgnored_recommendedRowNotLive() {
        Context ctx = RuntimeEnvironment.getApplication();
        // One day, one channel, and two programs whose fifth argument differs: false for live,
        // true for rec.
        DateSelectorModel d = new DateSelectorModel("Mon", 2, "04", "Mar", "2024-03-04", "2024-03-05", "2024-03-04");
        ChannelModel ch = new ChannelModel(1, "one", "");
        EpgModel live = new EpgModel(1, "live", "2024-03-04 00:00:00", "2024-03-04 01:00:00", false, false);
        EpgModel rec = new EpgModel(2, "rec", "2024-03-04 01:00:00", "2024-03-04 02:00:00", true, false);
        // The lists are mutable ArrayLists because the adapters are given items to add, and lists
        // from List.of can't change.
        DateSelectorRecyclerAdapter dates = new DateSelectorRecyclerAdapter(ctx, new ArrayList<>(List.of(d)));
        ChannelRecyclerAdapter channels = new ChannelRecyclerAdapter(ctx, new ArrayList<>(List.of(ch)));
        TVGuideSingleProgramRecyclerAdapter programs = new TVGuideSingleProgramRecyclerAdapter(ctx, new ArrayList<>(List.of(live)));
        // a group of three added at once is reported as three new rows after the first
        List<String> inserted = new ArrayList<>();
        // One observer per adapter records each insert as start+count.
        for (RecyclerView.Adapter<?> a : List.of(dates, channels, programs)) {
            a.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
                @Override
                public void onItemRangeInserted(int start, int count) {
                    inserted.add(start + "+" + count);
                }
            });
        }
        dates.addGroupData(List.of(d, d, d));
        channels.addGroupData(List.of(ch, ch, ch));
        programs.addGroupData(List.of(rec, rec, rec));
        // Each adapter starts with one item, so three added at once must come as a single range
        // starting at 1 with a count of 3.
        assertEquals("[1+3, 1+3, 1+3]", inserted.toString());

        // taps on rows left from before the lists shrank are ignored
        List<Integer> taps = new ArrayList<>();
        // Only the date list gets a listener; it records the positions it is told about.
        dates.setItemListener((v, position, s) -> taps.add(position));
        // Both lists are laid out while each holds four items, so child 3 exists in each.
        RecyclerView dateList = list(ctx, dates), programList = list(ctx, programs);
        // The date list shrinks to one item, so the still-attached child 3 now points past the
        // data, and its click must be ignored.
        dates.resetWithData(List.of(d));
        dateList.getChildAt(3).performClick();
        programs.removeAllData();
        programList.getChildAt(3).findViewById(R.id.btn_reminder).performClick();
        // No position reached the listener, and the reminder tap on the emptied program list ends
        // without an exception.
        assertTrue(taps.isEmpty());

        // a row once bound as live, bound again to a recommended program, no longer says live
        programs.resetWithData(List.of(live, rec));
        // Index 0 is marked as current, so its binding shows the live label.
        programs.setCurrentProgramIndex(0);
        // The holder is created and bound by hand, as RecyclerView does when it reuses a row for
        // another item.
        TVGuideSingleProgramRecyclerAdapter.EpgProgramViewHolder h = programs.onCreateViewHolder(programList, 0);
        programs.onBindViewHolder(h, 0);
        assertEquals(View.VISIBLE, h.label_live.getVisibility());
        // Rebinding the same holder to the recommended program must hide the label that the
        // earlier binding showed.
        programs.onBindViewHolder(h, 1);
        assertEquals(View.GONE, h.label_live.getVisibility());
    }

    /**
     * Builds a vertical list for an adapter and lays it out at the helper's fixed size, so its
     * rows exist as children.
     */
    static RecyclerView list(Context ctx, RecyclerView.Adapter<?> a) {
        RecyclerView r = new RecyclerView(ctx);
        r.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(ctx));
        r.setAdapter(a);
        layout(r);
        return r;
    }

    static List<String> texts(List<TextView> views) {
        List<String> out = new ArrayList<>();
        for (TextView t : views) {
            out.add(t.getText().toString());
        }
        return out;
    }

    static final class DateUtilsCal {
        /**
         * Returns the app's calendar moved to the current instant; setTime changes only the time,
         * so the calendar's other settings stay as getAppCalendar gave them.
         */
        static java.util.Calendar now() {
            java.util.Calendar c = net.evvotec.app.jarvis.utils.DateUtils.getAppCalendar();
            c.setTime(new java.util.Date());
            return c;
        }
    }

    /**
     * The cast holds for grid rows and items, which sit inside FrameLayouts.
     */
    static android.widget.FrameLayout.LayoutParams lp(View v) {
        return (android.widget.FrameLayout.LayoutParams) v.getLayoutParams();
    }

    /**
     * Only TextView children are collected, so other views in a row are skipped.
     */
    static List<android.widget.TextView> items(android.view.ViewGroup row) {
        List<android.widget.TextView> out = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof android.widget.TextView) {
                out.add((android.widget.TextView) row.getChildAt(i));
            }
        }
        return out;
    }
}
