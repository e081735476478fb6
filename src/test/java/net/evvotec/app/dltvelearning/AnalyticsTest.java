/*
 * Starts the app under Robolectric against the local stub server and checks that analytics arrive
 * in three places: the hits GoogleAnalytics records, the "FA" messages ShadowLog captures, and the
 * lines the server returns from /logs/lines. logLines selects the server's lines by event_data,
 * and faEvents selects log messages by their prefix. Each test waits for lines from the server
 * with AppDriver.await. Earlier lines are kept out of the checks either by counting before acting
 * or by labels made unique with nanoTime.
 */
package net.evvotec.app.dltvelearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.evvotec.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** Screens and events reach Google Analytics, Firebase Analytics and the log server. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private static JsonObject get(String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + AppDriver.PORT + path).openStream()) {
            // Wrapping the reply as {"a": ...} lets a top-level array or object parse the same
            // way. Callers read the reply under key a.
            return JsonParser.parseString("{\"a\":" + new String(in.readAllBytes(), "UTF-8") + "}").getAsJsonObject();
        }
    }

    private static List<JsonObject> logLines(String eventData) throws Exception {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : get("/logs/lines").getAsJsonArray("a")) {
            JsonObject o = e.getAsJsonObject();
            // This matches the whole event_data value, not a substring.
            if (eventData.equals(o.get("event_data").getAsString())) {
                out.add(o);
            }
        }
        return out;
    }

    private static List<String> faEvents() {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem l : ShadowLog.getLogs()) {
            if ("FA".equals(l.tag) && l.msg.startsWith("Logging event (FE): ")) {
                // The prefix is cut off, so each entry starts with the event name, which is what
                // the checks below expect.
                out.add(l.msg.substring("Logging event (FE): ".length()));
            }
        }
        return out;
    }

    @Test
    public void swipeOfLiveCategory_reachesGoogleAndFirebaseAnalytics_andLogServer_withInstallIdAndIp() throws Exception {
        // what the device grants at install (the manifest's normal permissions), and adb's log.tag.FA VERBOSE
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.INTERNET",
                "android.permission.ACCESS_NETWORK_STATE", "android.permission.WAKE_LOCK");
        // Verbose FA messages reach ShadowLog only when this level is set.
        ShadowLog.setLoggable("FA", Log.VERBOSE);
        AppDriver app = new AppDriver();
        HomeActivity home = (HomeActivity) app.launch();
        // Gives the home screen a second of app time to attach its fragments before they are
        // searched.
        AppDriver.idle(1000);
        LiveTabFragment live = null;
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof LiveTabFragment) {
                live = (LiveTabFragment) f;
            }
        }
        // live is used without a null check, so the test throws if no LiveTabFragment is attached.
        ViewPager categories = live.getView().findViewById(R.id.view_pager);
        String label = categories.getAdapter().getPageTitle(1).toString();
        // Lines with this page title may already be on the server. Counting them first lets the
        // test demand exactly one more.
        int before = logLines(label).size();

        categories.setCurrentItem(1, true);
        // The result of await is not checked, so if the line never comes the assertions below fail
        // instead.
        AppDriver.await(() -> {
            try {
                return logLines(label).size() > before;
            } catch (Exception e) {
                return false;
            }
        });

        // Google Analytics: the Live screen, then the category event
        List<Map<String, String>> hits = GoogleAnalytics.getInstance(home).getSentHits();
        boolean screen = false, event = false;
        for (Map<String, String> h : hits) {
            // The &t, &cd, &ea, &ec and &el keys are Google Analytics hit parameters: hit type,
            // screen name, action, category and label. Because of |=, each flag needs only one
            // matching hit, in any order.
            screen |= "screenview".equals(h.get("&t")) && "Live".equals(h.get("&cd"));
            event |= "event".equals(h.get("&t")) && label.equals(h.get("&el")) && "PageSelected".equals(h.get("&ea"))
                    && "page_action_select_program_catergory".equals(h.get("&ec"));
        }
        assertTrue(hits.toString(), screen && event);

        // Firebase Analytics (the served SDK) logs both
        List<String> fa = faEvents();
        assertTrue(fa.toString(), fa.stream().anyMatch(m -> m.startsWith("Screen,") && m.contains("screeName=Live")));
        assertTrue(fa.toString(), fa.stream().anyMatch(m -> m.startsWith("page_action_select_program_catergory,")
                && m.contains("Data=" + label) && m.contains("Action=PageSelected")));

        // the log server got the line, with this installation's id and the address the IP lookup gave
        List<JsonObject> lines = logLines(label);
        assertEquals(before + 1, lines.size());
        JsonObject line = lines.get(lines.size() - 1);
        // The expected address is read from the same server path, so the test does not depend on a
        // real address.
        String ip = get("/ipify/?format=json").getAsJsonObject("a").get("ip").getAsString();
        assertEquals(ip, line.get("ip_address").getAsString());
        assertEquals(Utils.getAppInstallationId(home), line.get("uuid").getAsString());
        // A hyphenated UUID string is 36 characters long: 32 hex digits and 4 hyphens.
        assertEquals(36, line.get("uuid").getAsString().length());
        assertEquals("Live", line.get("event_screen").getAsString());
        assertEquals("page_action_select_program_catergory", line.get("event_action").getAsString());
        // It is empty because the AppDriver constructor signs the user out and this test never
        // signs in.
        assertEquals("", line.get("id_firebase_uid").getAsString());
    }

    @Test
    public void tcAnalytic_dropsOnlyBackToBackScreenRepeats_prefixesChannel_andLogsNothingForAClosedScreen() throws Exception {
        // Built only for its side effects: the server is started, Firebase is set up, and the user
        // is signed out.
        new AppDriver();
        Activity act = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        TCAnalytic analytic = TCAnalytic.Companion.getInstant(act);
        GoogleAnalytics ga = GoogleAnalytics.getInstance(act);
        // Hits sent before this point are left out of the comparison.
        int from = ga.getSentHits().size();
        // Unique names keep a screen sent by an earlier test from counting as a repeat. Of a, a,
        // b, a only the second a is dropped, because b comes between the other two.
        String a = "ScreenA" + System.nanoTime(), b = "ScreenB" + System.nanoTime();
        for (String s : new String[] {a, a, b, a}) {
            analytic.sendScreens(s);
        }
        List<String> screens = new ArrayList<>();
        List<Map<String, String>> hits = ga.getSentHits();
        for (Map<String, String> h : hits.subList(from, hits.size())) {
            screens.add(h.get("&cd"));
        }
        assertEquals(List.of(a, b, a), screens);

        String data = "data" + System.nanoTime();
        // With channel "CH" the label becomes "CH," plus data. With an empty channel it stays as
        // data. The last argument reaches the server as item_index.
        analytic.sendEvents("S", "cat_x", "act", data, "CH", "", "", "", 3);
        analytic.sendEvents("S", "cat_x", "act", data + "-2", "", "", "", "", 4);
        hits = ga.getSentHits();
        assertEquals("CH," + data, hits.get(hits.size() - 2).get("&el"));
        assertEquals(data + "-2", hits.get(hits.size() - 1).get("&el"));
        AppDriver.await(() -> {
            try {
                return logLines(data).size() == 1 && logLines(data + "-2").size() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(3, logLines(data).get(0).get("item_index").getAsInt());
        assertEquals("CH", logLines(data).get(0).get("nam_channel_th").getAsString());

        // once the screen is finishing, no log line leaves (Google Analytics still gets the hit)
        act.finish();
        String late = "late" + System.nanoTime();
        analytic.sendEvents("S", "cat_x", "act", late, "", "", "", "", 0);
        // Leaves 1.5 s of app time for a line that was sent anyway to arrive before checking that
        // none came.
        AppDriver.idle(1500);
        assertEquals(0, logLines(late).size());
        assertEquals(late, ga.getSentHits().get(ga.getSentHits().size() - 1).get("&el"));
    }
}
