// Stand-in for com.google.firebase.firestore.DocumentSnapshot (Cloud Firestore, not served here): a
// copy of one document's fields at one moment (numbers as Long or Double, maps, lists, Date for
// server timestamps).
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final String path;
    private final Map<String, Object> data;

    DocumentSnapshot(String path, Map<String, Object> data) {
        this.path = path;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    /** The document's fields, or null when it does not exist. */
    public Map<String, Object> getData() {
        return data == null ? null : Store.deepCopy(data);
    }

    /** A field by name or dotted path; null when absent; RuntimeException when not a boolean. */
    public Boolean getBoolean(String field) {
        Object v = get(field);
        if (v != null && !(v instanceof Boolean)) {
            throw new RuntimeException("Field '" + field + "' is not a java.lang.Boolean");
        }
        return (Boolean) v;
    }

    private Object get(String field) {
        Object node = data;
        for (String part : field.split("\\.")) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(part);
        }
        return node;
    }

    String path() {
        return path;
    }

    @Override
    public String toString() {
        return "DocumentSnapshot{key=" + path + ", data=" + data + "}";
    }

    static boolean same(DocumentSnapshot a, DocumentSnapshot b) {
        return a != null && b != null && java.util.Objects.equals(a.data, b.data);
    }
}
