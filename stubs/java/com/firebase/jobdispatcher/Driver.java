// Stand-in for com.firebase.jobdispatcher.Driver (firebase-jobdispatcher, not served here): what puts
// a Job on a scheduler.
package com.firebase.jobdispatcher;

public interface Driver {
    /** @return FirebaseJobDispatcher.SCHEDULE_RESULT_SUCCESS or a failure code */
    int schedule(Job job);
}
