// Stand-in for com.google.firebase.storage.UploadTask (Firebase Storage, not served here): the Task of
// a putFile, delegating to a TaskCompletionSource's Task (play-services-tasks).
package com.google.firebase.storage;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.SuccessContinuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Executor;

/**
 * Forwards its result, listener and continuation calls to the Task of source, which putFile
 * completes; the real UploadTask is a StorageTask with pause, resume, cancel and progress
 * listeners, none of which exist here.
 */
public class UploadTask extends Task<UploadTask.TaskSnapshot> {

    /**
     * Real snapshots also give the bytes transferred, the total bytes, the metadata and the
     * reference; this one holds only the stored file's URI.
     */
    public class TaskSnapshot {
        private final Uri stored;

        TaskSnapshot(Uri stored) {
            this.stored = stored;
        }

        /**
         * The upload went straight into the on-device bucket: the "session" is the stored file,
         * so this is its file:// URI.
         */
        public Uri getUploadSessionUri() {
            return stored;
        }
    }

    final TaskCompletionSource<TaskSnapshot> source = new TaskCompletionSource<>();

    private Task<TaskSnapshot> task() {
        return source.getTask();
    }

    UploadTask() {
    }

    @Override
    public boolean isComplete() {
        return task().isComplete();
    }

    @Override
    public boolean isSuccessful() {
        return task().isSuccessful();
    }

    @Override
    public boolean isCanceled() {
        // Nothing here cancels source, so this stays false, whereas the real task can be
        // cancelled.
        return task().isCanceled();
    }

    @Override
    public TaskSnapshot getResult() {
        return task().getResult();
    }

    @Override
    public <X extends Throwable> TaskSnapshot getResult(Class<X> type) throws X {
        return task().getResult(type);
    }

    @Override
    public Exception getException() {
        return task().getException();
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> l) {
        task().addOnSuccessListener(l);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Executor e, OnSuccessListener<? super TaskSnapshot> l) {
        task().addOnSuccessListener(e, l);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnSuccessListener(Activity a, OnSuccessListener<? super TaskSnapshot> l) {
        task().addOnSuccessListener(a, l);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(OnFailureListener l) {
        task().addOnFailureListener(l);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Executor e, OnFailureListener l) {
        task().addOnFailureListener(e, l);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnFailureListener(Activity a, OnFailureListener l) {
        task().addOnFailureListener(a, l);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnCompleteListener(OnCompleteListener<TaskSnapshot> l) {
        task().addOnCompleteListener(l);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnCompleteListener(Executor e, OnCompleteListener<TaskSnapshot> l) {
        task().addOnCompleteListener(e, l);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnCompleteListener(Activity a, OnCompleteListener<TaskSnapshot> l) {
        task().addOnCompleteListener(a, l);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnCanceledListener(OnCanceledListener l) {
        task().addOnCanceledListener(l);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnCanceledListener(Executor e, OnCanceledListener l) {
        task().addOnCanceledListener(e, l);
        return this;
    }

    @Override
    public Task<TaskSnapshot> addOnCanceledListener(Activity a, OnCanceledListener l) {
        task().addOnCanceledListener(a, l);
        return this;
    }

    @Override
    public <R> Task<R> continueWith(Continuation<TaskSnapshot, R> c) {
        return task().continueWith(c);
    }

    @Override
    public <R> Task<R> continueWith(Executor e, Continuation<TaskSnapshot, R> c) {
        return task().continueWith(e, c);
    }

    @Override
    public <R> Task<R> continueWithTask(Continuation<TaskSnapshot, Task<R>> c) {
        return task().continueWithTask(c);
    }

    @Override
    public <R> Task<R> continueWithTask(Executor e, Continuation<TaskSnapshot, Task<R>> c) {
        return task().continueWithTask(e, c);
    }

    @Override
    public <R> Task<R> onSuccessTask(SuccessContinuation<TaskSnapshot, R> c) {
        return task().onSuccessTask(c);
    }

    @Override
    public <R> Task<R> onSuccessTask(Executor e, SuccessContinuation<TaskSnapshot, R> c) {
        return task().onSuccessTask(e, c);
    }
}
