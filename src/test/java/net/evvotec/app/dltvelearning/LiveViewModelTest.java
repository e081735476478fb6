/*
 * Checks two LiveViewModel rules. The private grouping method is called by reflection on
 * hand-built feeds whose end times lie a set number of milliseconds ahead. After that call the
 * posted tab list, the per-type feed map and the next reload time are checked, and an empty input
 * is checked too. The auto-update test starts a reload and advances the main looper's clock. It
 * shows that a new list arrives only after six minutes, and that none arrives once
 * stopAutoUpdateLive has been called.
 */
package net.evvotec.app.dltvelearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import net.evvotec.app.dltvelearning.model.CommunityItem;
import net.evvotec.app.dltvelearning.webapi.datamodel.FeedModel;

/** The Live tab's rules: live feeds grouped into tabs by program type, and when the live feed is fetched again. */
@RunWith(RobolectricTestRunner.class)
public class LiveViewModelTest {

    /**
     * Sets epg_stop to now plus stopInMs, formatted to the second in GMT+07:00; for example 90_000
     * gives an end 90 s ahead, with the milliseconds dropped by the format.
     */
    private static FeedModel feed(String title, String community, long stopInMs) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT+07:00"));
        FeedModel m = new FeedModel();
        m.setNam_epg_th(title);
        m.setCommunity(community);
        m.setEpg_stop(f.format(new Date(System.currentTimeMillis() + stopInMs)));
        return m;
    }

    private static ArrayList<String> titles(ArrayList<FeedModel> feeds) {
        ArrayList<String> out = new ArrayList<>();
        for (FeedModel m : feeds) {
            out.add(m.getNam_epg_th());
        }
        return out;
    }

    @Test
    public void liveFeeds_groupedByProgramType_recommendedFirstOthersLast_nextStopIsNearestBeyond30s() throws Exception {
        LiveViewModel vm = new LiveViewModel();
        ArrayList<FeedModel> feeds = new ArrayList<>(Arrays.asList(
                feed("m1", "คณิตศาสตร์", 20_000),          // stops within 30 s: not a reload time
                feed("t1", "ภาษาไทย", 300_000),
                feed("x1", "ชมรมดาราศาสตร์", 90_000),       // no such program type: "others"
                feed("m2", "คณิตศาสตร์", 600_000),
                feed("k1", "อนุบาลศึกษา", 400_000)));
        Method group = LiveViewModel.class.getDeclaredMethod("feedsToLiveFeedByProgramTypes", ArrayList.class);
        group.setAccessible(true);
        long before = System.currentTimeMillis();
        group.invoke(vm, feeds);
        // Idling the main looper lets values posted to the main thread arrive before getValue
        // reads them.
        ShadowLooper.idleMainLooper();

        ArrayList<Integer> tabIds = new ArrayList<>();
        for (CommunityItem c : vm.getLiveProgramTypes().getValue()) {
            tabIds.add(c.program_type_id);
        }
        // Type ids come out as 99 first, then 1, 2 and 11 in the order their feeds appear, then 12
        // last even though x1 is third in the input.
        assertEquals("recommended, types in first-seen order, others last", Arrays.asList(99, 1, 2, 11, 12), tabIds);
        HashMap<String, ArrayList<FeedModel>> byType = vm.getLiveFeedByProgramTypes().getValue();
        // Type 99 holds every feed in input order, m1 included, so the 30 s rule affects only the
        // reload time and not the grouping.
        assertEquals(Arrays.asList("m1", "t1", "x1", "m2", "k1"), titles(byType.get("99")));
        assertEquals(Arrays.asList("m1", "m2"), titles(byType.get("1")));
        assertEquals(Arrays.asList("t1"), titles(byType.get("2")));
        assertEquals(Arrays.asList("k1"), titles(byType.get("11")));
        assertEquals(Arrays.asList("x1"), titles(byType.get("12")));
        assertNull("a type with no program on air has no feed", byType.get("3"));
        // the next reload time is the nearest programme end more than 30 s ahead (x1 at +90 s)
        long next = vm.getTimeNextEpgStop() - before;
        // epg_stop loses its milliseconds and before is read just ahead of the call, so the gap
        // can fall slightly under 90 000 ms; the window from 88 000 to 91 000 allows for both.
        assertTrue("next stop " + next, next > 88_000 && next <= 91_000);

        // nothing on air: no tabs are posted and the next check comes 30 s later
        LiveViewModel empty = new LiveViewModel();
        group.invoke(empty, new ArrayList<FeedModel>());
        ShadowLooper.idleMainLooper();
        assertNull(empty.getLiveProgramTypes().getValue());
        // The bounds show this duration is in seconds: 29 to 30 allows for a second boundary
        // crossed since the call.
        assertTrue(empty.durationNextEpgStop() >= 29 && empty.durationNextEpgStop() <= 30);
    }

    @Test
    public void autoUpdate_refetchesTheLiveFeedEverySixMinutes() {
        new AppDriver();
        LiveViewModel vm = new LiveViewModel();
        // The rest of the test depends on this call, with true, starting the periodic refetch.
        vm.reloadLiveFeedModels(true);
        assertTrue(AppDriver.await(() -> vm.getLiveFeedModels().getValue() != null));
        ArrayList<FeedModel> first = vm.getLiveFeedModels().getValue();
        ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
        AppDriver.idle(500);
        // Reference identity shows that no new list was set during the first 5 min 0.5 s.
        assertTrue("not before six minutes", first == vm.getLiveFeedModels().getValue());
        // 61 s more takes the clock to 6 min 1.5 s, just past the six-minute mark.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertTrue(AppDriver.await(() -> vm.getLiveFeedModels().getValue() != first));

        // once stopped, nothing is fetched any more
        ArrayList<FeedModel> second = vm.getLiveFeedModels().getValue();
        vm.stopAutoUpdateLive();
        ShadowLooper.idleMainLooper(7, TimeUnit.MINUTES);
        AppDriver.idle(500);
        // Confirms the refresh really replaced the list, so the identity check after 7 more
        // minutes has meaning.
        assertNotSame(first, second);
        assertTrue(second == vm.getLiveFeedModels().getValue());
    }
}
