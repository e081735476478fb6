// Stand-in for com.firebase.jobdispatcher.JobService (firebase-jobdispatcher, not served here): the
// base of a job. PlatformJobService creates one when the platform JobScheduler runs the job; an
// instance made with `new` elsewhere is a plain object with no context.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {

    /** @return true while work goes on in the background, false when the job is already done */
    public abstract boolean onStartJob(JobParameters job);

    /** @return true to have the job run again */
    public abstract boolean onStopJob(JobParameters job);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    void attach(Context base) {
        attachBaseContext(base);
    }
}
