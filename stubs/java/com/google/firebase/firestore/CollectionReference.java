// Stand-in for com.google.firebase.firestore.CollectionReference (Cloud Firestore, not served here).
package com.google.firebase.firestore;

/**
 * Only document() here; the real CollectionReference extends Query and also has add() and get().
 */
public class CollectionReference {
    final Store store;
    final String path;

    CollectionReference(Store store, String path) {
        this.store = store;
        this.path = path;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(store, Store.checkPath(path, documentPath, true));
    }
}
