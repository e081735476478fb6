// Stand-in for com.google.firebase.firestore.DocumentReference (Cloud Firestore, not served here): one
// document of the in-memory store; snapshot listeners get its current state and every change.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public class DocumentReference {
    final Store store;
    final String path;

    DocumentReference(Store store, String path) {
        this.store = store;
        this.path = path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(store, Store.checkPath(path, collectionPath, false));
    }

    /**
     * Completes at once from the in-memory store; the real get() finishes later, after a server or
     * cache read.
     */
    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(store.read(path));
    }

    public Task<Void> set(Object data) {
        return set(data, SetOptions.OVERWRITE);
    }

    public Task<Void> set(Object data, SetOptions options) {
        try {
            store.commit(Collections.singletonList(new Object[]{path, data, options}));
            return Tasks.forResult(null);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return store.listen(path, listener);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && ((DocumentReference) o).store == store && ((DocumentReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
