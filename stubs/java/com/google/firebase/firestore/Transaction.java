// Stand-in for com.google.firebase.firestore.Transaction (Cloud Firestore, not served here): reads see
// the store as it is, writes are kept and applied together when the function returns.
package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.List;

public class Transaction {

    public interface Function<TResult> {
        TResult apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private final Store store;
    final List<Object[]> writes = new ArrayList<>();

    Transaction(Store store) {
        this.store = store;
    }

    public DocumentSnapshot get(DocumentReference documentRef) throws FirebaseFirestoreException {
        if (!writes.isEmpty()) {
            throw new IllegalStateException("Firestore transactions require all reads to be executed before all writes.");
        }
        return store.read(documentRef.path);
    }

    public Transaction set(DocumentReference documentRef, Object data, SetOptions options) {
        writes.add(new Object[]{documentRef.path, data, options});
        return this;
    }
}
