// Stand-in for com.firebase.jobdispatcher.Trigger (firebase-jobdispatcher, not served here).
package com.firebase.jobdispatcher;

public final class Trigger {
    private Trigger() {
    }

    /** Run between windowStart and windowEnd seconds from now. */
    public static JobTrigger executionWindow(int windowStart, int windowEnd) {
        if (windowStart < 0 || windowEnd < windowStart) {
            throw new IllegalArgumentException("Window start can't be negative and window end can't be less than window start");
        }
        return new JobTrigger(windowStart, windowEnd);
    }
}
