// Stand-in for com.firebase.jobdispatcher.JobTrigger (firebase-jobdispatcher, not served here): when a
// job may run, as a window in seconds from scheduling (or from the last run when recurring).
package com.firebase.jobdispatcher;

public class JobTrigger {
    final int windowStart;
    final int windowEnd;

    JobTrigger(int windowStart, int windowEnd) {
        this.windowStart = windowStart;
        this.windowEnd = windowEnd;
    }
}
