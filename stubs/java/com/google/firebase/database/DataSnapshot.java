// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database, not served here):
// an immutable copy of the data at one location (or of a query's children, in the query's order).
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    /** null, Boolean, Long, Double, String or a sorted map of children (see Repo) */
    private final Object node;
    /** the children in the order to report them */
    private final List<Map.Entry<String, Object>> children;

    DataSnapshot(String key, Object node, List<Map.Entry<String, Object>> children) {
        this.key = key;
        this.node = node;
        this.children = children;
    }

    DataSnapshot(String key, Object node) {
        this(key, node, Repo.childrenByKey(node));
    }

    public boolean exists() {
        return node != null;
    }

    public String getKey() {
        return key;
    }

    /**
     * Numbers come back as Long (whole) or Double, objects as HashMap, lists (children keyed 0..n) as
     * ArrayList, besides Boolean and String; null when nothing is there.
     */
    public Object getValue() {
        return Repo.toValue(node);
    }

    public long getChildrenCount() {
        return children.size();
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> list = new ArrayList<>(children.size());
        for (Map.Entry<String, Object> e : children) {
            list.add(new DataSnapshot(e.getKey(), e.getValue()));
        }
        return list;
    }

    Object node() {
        return node;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + getValue() + " }";
    }
}
