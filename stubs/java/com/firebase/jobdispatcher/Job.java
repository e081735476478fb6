// Stand-in for com.firebase.jobdispatcher.Job (firebase-jobdispatcher, not served here): what to run
// (a JobService class, by tag) and when.
package com.firebase.jobdispatcher;

public final class Job {
    /** Lifetime: the job is dropped at reboot (1) or kept (2). */
    static final int LIFETIME_FOREVER = 2;

    final Class<? extends JobService> service;
    final String tag;
    final boolean recurring;
    final int lifetime;
    final JobTrigger trigger;
    final boolean replaceCurrent;
    final RetryStrategy retryStrategy;
    final int constraints;

    private Job(Builder b) {
        service = b.service;
        tag = b.tag;
        recurring = b.recurring;
        lifetime = b.lifetime;
        trigger = b.trigger;
        replaceCurrent = b.replaceCurrent;
        retryStrategy = b.retryStrategy;
        constraints = b.constraints;
    }

    public static final class Builder {
        private Class<? extends JobService> service;
        private String tag;
        private boolean recurring;
        private int lifetime = 1;
        private JobTrigger trigger = new JobTrigger(0, 30);
        private boolean replaceCurrent;
        private RetryStrategy retryStrategy = RetryStrategy.DEFAULT_EXPONENTIAL;
        private int constraints = Constraint.ON_ANY_NETWORK;

        Builder() {
        }

        public Builder setService(Class<? extends JobService> service) {
            this.service = service;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setRecurring(boolean recurring) {
            this.recurring = recurring;
            return this;
        }

        public Builder setLifetime(int lifetime) {
            this.lifetime = lifetime;
            return this;
        }

        public Builder setTrigger(JobTrigger trigger) {
            this.trigger = trigger;
            return this;
        }

        public Builder setReplaceCurrent(boolean replaceCurrent) {
            this.replaceCurrent = replaceCurrent;
            return this;
        }

        public Builder setRetryStrategy(RetryStrategy retryStrategy) {
            this.retryStrategy = retryStrategy;
            return this;
        }

        public Builder setConstraints(int... constraints) {
            int flags = 0;
            for (int c : constraints) {
                flags |= c;
            }
            this.constraints = flags;
            return this;
        }

        public Job build() {
            // An invalid job throws IllegalStateException here, while the library's validator
            // throws its own ValidationException.
            if (service == null || tag == null || tag.isEmpty() || tag.length() > 100) {
                throw new IllegalStateException("JobParameters is invalid: a service and a tag (1..100 chars) are required");
            }
            return new Job(this);
        }
    }
}
