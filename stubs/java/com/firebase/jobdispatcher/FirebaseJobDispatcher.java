// Stand-in for com.firebase.jobdispatcher.FirebaseJobDispatcher (firebase-jobdispatcher, not served
// here): hands jobs to its Driver.
package com.firebase.jobdispatcher;

public final class FirebaseJobDispatcher {
    public static final int SCHEDULE_RESULT_SUCCESS = 0;
    public static final int SCHEDULE_RESULT_UNKNOWN_ERROR = 1;

    public static final class ScheduleFailedException extends RuntimeException {
        public ScheduleFailedException(String message, int resultCode) {
            super(message + " (" + resultCode + ")");
        }
    }

    private final Driver driver;

    public FirebaseJobDispatcher(Driver driver) {
        if (driver == null) {
            throw new IllegalArgumentException("driver cannot be null");
        }
        this.driver = driver;
    }

    /**
     * The builder gets no validator here, unlike the library, whose newJobBuilder hands the
     * driver's validator to Job.Builder.
     */
    public Job.Builder newJobBuilder() {
        return new Job.Builder();
    }

    /** Schedules the job or throws ScheduleFailedException. */
    public void mustSchedule(Job job) {
        int result = driver.schedule(job);
        if (result != SCHEDULE_RESULT_SUCCESS) {
            throw new ScheduleFailedException("Failed to schedule job", result);
        }
    }
}
