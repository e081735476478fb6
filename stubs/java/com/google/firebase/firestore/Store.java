// Part of the stand-in for Cloud Firestore (not served here): documents by path in memory, writes
// with FieldValue resolution and merge, and the snapshot listeners writes notify on the main looper.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

final class Store {
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, Map<String, Object>> documents = new HashMap<>();
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();

    final class Listener implements ListenerRegistration {
        final String path;
        final EventListener<DocumentSnapshot> callback;
        DocumentSnapshot last;
        volatile boolean active = true;

        Listener(String path, EventListener<DocumentSnapshot> callback) {
            this.path = path;
            this.callback = callback;
        }

        @Override
        public void remove() {
            active = false;
            listeners.remove(this);
        }

        void deliver(DocumentSnapshot snapshot) {
            last = snapshot;
            main.post(() -> {
                if (active) {
                    callback.onEvent(snapshot, null);
                }
            });
        }
    }

    synchronized DocumentSnapshot read(String path) {
        Map<String, Object> doc = documents.get(path);
        return new DocumentSnapshot(path, doc == null ? null : deepCopy(doc));
    }

    synchronized ListenerRegistration listen(String path, EventListener<DocumentSnapshot> callback) {
        Listener l = new Listener(path, callback);
        listeners.add(l);
        l.deliver(read(path));
        return l;
    }

    /** Applies the writes (document path → data, options) as one change, then notifies listeners. */
    synchronized void commit(List<Object[]> writes) {
        Date now = new Date();
        List<String> touched = new ArrayList<>();
        for (Object[] w : writes) {
            String path = (String) w[0];
            Map<String, Object> data = toMap(w[1]);
            boolean merge = ((SetOptions) w[2]).merge;
            Map<String, Object> old = documents.get(path);
            Map<String, Object> doc = merge && old != null ? deepCopy(old) : new HashMap<>();
            apply(doc, data, now);
            documents.put(path, doc);
            touched.add(path);
        }
        for (Listener l : listeners) {
            if (touched.contains(l.path)) {
                DocumentSnapshot s = read(l.path);
                if (!DocumentSnapshot.same(l.last, s)) {
                    l.deliver(s);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> toMap(Object data) {
        // Only a Map is accepted. Real Firestore also takes a plain Java object and turns its
        // getter or public fields into document fields.
        if (!(data instanceof Map)) {
            throw new IllegalArgumentException("Invalid data. Data must be a Map<String, Object> or a suitable POJO object, but it was "
                    + (data == null ? "null" : "of type: " + data.getClass().getName()));
        }
        return (Map<String, Object>) data;
    }

    /** Writes fields into doc: maps are merged into maps, sentinels resolved, numbers widened. */
    @SuppressWarnings("unchecked")
    private static void apply(Map<String, Object> doc, Map<String, Object> data, Date now) {
        for (Map.Entry<String, Object> e : data.entrySet()) {
            Object v = e.getValue();
            Object current = doc.get(e.getKey());
            if (v instanceof FieldValue.Increment) {
                doc.put(e.getKey(), ((FieldValue.Increment) v).applyTo(current));
            } else if (v instanceof FieldValue.ServerTimestamp) {
                // Stores a java.util.Date. Real Firestore stores a Timestamp, and by default
                // snapshots read such a field as null until the server confirms the write.
                doc.put(e.getKey(), now);
            } else if (v instanceof Map) {
                Map<String, Object> target = current instanceof Map ? (Map<String, Object>) current : new HashMap<>();
                apply(target, (Map<String, Object>) v, now);
                doc.put(e.getKey(), target);
            } else {
                doc.put(e.getKey(), plain(v));
            }
        }
    }

    private static Object plain(Object v) {
        if (v instanceof Integer || v instanceof Short || v instanceof Byte) {
            return ((Number) v).longValue();
        }
        if (v instanceof Float) {
            return ((Float) v).doubleValue();
        }
        if (v instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object o : (List<?>) v) {
                out.add(plain(o));
            }
            return out;
        }
        return v;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> deepCopy(Map<String, Object> m) {
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) {
            Object v = e.getValue();
            if (v instanceof Map) {
                v = deepCopy((Map<String, Object>) v);
            } else if (v instanceof List) {
                v = new ArrayList<>((List<Object>) v);
            } else if (v instanceof Date) {
                v = new Date(((Date) v).getTime());
            }
            out.put(e.getKey(), v);
        }
        return out;
    }

    static String checkPath(String base, String segment, boolean document) {
        if (segment == null || segment.isEmpty()) {
            throw new IllegalArgumentException("Provided " + (document ? "document" : "collection") + " path must not be empty.");
        }
        String path = base == null ? segment : base + "/" + segment;
        String[] parts = path.split("/", -1);
        for (String p : parts) {
            if (p.isEmpty()) {
                throw new IllegalArgumentException("Invalid path (" + path + "). Paths must not contain // in them.");
            }
        }
        if ((parts.length % 2 == 0) != document) {
            throw new IllegalArgumentException("Invalid " + (document ? "document" : "collection") + " reference. "
                    + (document ? "Document" : "Collection") + " references must have an " + (document ? "even" : "odd")
                    + " number of segments, but " + path + " has " + parts.length);
        }
        return path;
    }
}
