// Stand-in for com.google.firebase.firestore.FirebaseFirestore (Cloud Firestore, not served here):
// one in-memory document store per process. Transactions run off the main thread, holding the store
// for their whole run, so they never conflict and need no retry.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;
    private final Store store = new Store();
    private final Executor transactions = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "firestore-transactions");
        t.setDaemon(true);
        return t;
    });

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(store, Store.checkPath(null, collectionPath, false));
    }

    public <TResult> Task<TResult> runTransaction(Transaction.Function<TResult> updateFunction) {
        TaskCompletionSource<TResult> source = new TaskCompletionSource<>();
        transactions.execute(() -> {
            try {
                TResult result;
                synchronized (store) {
                    Transaction transaction = new Transaction(store);
                    result = updateFunction.apply(transaction);
                    store.commit(transaction.writes);
                }
                source.setResult(result);
            } catch (Exception e) {
                source.setException(e);
            }
        });
        return source.getTask();
    }
}
