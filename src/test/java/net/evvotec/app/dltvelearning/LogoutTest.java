/*
 * Signs a member in through the login screen, then adds one reminder, which must produce one
 * stored entry and one alarm. The test then taps the same drawer row again and checks the
 * sign-out. There must be no Firebase user, empty e-mail, password and provider id, and the
 * display name Guest. No reminders may be stored, no alarms scheduled, and LoginActivity must have
 * started.
 */
package net.evvotec.app.dltvelearning;

import static net.evvotec.app.dltvelearning.AccountSteps.signedInMember;
import static net.evvotec.app.dltvelearning.AccountSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;

import net.evvotec.app.dltvelearning.login.LoginActivity;
import net.evvotec.lib.media.util.EpisodeHolder;
import net.evvotec.util.ReminderUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

/** The drawer's row logs a signed-in user out of everything and opens login. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Test
    public void drawerRow_signsOut_clearsPrefsAndReminders_opensLogin() throws Exception {
        AppDriver app = net.evvotec.app.dltvelearning.AccountSteps.driver();
        signedInMember("Nok");
        String email = FirebaseAuth.getInstance().getCurrentUser().getEmail();
        // The member is signed out again so the app launches without a user and the drawer row
        // leads to login, where the session under test is created.
        FirebaseAuth.getInstance().signOut();
        Activity home = app.launch();
        home.findViewById(R.id.menu_login_item).performClick();
        Activity login = app.follow();
        login.findViewById(R.id.emailSignInGroup).performClick();
        AppDriver.idle(200);
        type(login, R.id.emailEditText, email);
        type(login, R.id.passwordEditText, "secret12");
        login.findViewById(R.id.loginButton).performClick();
        // Login success is seen through the stored display name, polled until it becomes the
        // member's name.
        assertTrue(net.evvotec.app.dltvelearning.AccountSteps.await(() -> "Nok".equals(Globals.getUserDSPName())));
        assertEquals(email, Globals.getEmail());

        EpisodeHolder reminder = new EpisodeHolder();
        reminder.idCh = 1;
        reminder.idPg = 77;
        reminder.pgName = "Math";
        reminder.dtStart = new Date(System.currentTimeMillis() + 3600_000);
        // The start is 3 600 000 ms, one hour ahead, so the reminder lies in the future and
        // exactly one alarm is expected for it.
        ReminderUtils.updateReminderOfProgram(home, 0, null, reminder);
        AlarmManager alarms = (AlarmManager) home.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, ReminderUtils.getListReminderPrograms(home).size());
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());

        // With a user now signed in, the same row is expected to act as sign-out.
        home.findViewById(R.id.menu_login_item).performClick();
        AppDriver.idle(300);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertEquals("", Globals.getEmail());
        assertEquals("", Globals.getPassword());
        assertEquals("Guest", Globals.getUserDSPName());
        assertEquals("", Globals.getSignInProviderID());
        assertTrue(ReminderUtils.getListReminderPrograms(home).isEmpty());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
        assertTrue(app.follow() instanceof LoginActivity);
    }
}
