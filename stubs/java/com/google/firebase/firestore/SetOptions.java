// Stand-in for com.google.firebase.firestore.SetOptions (Cloud Firestore, not served here): with
// merge(), a set writes only the given fields (maps merged field by field) and keeps the others.
package com.google.firebase.firestore;

public final class SetOptions {
    private static final SetOptions MERGE = new SetOptions(true);
    static final SetOptions OVERWRITE = new SetOptions(false);

    final boolean merge;

    private SetOptions(boolean merge) {
        this.merge = merge;
    }

    public static SetOptions merge() {
        return MERGE;
    }
}
