// Stand-in for com.firebase.jobdispatcher.JobParameters (firebase-jobdispatcher, not served here):
// what a JobService is started with.
package com.firebase.jobdispatcher;

public interface JobParameters {
}
