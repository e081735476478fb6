/*
 * Runs onTimer repeatedly on the thread whose Looper the Handler was created with, first after an
 * initial delay and then every interval, until stop removes the pending callback.
 */
package net.evvotec.app.jarvis.utils;

import android.os.Handler;

public abstract class SimpleTimer {
    private Runnable runnableCode = null;
    private Handler handler = new Handler();
    public abstract void onTimer();

    public void startDelayed(final int intervalMS, int delayMSFirstTimeCall) {
        runnableCode = new Runnable() {
            @Override
            public void run() {
                // reschedule before firing so the timer keeps repeating
                handler.postDelayed(runnableCode, intervalMS);
                // Because the next run is already queued, calling stop from inside onTimer still
                // cancels it.
                onTimer();
            }
        };
        // start it
        handler.postDelayed(runnableCode, delayMSFirstTimeCall);

    }

    public void start(int intervalMS) {
        startDelayed( intervalMS, 0);
    }

    public void stop() {
        handler.removeCallbacks(runnableCode);
    }
}
