// Stand-in for com.firebase.jobdispatcher.GooglePlayDriver (firebase-jobdispatcher, not served here):
// schedules through the platform JobScheduler, which runs the job in PlatformJobService (that service
// must be in the manifest with android:permission="android.permission.BIND_JOB_SERVICE").
package com.firebase.jobdispatcher;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

public final class GooglePlayDriver implements Driver {
    private final Context context;

    public GooglePlayDriver(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    @Override
    public int schedule(Job job) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        int id = PlatformJobService.jobId(job.tag);
        // Below API 24 there is no pending-job lookup, so a job with replaceCurrent false still
        // replaces a scheduled job of the same tag here. The library instead keeps the existing
        // job.
        if (!job.replaceCurrent && Build.VERSION.SDK_INT >= 24 && scheduler.getPendingJob(id) != null) {
            return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS;
        }
        PersistableBundle extras = new PersistableBundle();
        extras.putString(PlatformJobService.EXTRA_SERVICE, job.service.getName());
        extras.putString(PlatformJobService.EXTRA_TAG, job.tag);
        JobInfo.Builder b = new JobInfo.Builder(id, new ComponentName(context, PlatformJobService.class))
                .setExtras(extras)
                .setPersisted(job.lifetime == Job.LIFETIME_FOREVER);
        long start = job.trigger.windowStart * 1000L;
        long end = job.trigger.windowEnd * 1000L;
        if (job.recurring) {
            if (Build.VERSION.SDK_INT >= 24) {
                b.setPeriodic(end, end - start);
            } else {
                b.setPeriodic(end);
            }
        } else {
            b.setMinimumLatency(start).setOverrideDeadline(end);
        }
        if ((job.constraints & Constraint.ON_UNMETERED_NETWORK) != 0) {
            b.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        } else if ((job.constraints & Constraint.ON_ANY_NETWORK) != 0) {
            b.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        }
        b.setRequiresCharging((job.constraints & Constraint.DEVICE_CHARGING) != 0);
        if ((job.constraints & Constraint.DEVICE_IDLE) != 0) {
            b.setRequiresDeviceIdle(true);
        } else {
            b.setBackoffCriteria(job.retryStrategy.initialBackoff * 1000L,
                    job.retryStrategy.policy == RetryStrategy.RETRY_POLICY_LINEAR
                            ? JobInfo.BACKOFF_POLICY_LINEAR : JobInfo.BACKOFF_POLICY_EXPONENTIAL);
        }
        return scheduler.schedule(b.build()) == JobScheduler.RESULT_SUCCESS
                ? FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS : FirebaseJobDispatcher.SCHEDULE_RESULT_UNKNOWN_ERROR;
    }
}
