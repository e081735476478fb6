/*
 * Checks the home shell: the first-run guide, tab switching, drawer routing, cache clearing, the
 * terms and privacy pages, and the tablet exit dialog. The guide dialog needs three taps and then
 * stays away on later launches. Tabs must switch by tap or by pager swipe, with the title and the
 * analytics screen name following. The drawer opens other screens through rows for a guest or a
 * signed-in user. A long press on the app version clears only AQuery's cache, and terms and
 * privacy load stub-served pages in the web view. The helpers read the app bar title and the
 * newest analytics screen view. frames steps the main looper while drawing, because drawer slides
 * finish only during a draw.
 */
package net.evvotec.app.dltvelearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.material.tabs.TabLayout;

import java.util.List;
import java.util.Map;

import net.evvotec.app.dltvelearning.adapter.ContentTabPagerAdapter;
import net.evvotec.app.dltvelearning.login.LoginActivity;
import net.evvotec.app.dltvelearning.profile.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The first-run guide, the home shell (tabs, drawer, back), the cache purge, the terms and privacy pages. */
@RunWith(RobolectricTestRunner.class)
public class HomeShellTest {

    private static String title(HomeActivity home) {
        return ((TextView) home.findViewById(R.id.text_app_bar_title)).getText().toString();
    }

    /**
     * Walks the sent hits from newest to oldest and returns the &cd screen name of the latest
     * screenview hit, or null when none was sent.
     */
    private static String lastScreen(HomeActivity home) {
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(home).getSentHits();
        for (int i = hits.size() - 1; i >= 0; i--) {
            if ("screenview".equals(hits.get(i).get("&t"))) {
                return hits.get(i).get("&cd");
            }
        }
        return null;
    }

    /** Runs the main looper for ms while drawing the window each frame, as the display does (drawer slides settle in draw). */
    static void frames(android.app.Activity a, long ms) {
        // An off-screen 400 by 800 bitmap is only a drawing target so that draw() runs each frame.
        android.graphics.Canvas canvas = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 800, android.graphics.Bitmap.Config.ARGB_8888));
        // Steps 16 ms per frame, about 60 per second; frames(home, 600) thus runs 38 frames, at t
        // = 0, 16, ..., 592.
        for (long t = 0; t < ms; t += 16) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper(16, java.util.concurrent.TimeUnit.MILLISECONDS);
            a.getWindow().getDecorView().draw(canvas);
        }
    }

    /**
     * Removes the intent it returns from the queue, so a call that ignores the result clears out
     * starts left from earlier steps.
     */
    private static Intent nextStarted(HomeActivity home) {
        return shadowOf(home).getNextStartedActivity();
    }

    private static void clickRow(HomeActivity home, ListView list, int position) {
        // Builds the row's view from the adapter, as ListView would, and clicks it with the
        // position as its id; then lets the drawer's close animation settle.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        frames(home, 600);
    }

    @Test
    public void firstRun_guideShowsThreeImages_eachTapSlidesOne_lastTapEndsItForGood() {
        AppDriver app = new AppDriver();
        HomeActivity home = (HomeActivity) app.launch();
        // The guide is found by its fragment tag; a null here means it was not shown.
        DialogFragment guide = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("instruction_dialog");
        assertNotNull("the guide shows on a first run", guide);
        Dialog dialog = guide.getDialog();
        assertTrue(dialog.isShowing());
        View[] images = {dialog.findViewById(R.id.image_instruction1), dialog.findViewById(R.id.image_instruction2),
                dialog.findViewById(R.id.image_instruction3)};
        for (int i = 0; i < 3; i++) {
            assertEquals(View.VISIBLE, images[i].getVisibility());
            // The "already shown" flag must stay false until the third image has been tapped.
            assertFalse("not yet marked as shown before the last tap", Globals.getAlreadyShowInstruction());
            images[i].performClick();
            AppDriver.idle(600);
            assertEquals("tap " + (i + 1) + " slides its image away", View.GONE, images[i].getVisibility());
        }
        // The flag flips only after the last tap, together with the dialog being dismissed.
        assertTrue(Globals.getAlreadyShowInstruction());
        assertFalse("dismissed after the last image", dialog.isShowing());

        // the next start of the app no longer shows it
        HomeActivity again = (HomeActivity) new AppDriver().launch();
        // A fresh AppDriver launch reads the stored flag, so no guide fragment is added on the
        // second start.
        assertNull(again.getSupportFragmentManager().findFragmentByTag("instruction_dialog"));
    }

    @Test
    public void tabs_byTapAndBySwipe_switchPageTitleAndScreen() {
        AppDriver app = new AppDriver();
        HomeActivity home = (HomeActivity) app.launch();
        ViewPager pager = home.findViewById(R.id.view_pager);
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        // The tab bar has exactly four tabs.
        assertEquals(4, tabs.getTabCount());
        assertEquals("ถ่ายทอดสด", title(home));
        // The screen name in analytics must match the tab shown at launch.
        assertEquals("Live", lastScreen(home));

        tabs.getTabAt(0).view.performClick();
        AppDriver.idle(300);
        assertEquals(0, pager.getCurrentItem());
        assertEquals("หน้าหลัก", title(home));
        assertEquals("Home", lastScreen(home));
        // Tab 0 is backed by the feed fragment the HomeFeedTest tests drive.
        assertTrue(((ContentTabPagerAdapter) pager.getAdapter()).getItem(0) instanceof FeedTopicFragment);

        tabs.getTabAt(3).view.performClick();
        // Tab 3 gets a longer wait than the other taps before its checks.
        AppDriver.idle(1500);
        assertEquals(3, pager.getCurrentItem());
        assertEquals("ผังรายการ", title(home));
        assertEquals("TV Guide", lastScreen(home));

        // swipe back one page: the pager moves, the tab strip and the title follow
        pager.setCurrentItem(2, true);
        // A programmatic smooth scroll stands in for a swipe; the tab strip and title must follow
        // the pager, not the other way round.
        AppDriver.idle(600);
        assertEquals(2, tabs.getSelectedTabPosition());
        assertEquals("ถ่ายทอดสด", title(home));
        assertEquals("Live", lastScreen(home));
        pager.setCurrentItem(1, true);
        AppDriver.idle(600);
        assertEquals(1, tabs.getSelectedTabPosition());
        assertEquals("ย้อนหลัง", title(home));
        assertEquals("VOD", lastScreen(home));
        // The activity's own record of the selected tab follows the pager too.
        assertEquals(1, home.getCurrentSelectedTab());
    }

    @Test
    public void drawer_rowsRouteToScreens_behindLoginGate_backClosesDrawerFirst() {
        AppDriver app = new AppDriver();
        HomeActivity home = (HomeActivity) app.launch();
        frames(home, 2500); // the first-run drawer peek opens and closes again
        View drawer = home.findViewById(R.id.navigation_drawer);
        ListView rows = home.findViewById(R.id.menu_listview);
        // Drops any start queued during launch so the later asserts see only the drawer's starts.
        nextStarted(home);

        // the burger in the tool bar opens the drawer
        home.findViewById(R.id.burger_menu).performClick();
        frames(home, 600);
        // The burger button must open the drawer view inside the DrawerLayout.
        assertTrue(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(drawer));
        List<String> shown = AppDriver.texts(drawer);
        // The guest label and the login row prove that no user is signed in yet.
        assertTrue(shown.toString(), shown.contains("ผู้เยี่ยมชม"));
        assertTrue(shown.contains("เข้าสู่ระบบ"));
        // The drawer list has exactly five rows, whose titles follow.
        assertEquals(5, rows.getCount());
        for (String row : new String[] {"ข้อมูลส่วนตัว", "รายการเตือน", "ความสนใจ", "ข้อกำหนดการใช้งาน", "นโยบายความเป็นส่วนตัว"}) {
            assertTrue(row, shown.contains(row));
        }

        // Back closes the drawer first and keeps the app
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // Back is consumed while the drawer is open, so it closes the drawer and leaves the
        // activity running.
        frames(home, 600);
        assertFalse(((DrawerLayout) home.findViewById(R.id.drawer_layout)).isDrawerOpen(drawer));
        assertFalse(home.isFinishing());

        // guest: reminder and interest ask to log in, profile, header and login row open the login screen
        for (int row : new int[] {1, 2}) {
            // Rows 1 and 2 need an account: for a guest they show a login prompt dialog and start
            // nothing.
            clickRow(home, rows, row);
            Dialog ask = ShadowDialog.getLatestDialog();
            assertTrue(ask.isShowing());
            assertTrue(AppDriver.texts(ask.getWindow().getDecorView()).contains("กรุณาเข้าสู่ระบบเพื่อใช้งานส่วนนี้"));
            assertNull(nextStarted(home));
            // Dismissing the prompt keeps the second round's getLatestDialog from returning a
            // stale dialog.
            ask.dismiss();
        }
        // Row 0 for a guest goes straight to the login screen, as the header and the login row do.
        clickRow(home, rows, 0);
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        home.findViewById(R.id.menu_header_profile).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        home.findViewById(R.id.menu_login_item).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        AppDriver.idle(300);
        // Clears whatever the last click or the idle time queued.
        nextStarted(home);

        // signed in (back from the login screen): the rows open their screens, the last row logs out
        String email = "drawer" + System.nanoTime() + "@example.com";
        AppDriver.signIn(email, "Drawer User");
        // Runs the top activity through pause and resume, as a return from the login screen would,
        // so the drawer picks up the signed-in user.
        app.stack.get(app.stack.size() - 1).pause().resume();
        AppDriver.idle(300);
        assertTrue(AppDriver.texts(home.findViewById(R.id.menu_header_profile)).contains("Drawer User"));
        // For a signed-in user the login row's title changes to the logout text.
        assertEquals("ออกจากระบบ", ((TextView) home.findViewById(R.id.row_login_title)).getText().toString());
        // Signed in, row 1 opens reminders, row 2 interests and row 0 the about page.
        clickRow(home, rows, 1);
        assertEquals(ReminderActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        clickRow(home, rows, 2);
        assertEquals(MemberInterestActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        clickRow(home, rows, 0);
        assertEquals(AboutActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        // Tapping the login row now logs out: the login screen opens and the stored Firebase UID
        // becomes empty.
        home.findViewById(R.id.menu_login_item).performClick();
        AppDriver.idle(300);
        assertEquals(LoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
        assertEquals("", Globals.getFirebaseUID());

        // on a phone, Back with nothing open leaves the app
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With the drawer closed on a phone, Back finishes the activity without asking.
        assertTrue(home.isFinishing());
    }

    @Test
    public void drawer_longPressOnAppVersion_clearsImageCaches() throws Exception {
        AppDriver app = new AppDriver();
        HomeActivity home = (HomeActivity) app.launch();
        // One file goes into AQuery's cache directory, and another goes straight into the app's
        // cache dir as a control.
        java.io.File cached = new java.io.File(com.androidquery.util.AQUtility.getCacheDir(home), "image-cache-file");
        java.nio.file.Files.write(cached.toPath(), new byte[1024]);
        java.io.File others = new java.io.File(home.getCacheDir(), "not-aquery-file");
        java.nio.file.Files.write(others.toPath(), new byte[1024]);
        home.findViewById(R.id.burger_menu).performClick();
        frames(home, 600);
        // performLongClick returns true only if a long-click handler took the event.
        assertTrue(home.findViewById(R.id.text_app_version).performLongClick());
        AppDriver.idle(300);
        assertEquals("Disk and Memory Cache Cleared", ShadowToast.getTextOfLatestToast());
        // The clear removes AQuery's cached file but leaves the control file in place.
        assertFalse("AQuery's file cache is emptied", cached.exists());
        assertTrue("files of others in cache/ stay", others.exists());
    }

    @Test
    public void drawer_termsAndPrivacy_openTheirPagesInTheWebView() throws Exception {
        AppDriver app = new AppDriver();
        HomeActivity home = (HomeActivity) app.launch();
        ListView rows = home.findViewById(R.id.menu_listview);
        // Each case gives a drawer row index, the page title it must show and the path the loaded
        // URL must end with.
        String[][] cases = {{"3", "ข้อกำหนดการใช้งาน", "/pages/terms.html"}, {"4", "นโยบายความเป็นส่วนตัว", "/pages/privacy.html"}};
        for (String[] c : cases) {
            // Drains starts left by the previous round so follow picks up this row's page.
            nextStarted(home);
            home.findViewById(R.id.burger_menu).performClick();
            AppDriver.idle(600);
            clickRow(home, rows, Integer.parseInt(c[0]));
            // AppDriver.follow starts the web view activity that the row click queued.
            WebViewActivity web = (WebViewActivity) app.follow();
            assertEquals(c[1], web.getTitle().toString());
            android.webkit.WebView view = web.findViewById(R.id.webView);
            // Robolectric's WebView shadow records the URL passed to loadUrl instead of loading
            // it.
            String url = shadowOf(view).getLastLoadedUrl();
            assertTrue(url, url.endsWith(c[2]));
            assertTrue(view.getSettings().getJavaScriptEnabled());
            // the page at that address is the one the stub server serves
            java.net.URL served = new java.net.URL("http://127.0.0.1:" + AppDriver.PORT + new java.net.URL(url).getPath());
            java.net.HttpURLConnection http = (java.net.HttpURLConnection) served.openConnection();
            assertEquals(200, http.getResponseCode());
            assertTrue(new String(http.getInputStream().readAllBytes(), "UTF-8").contains("<html"));
            // Back on the web page finishes the activity and returns to the drawer.
            web.onBackPressed();
            assertTrue(web.isFinishing());
        }
    }

    /**
     * A 600dp-wide screen makes this a tablet run, where Back shows an exit dialog.
     */
    @Test
    @Config(qualifiers = "w600dp-h960dp-hdpi")
    public void back_onTablet_asksBeforeLeaving() {
        AppDriver app = new AppDriver();
        HomeActivity home = (HomeActivity) app.launch();
        AppDriver.idle(2500);
        // The first Back is consumed and the activity keeps running while the exit dialog is
        // shown.
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        AppDriver.idle(300);
        assertFalse(home.isFinishing());
        DialogFragment ask = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("exit_dialog");
        assertNotNull(ask);
        ((androidx.appcompat.app.AlertDialog) ask.getDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(300);
        // Only the dialog's positive button finishes the activity.
        assertTrue(home.isFinishing());
    }
}
