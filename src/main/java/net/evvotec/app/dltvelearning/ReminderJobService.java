/*
 * Keeps the app's reminders fresh through ReminderUtils, which takes the application context. It
 * does this both when the scheduled job fires and when initializeJob is called directly.
 * initializeJob also registers a recurring Firebase JobDispatcher job that targets this same
 * service, so each later run comes back through onStartJob. Both paths do nothing when
 * MyApplication has no context yet.
 */
package net.evvotec.app.dltvelearning;

import android.util.Log;

import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.firebase.jobdispatcher.RetryStrategy;
import com.firebase.jobdispatcher.Trigger;

import java.util.Calendar;

import net.evvotec.util.ReminderUtils;

public class ReminderJobService extends JobService {

    private static final String TAG = "ReminderJobService";

    /**
     * The refresh runs synchronously on this thread, so returning false tells the dispatcher the
     * run is already done and no jobFinished call will follow. The missing-context case ends the
     * run the same way, with no retry requested.
     */
    @Override
    public boolean onStartJob(JobParameters job) {
        if (MyApplication.getAppContext() == null) {
            Log.w(TAG, "onStartJob: Failed!! Empty Context");
            return false;
        }

        ReminderUtils.getReminderWithManager(MyApplication.getAppContext());
        return false;
    }

    /**
     * Returning false asks the dispatcher not to reschedule a run that was stopped early.
     */
    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        return false;
    }


    public void initializeJob() {
        Log.d(TAG, "initializeJob: " + Calendar.getInstance().getTime().toString());

        if (MyApplication.getAppContext() == null) {
            Log.w(TAG, "initializeJob: Failed!! Empty Context");
            return;
        }

        // Refreshes once right away, so reminders are current before the first scheduled window
        // opens.
        ReminderUtils.getReminderWithManager(MyApplication.getAppContext());

        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(MyApplication.getAppContext()));

        // The trigger window is in seconds. For example, a duration of 30 minutes makes the job
        // eligible after 1800 s and due by 2100 s. Because replace-current is set with a fixed
        // tag, calling initializeJob again swaps the job instead of adding a second one.
        Job myJob = dispatcher.newJobBuilder()
                .setService(ReminderJobService.class)
                .setTag("reminder_updater")
                .setRecurring(true)
                .setLifetime(1)
                .setTrigger(Trigger.executionWindow(Globals.AUTO_REFRESH_REMINDER_DURATION_MINS*60, (Globals.AUTO_REFRESH_REMINDER_DURATION_MINS+5)*60))
                .setReplaceCurrent(true)
                .setRetryStrategy(RetryStrategy.DEFAULT_EXPONENTIAL)
                .setConstraints(2)
                .build();

        // mustSchedule throws when scheduling fails instead of returning a result code.
        dispatcher.mustSchedule(myJob);
    }

}
