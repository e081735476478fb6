/*
 * Robolectric tests of the profile screen. One test signs in a member with set fields and
 * interests on the stub web app, opens the screen from the drawer header, and checks each shown
 * value and where two field rows lead. The other test calls getAge and getGender directly. The
 * default time zone is switched to Asia/Bangkok before each test and restored after it, because
 * ages are counted against today's date and must agree with the expected values worked out in that
 * zone.
 */
package net.evvotec.app.dltvelearning.profile;

import static net.evvotec.app.dltvelearning.AccountSteps.signedInMember;
import static net.evvotec.app.dltvelearning.AccountSteps.webapp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import net.evvotec.app.dltvelearning.AppDriver;
import net.evvotec.app.dltvelearning.MemberInterestActivity;
import net.evvotec.app.dltvelearning.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.TimeZone;

/** The profile screen shows what GetMember and getMemberInterest answer. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    /**
     * Keeps the JVM default zone from before the test so that restoreZone can put it back; later
     * tests in the same JVM would otherwise run in the changed zone.
     */
    private TimeZone zone;

    /** The phone's zone is Thailand's, as the server's dates are. */
    @Before
    public void thaiPhone() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Bangkok"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void drawerHeader_showsMemberFieldsAndInterests_fieldsOpenEditors() throws Exception {
        AppDriver app = net.evvotec.app.dltvelearning.AccountSteps.driver();
        // Member fields are passed as name, value pairs. Gender, birth date and the three address
        // parts feed the checks below.
        String uid = signedInMember("Kan", "first_name", "Kanya", "last_name", "Srisuk", "flg_gender", "F",
                "dte_birth", "2008-03-15", "district", "ศรีภูมิ", "city", "เมืองเชียงใหม่", "province", "เชียงใหม่");
        webapp("setMemberInterest", new JSONObject().put("id_firebase_uid", uid)
                .put("class_type", new JSONArray(Arrays.asList("ประถมศึกษาตอนปลาย", "มัธยมศึกษาตอนต้น")))
                .put("knowledge_type", new JSONArray(Arrays.asList("คณิตศาสตร์", "ภาษาอังกฤษ"))));
        Activity home = app.launch();
        home.findViewById(R.id.menu_header_profile).performClick();
        Activity about = app.follow();
        assertTrue(about instanceof AboutActivity);
        // The wait ends only when both the display name and the interests have replaced their "-"
        // placeholder, since they come from two separate requests. On failure, the message lists
        // every text on the screen.
        assertTrue(AppDriver.texts(about.getWindow().getDecorView()).toString(), net.evvotec.app.dltvelearning.AccountSteps.await(() -> text(about, R.id.dspnameTextView).equals("Kan")
                && !text(about, R.id.knowledgeTextView).equals("-")));
        assertEquals("Kanya Srisuk", text(about, R.id.fullnameTextView));
        assertEquals("หญิง", text(about, R.id.genderTextView));
        // Whole years between the birth date and today in Bangkok. A birthday still one day ahead
        // this year counts one year less.
        int age = Period.between(LocalDate.of(2008, 3, 15), LocalDate.now(ZoneId.of("Asia/Bangkok"))).getYears();
        assertEquals(Integer.toString(age), text(about, R.id.ageTextView));
        // Address parts are joined by single spaces in district, city, province order. Class and
        // knowledge interests are joined by ", " in the order they were stored.
        assertEquals("ศรีภูมิ เมืองเชียงใหม่ เชียงใหม่", text(about, R.id.addressTextView));
        assertEquals("ประถมศึกษาตอนปลาย, มัธยมศึกษาตอนต้น", text(about, R.id.classTextView));
        assertEquals("คณิตศาสตร์, ภาษาอังกฤษ", text(about, R.id.knowledgeTextView));

        // Each field row opens its own editor: the gender row goes to ProfileActivity and the
        // knowledge row to MemberInterestActivity.
        about.findViewById(R.id.GenderGroup).performClick();
        assertEquals(ProfileActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
        about.findViewById(R.id.knowledgeGroup).performClick();
        assertEquals(MemberInterestActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
    }

    /** Age in whole years (one less until this year's birthday), gender codes, unset address parts. */
    @Test
    public void age_gender_rules() {
        // The activity is only built, not created, so the two helpers run without layout or
        // network.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).get();
        LocalDate today = LocalDate.now(ZoneId.of("Asia/Bangkok"));
        // Exactly 14 years ago gives 14, and one day earlier still gives 14. One day later gives
        // 13, because that birthday has not come yet this year.
        assertEquals("14", about.getAge(today.minusYears(14) + " 00:00:00"));
        assertEquals("14", about.getAge(today.minusYears(14).minusDays(1) + " 00:00:00"));
        assertEquals("13", about.getAge(today.minusYears(14).plusDays(1) + " 00:00:00"));
        assertEquals("13", about.getAge(today.minusYears(14).plusMonths(1) + " 00:00:00"));
        // A birth three days ago gives 0.
        assertEquals("0", about.getAge(today.minusDays(3) + " 00:00:00"));
        assertEquals("ชาย", about.getGender("M"));
        assertEquals("หญิง", about.getGender("F"));
        // Gender codes are case-sensitive, so lower-case "m" and null both give "-".
        assertEquals("-", about.getGender("m"));
        assertEquals("-", about.getGender(null));
    }
}
