// Stand-in for com.firebase.jobdispatcher.RetryStrategy (firebase-jobdispatcher, not served here):
// how long to wait before running a failed job again.
package com.firebase.jobdispatcher;

public final class RetryStrategy {
    static final int RETRY_POLICY_EXPONENTIAL = 1;
    static final int RETRY_POLICY_LINEAR = 2;

    /** 30 s, doubled after each failure, at most an hour. */
    public static final RetryStrategy DEFAULT_EXPONENTIAL = new RetryStrategy(RETRY_POLICY_EXPONENTIAL, 30, 3600);

    final int policy;
    final int initialBackoff;
    final int maximumBackoff;

    RetryStrategy(int policy, int initialBackoff, int maximumBackoff) {
        this.policy = policy;
        this.initialBackoff = initialBackoff;
        this.maximumBackoff = maximumBackoff;
    }
}
