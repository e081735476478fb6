package net.evvotec.app.dltvelearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start's rules: the orientation bands and the phone lock in MyApplication, the splash's invalid-activity check. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {

    private static int after(int degrees) {
        MyApplication.callbackOnOrientationChanged(degrees);
        return MyApplication.getCurrentOrientationMode();
    }

    @Test
    public void orientationBands_keepTheModeInTheGaps_andPhonesAreHeldInPortrait() {
        // no activity in front: only the mode follows the readings
        MyApplication.mOrientation = MyApplication.ORIENTATION_UNKNOWN;
        assertEquals(MyApplication.ORIENTATION_PORTRAIT, after(10));
        assertEquals(MyApplication.ORIENTATION_PORTRAIT_INVERTED, after(165));
        assertEquals("gap keeps the mode", MyApplication.ORIENTATION_PORTRAIT_INVERTED, after(40));
        assertEquals(MyApplication.ORIENTATION_LANDSCAPE, after(284));
        assertEquals("75 opens the band", MyApplication.ORIENTATION_LANDSCAPE_INVERTED, after(75));
        assertEquals(MyApplication.ORIENTATION_PORTRAIT, after(345));
        assertEquals(MyApplication.ORIENTATION_LANDSCAPE, after(255));
        assertEquals("flat (-1) counts as portrait", MyApplication.ORIENTATION_PORTRAIT, after(-1));
        assertEquals(-1, MyApplication.getCurrentOrientationRealDegree());

        // a phone screen in front: turning to landscape keeps it in portrait, upside down flips it
        Activity phone = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        phone.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        after(270);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT, phone.getRequestedOrientation());
        after(180);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, phone.getRequestedOrientation());
        // a screen that asked for landscape, or for the full sensor, is left as it asked
        phone.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        after(90);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, phone.getRequestedOrientation());
        phone.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        after(0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, phone.getRequestedOrientation());
    }

    @Test
    public void splash_leftBeforeItsDelay_opensNoHome_butStillSchedulesTheReminderJob() {
        AppDriver app = new AppDriver();
        Activity splash = app.start(app.getLaunchIntent());
        AppDriver.idle(500);
        splash.finish(); // the user leaves the splash
        AppDriver.idle(1500);
        assertNull(shadowOf(splash).getNextStartedActivity());
        android.app.job.JobScheduler jobs = splash.getSystemService(android.app.job.JobScheduler.class);
        assertFalse(jobs.getAllPendingJobs().isEmpty());
        assertTrue(splash.isFinishing());
    }
}
