// Stand-in for com.google.firebase.firestore.FieldValue (Cloud Firestore, not served here): sentinels
// the store resolves when a write is applied (the stored number plus a delta; the time of the write).
package com.google.firebase.firestore;

public abstract class FieldValue {
    FieldValue() {
    }

    public static FieldValue increment(double delta) {
        return new Increment(delta);
    }

    public static FieldValue serverTimestamp() {
        return new ServerTimestamp();
    }

    static final class Increment extends FieldValue {
        final Number delta;

        Increment(Number delta) {
            this.delta = delta;
        }

        Object applyTo(Object current) {
            if (!(current instanceof Number)) {
                current = 0L;
            }
            if (current instanceof Long && delta instanceof Long) {
                return (Long) current + (Long) delta;
            }
            return ((Number) current).doubleValue() + delta.doubleValue();
        }
    }

    static final class ServerTimestamp extends FieldValue {
    }
}
