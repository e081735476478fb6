/*
 * Drives the interest screen reached from the drawer, a two-page pager whose first tab lists class
 * types and second knowledge types as check boxes. Each test seeds stored interests through
 * webapp, opens the screen, toggles boxes, and saves from page 2. It then reads the stored
 * interests back the same way. The first test also follows the saved choice into
 * Globals.getInterestTag and the JSON body of the home feed request. The other two set
 * stubserver.fail to one call's name for the screen's lifetime and check what save keeps.
 */
package net.evvotec.app.dltvelearning;

import static net.evvotec.app.dltvelearning.AccountSteps.signedInMember;
import static net.evvotec.app.dltvelearning.AccountSteps.webapp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import okio.Buffer;

/** Choose interests from the drawer; the choice is stored and the home feed asks with it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h900dp")
public class MemberInterestTest {

    /** The check boxes of one tab (0 class types, 1 knowledge types), in list order. */
    private static List<CheckBox> boxes(Activity a, int tab) {
        // Takes each MemberInterestFragment whose ARG_INTEREST_TYPE argument equals tab and reads
        // its RecyclerView children; only attached rows are children, so a row scrolled out of
        // view would be missing.
        List<CheckBox> out = new ArrayList<>();
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof MemberInterestFragment && f.getArguments().getInt(MemberInterestFragment.Companion.getARG_INTEREST_TYPE()) == tab) {
                ViewGroup list = f.requireView().findViewById(R.id.recycler_view_interest);
                for (int i = 0; i < list.getChildCount(); i++) {
                    out.add(list.getChildAt(i).findViewById(R.id.checkBox));
                }
            }
        }
        return out;
    }

    private static CheckBox box(Activity a, int tab, String title) {
        for (CheckBox b : boxes(a, tab)) {
            if (b.getText().toString().equals(title)) {
                return b;
            }
        }
        // Throwing here makes a missing title fail with its name instead of a later
        // NullPointerException.
        throw new AssertionError(title + " not listed");
    }

    private static List<String> strings(JSONArray a) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            out.add(a.getString(i));
        }
        return out;
    }

    @Test
    public void drawerInterest_showsChoices_savesThem_andHomeFeedSendsThemAsTags() throws Exception {
        AppDriver app = net.evvotec.app.dltvelearning.AccountSteps.driver();
        String uid = signedInMember("Ton");
        webapp("setMemberInterest", new JSONObject().put("id_firebase_uid", uid)
                .put("class_type", new JSONArray(Arrays.asList("ประถมศึกษาตอนต้น")))
                .put("knowledge_type", new JSONArray(Arrays.asList("ภาษาไทย"))));
        Activity home = app.launch();
        AccountSteps.tapDrawerItem(home, "interest");
        Activity interest = app.follow();
        assertTrue(interest instanceof MemberInterestActivity);
        // 5 class rows and 8 knowledge rows are expected once both lists load; if the wait times
        // out, the message prints both counts and every text on screen.
        boolean loaded = net.evvotec.app.dltvelearning.AccountSteps.await(() -> boxes(interest, 0).size() == 5 && boxes(interest, 1).size() == 8);
        assertTrue(boxes(interest, 0).size() + " " + boxes(interest, 1).size() + AppDriver.texts(interest.getWindow().getDecorView()), loaded);
        assertTrue(box(interest, 0, "ประถมศึกษาตอนต้น").isChecked());
        assertFalse(box(interest, 0, "อนุบาล").isChecked());
        assertTrue(box(interest, 1, "ภาษาไทย").isChecked());

        // Two unticked class types are ticked and the seeded one is unticked, so the stored class
        // list should become exactly those two.
        box(interest, 0, "มัธยมศึกษาตอนปลาย").performClick();
        box(interest, 0, "อนุบาล").performClick();
        box(interest, 0, "ประถมศึกษาตอนต้น").performClick();
        // The save button is used only after Next has moved the pager to page 2 and 300 ms have
        // passed.
        interest.findViewById(R.id.button_next).performClick();
        AppDriver.idle(300);
        assertEquals(1, ((ViewPager) interest.findViewById(R.id.view_pager_social)).getCurrentItem());
        assertEquals(View.VISIBLE, interest.findViewById(R.id.button_save).getVisibility());
        box(interest, 1, "วิทยาศาสตร์และเทคโนโลยี").performClick();
        interest.findViewById(R.id.button_save).performClick();
        assertTrue(net.evvotec.app.dltvelearning.AccountSteps.await(() -> "บันทึกเรียบร้อยแล้ว".equals(ShadowToast.getTextOfLatestToast())));
        // Still open right after the toast but finishing within another 2100 ms shows that the
        // screen closes itself some time after a successful save.
        assertFalse(interest.isFinishing());
        AppDriver.idle(2100);
        assertTrue(interest.isFinishing());

        JSONObject saved = webapp("getMemberInterest", new JSONObject().put("id_firebase_uid", uid)).getJSONObject("data");
        // Stored order differs from tap order: the title tapped second is stored first.
        assertEquals(Arrays.asList("อนุบาล", "มัธยมศึกษาตอนปลาย"), strings(saved.getJSONArray("class_type")));
        assertEquals(Arrays.asList("ภาษาไทย", "วิทยาศาสตร์และเทคโนโลยี"), strings(saved.getJSONArray("knowledge_type")));

        HashSet<String> tags = new HashSet<>(Arrays.asList("อนุบาล", "มัธยมศึกษาตอนปลาย", "ภาษาไทย", "วิทยาศาสตร์และเทคโนโลยี"));
        // Sets are compared because order is not asserted; the tags combine both class and
        // knowledge picks.
        assertEquals(tags, new HashSet<>(Globals.getInterestTag()));
        Field f = HomeActivity.class.getDeclaredField("mFeedTopicFragment");
        f.setAccessible(true);
        Buffer body = new Buffer();
        ((FeedTopicFragment) f.get(home)).callFromReloadFeedTopicList().request().body().writeTo(body);
        JSONObject request = new JSONObject(body.readUtf8());
        assertEquals(tags, new HashSet<>(strings(request.getJSONArray("tag"))));
        assertEquals(uid, request.getString("id_firebase_uid"));
    }

    @Test
    public void knowledgeCatalogueUnavailable_saveKeepsTheStoredKnowledgeTypes() throws Exception {
        AppDriver app = AccountSteps.driver();
        String uid = signedInMember("Nok");
        webapp("setMemberInterest", new JSONObject().put("id_firebase_uid", uid)
                .put("class_type", new JSONArray(Arrays.asList("อนุบาล")))
                .put("knowledge_type", new JSONArray(Arrays.asList("ภาษาไทย", "คณิตศาสตร์"))));
        // The property holds the knowledge-type call's name; finally clears it so a failed
        // assertion cannot leave it set for later tests.
        System.setProperty("stubserver.fail", "getKnowledgeType");
        try {
            Activity home = app.launch();
            AccountSteps.tapDrawerItem(home, "interest");
            Activity interest = app.follow();
            assertTrue(AccountSteps.await(() -> boxes(interest, 0).size() == 5));
            // No knowledge rows are listed while that call is named.
            assertEquals(0, boxes(interest, 1).size());

            // Only one class type is added; the knowledge page has no boxes to touch.
            box(interest, 0, "ประถมศึกษาตอนต้น").performClick();
            interest.findViewById(R.id.button_next).performClick();
            AppDriver.idle(300);
            interest.findViewById(R.id.button_save).performClick();
            assertTrue(AccountSteps.await(() -> "บันทึกเรียบร้อยแล้ว".equals(ShadowToast.getTextOfLatestToast())));
        } finally {
            System.clearProperty("stubserver.fail");
        }
        JSONObject saved = webapp("getMemberInterest", new JSONObject().put("id_firebase_uid", uid)).getJSONObject("data");
        // The class list gains the new pick after the seeded one.
        assertEquals(Arrays.asList("อนุบาล", "ประถมศึกษาตอนต้น"), strings(saved.getJSONArray("class_type")));
        // The seeded knowledge list survives unchanged even though no knowledge box was shown when
        // saving.
        assertEquals(Arrays.asList("ภาษาไทย", "คณิตศาสตร์"), strings(saved.getJSONArray("knowledge_type")));
    }

    @Test
    public void savedPicksUnavailable_warns_andSaveKeepsTheStoredPicks() throws Exception {
        AppDriver app = AccountSteps.driver();
        String uid = signedInMember("Pim");
        webapp("setMemberInterest", new JSONObject().put("id_firebase_uid", uid)
                .put("class_type", new JSONArray(Arrays.asList("อนุบาล")))
                .put("knowledge_type", new JSONArray(Arrays.asList("ภาษาไทย"))));
        // This time the call that reads the saved picks is named, so the screen cannot load the
        // member's choices.
        System.setProperty("stubserver.fail", "getMemberInterest");
        try {
            Activity home = app.launch();
            AccountSteps.tapDrawerItem(home, "interest");
            Activity interest = app.follow();
            // The warning bar is awaited before going on, since it is the visible sign of the
            // failed load.
            assertTrue("warned", AccountSteps.await(() -> interest.findViewById(R.id.warning_bar).getVisibility() == View.VISIBLE));
            interest.findViewById(R.id.button_next).performClick();
            AppDriver.idle(300);
            interest.findViewById(R.id.button_save).performClick();
            // 2500 ms is longer than the 2100 ms within which a successful save closed the screen,
            // so still being open shows this save did not complete.
            AppDriver.idle(2500);
            assertFalse(interest.isFinishing());
        } finally {
            System.clearProperty("stubserver.fail");
        }
        JSONObject saved = webapp("getMemberInterest", new JSONObject().put("id_firebase_uid", uid)).getJSONObject("data");
        // Both stored lists equal the seed, so nothing was written over them.
        assertEquals(Arrays.asList("อนุบาล"), strings(saved.getJSONArray("class_type")));
        assertEquals(Arrays.asList("ภาษาไทย"), strings(saved.getJSONArray("knowledge_type")));
    }
}
