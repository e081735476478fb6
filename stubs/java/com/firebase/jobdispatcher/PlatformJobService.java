// Part of the stand-in for firebase-jobdispatcher (not served here): the platform JobService that
// GooglePlayDriver schedules. It creates the job's own JobService and calls onStartJob/onStopJob.
// Manifest: <service android:name="com.firebase.jobdispatcher.PlatformJobService"
//           android:permission="android.permission.BIND_JOB_SERVICE" android:exported="false"/>
package com.firebase.jobdispatcher;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PlatformJobService extends android.app.job.JobService {
    static final String EXTRA_SERVICE = "com.firebase.jobdispatcher.service";
    static final String EXTRA_TAG = "com.firebase.jobdispatcher.tag";

    private final Map<Integer, Running> running = new HashMap<>();

    private static final class Running implements JobParameters {
        final String tag;
        JobService service;

        Running(String tag) {
            this.tag = tag;
        }

        @Override
        public String toString() {
            return "JobParameters{tag=" + tag + "}";
        }
    }

    static int jobId(String tag) {
        return ("com.firebase.jobdispatcher:" + tag).hashCode();
    }

    @Override
    public boolean onStartJob(android.app.job.JobParameters params) {
        String className = params.getExtras().getString(EXTRA_SERVICE);
        Running job = new Running(params.getExtras().getString(EXTRA_TAG));
        try {
            // The job's JobService is only built by reflection and given the application context,
            // so Service lifecycle calls such as onCreate never run on it, unlike the library,
            // where it is a declared service the system starts.
            job.service = (JobService) Class.forName(className).getDeclaredConstructor().newInstance();
            job.service.attach(getApplicationContext());
        } catch (Exception e) {
            Log.e("FJD.PlatformJobService", "Cannot create job service " + className, e);
            return false;
        }
        boolean more = job.service.onStartJob(job);
        if (more) {
            synchronized (running) {
                running.put(params.getJobId(), job);
            }
        }
        return more;
    }

    @Override
    public boolean onStopJob(android.app.job.JobParameters params) {
        Running job;
        synchronized (running) {
            job = running.remove(params.getJobId());
        }
        return job != null && job.service.onStopJob(job);
    }
}
