/*
 * Drives the app from its launch intent through the splash to the home screen. It checks that the
 * application object is MyApplication and the first activity is MainActivity. It checks that
 * nothing is started during the first 1000 ms, and that by 1600 ms HomeActivity has arrived with
 * the splash finishing. The home pager must sit on page 2, and at least one job must be pending in
 * JobScheduler.
 */
package net.evvotec.app.dltvelearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The LAUNCHER activity from the manifest, the splash, then HomeActivity on its Live tab. */
@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcher_showsSplash_thenHomeOnLiveTab_andSchedulesReminderJob() {
        AppDriver app = new AppDriver();
        assertTrue(org.robolectric.RuntimeEnvironment.getApplication() instanceof MyApplication);
        Activity splash = app.start(app.getLaunchIntent());
        assertTrue(splash instanceof MainActivity);
        AppDriver.idle(1000);
        assertTrue("no hand-over before the splash's 1500 ms", shadowOf(splash).peekNextStartedActivity() == null);
        // The earlier 1000 ms plus these 600 ms put the clock at 1600 ms, past the delay, so the
        // hand-over must have happened by the next line.
        AppDriver.idle(600);
        Activity home = app.follow();
        assertTrue(home instanceof HomeActivity);
        assertTrue(splash.isFinishing());
        ViewPager pager = home.findViewById(R.id.view_pager);
        assertEquals(2, pager.getCurrentItem());
        // An empty pending list would mean no job was scheduled by the time home is shown.
        JobScheduler jobs = (JobScheduler) home.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        assertFalse("reminder refresh job scheduled", jobs.getAllPendingJobs().isEmpty());
    }
}
