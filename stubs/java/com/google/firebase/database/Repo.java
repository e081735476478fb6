// Part of the stand-in for Firebase Realtime Database (not served here): the in-memory tree, writes,
// queries and the listeners that writes notify (on the main looper, as the real SDK does).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Unlike the Firebase SDK, everything in this stub lives in process memory, with no server,
 * security rules or persistence, so writes apply at once and the data is gone when the process
 * ends.
 */
final class Repo {

    /** Keys in database order: keys that are 32-bit integers first (by value), then the rest as text. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = asInt(a);
        Integer ib = asInt(b);
        if (ia != null && ib != null) {
            int c = Integer.compare(ia, ib);
            return c != 0 ? c : Integer.compare(a.length(), b.length());
        }
        if (ia != null) {
            return -1;
        }
        if (ib != null) {
            return 1;
        }
        return a.compareTo(b);
    };

    private final Handler main = new Handler(Looper.getMainLooper());
    private TreeMap<String, Object> root = new TreeMap<>(KEY_ORDER);
    private final List<Registration> registrations = new ArrayList<>();

    // ---- paths ----

    static List<String> parsePath(List<String> base, String path) {
        List<String> out = new ArrayList<>(base);
        if (path == null) {
            return out;
        }
        for (String part : path.split("/")) {
            if (part.isEmpty()) {
                continue;
            }
            for (char c : part.toCharArray()) {
                if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c < 0x20 || c == 0x7f) {
                    throw new DatabaseException("Invalid Firebase Database path: " + path
                            + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
                }
            }
            out.add(part);
        }
        return out;
    }

    static String pathString(List<String> path) {
        return path.isEmpty() ? "/" : "/" + String.join("/", path);
    }

    // ---- values ----

    /** What the tree holds for a value the app writes (null for nothing). */
    static Object normalize(Object value, long now) {
        if (value == null) {
            return null;
        }
        if (value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float || value instanceof Double) {
            double d = ((Number) value).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) {
                throw new DatabaseException("Invalid value: " + d);
            }
            if (d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15) {
                return (long) d;
            }
            return d;
        }
        // The Firebase SDK rejects Character values with a DatabaseException; this stub stores
        // them as one-letter strings.
        if (value instanceof Character) {
            return value.toString();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Map) {
            Map<?, ?> m = (Map<?, ?>) value;
            // Only the timestamp server value is resolved, and to this write's local clock rather
            // than a server's. Any other ".sv" map, such as the SDK's increment, fails the key
            // check below, because '.' is not allowed in keys.
            if (m.size() == 1 && "timestamp".equals(m.get(".sv"))) {
                return now;
            }
            TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : m.entrySet()) {
                // Map keys that are not strings become text here, where the Firebase SDK throws a
                // DatabaseException.
                String k = String.valueOf(e.getKey());
                parsePath(new ArrayList<>(), k);
                Object v = normalize(e.getValue(), now);
                if (v != null) {
                    node.put(k, v);
                }
            }
            return node.isEmpty() ? null : node;
        }
        // Any Collection or object array is stored as a list keyed 0..n here; the Firebase SDK
        // accepts only Lists and throws for other collections and for arrays.
        if (value instanceof Collection || value instanceof Object[]) {
            Collection<?> c = value instanceof Collection ? (Collection<?>) value : java.util.Arrays.asList((Object[]) value);
            TreeMap<String, Object> node = new TreeMap<>(KEY_ORDER);
            int i = 0;
            for (Object o : c) {
                Object v = normalize(o, now);
                if (v != null) {
                    node.put(Integer.toString(i), v);
                }
                i++;
            }
            return node.isEmpty() ? null : node;
        }
        return normalize(beanToMap(value), now);
    }

    /** An object's public getters and fields, less those marked @Exclude. */
    private static Map<String, Object> beanToMap(Object bean) {
        Map<String, Object> map = new HashMap<>();
        try {
            // Property names come only from getter and field names; the Firebase SDK's
            // @PropertyName is not read here.
            for (Method m : bean.getClass().getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                        || m.getDeclaringClass() == Object.class || m.isAnnotationPresent(Exclude.class)) {
                    continue;
                }
                String n = m.getName();
                String prop = n.startsWith("get") && n.length() > 3 ? n.substring(3)
                        : n.startsWith("is") && n.length() > 2 && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class) ? n.substring(2) : null;
                if (prop != null) {
                    map.put(prop.substring(0, 1).toLowerCase(Locale.ROOT) + prop.substring(1), m.invoke(bean));
                }
            }
            for (Field f : bean.getClass().getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !f.isAnnotationPresent(Exclude.class)) {
                    map.put(f.getName(), f.get(bean));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Could not serialize object of class " + bean.getClass().getName(), e);
        }
        if (map.isEmpty()) {
            throw new DatabaseException("No properties to serialize found on class " + bean.getClass().getName());
        }
        return map;
    }

    /** The app-facing form of a node: Long/Double/Boolean/String, HashMap, or ArrayList for 0..n keys. */
    static Object toValue(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<?, ?> m = (Map<?, ?>) node;
        int max = -1;
        boolean array = true;
        for (Object k : m.keySet()) {
            Integer i = asInt((String) k);
            if (i == null || i < 0 || !Integer.toString(i).equals(k)) {
                array = false;
                break;
            }
            max = Math.max(max, i);
        }
        if (array && max < 2 * m.size()) {
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i <= max; i++) {
                list.add(toValue(m.get(Integer.toString(i))));
            }
            return list;
        }
        HashMap<String, Object> out = new HashMap<>();
        for (Map.Entry<?, ?> e : m.entrySet()) {
            out.put((String) e.getKey(), toValue(e.getValue()));
        }
        return out;
    }

    static List<Map.Entry<String, Object>> childrenByKey(Object node) {
        List<Map.Entry<String, Object>> list = new ArrayList<>();
        if (node instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
                list.add(new AbstractMap.SimpleImmutableEntry<>((String) e.getKey(), e.getValue()));
            }
        }
        return list;
    }

    private static Integer asInt(String s) {
        if (s.isEmpty() || s.length() > 11) {
            return null;
        }
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }

    // ---- the tree ----

    synchronized Object get(List<String> path) {
        Object node = root;
        for (String k : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(k);
        }
        return node instanceof Map && ((Map<?, ?>) node).isEmpty() ? null : node;
    }

    /** Writes each (path → value) and notifies the listeners the change concerns. */
    synchronized void write(Map<List<String>, Object> writes, Runnable onComplete) {
        long now = System.currentTimeMillis();
        Map<List<String>, Object> normalized = new java.util.LinkedHashMap<>();
        for (Map.Entry<List<String>, Object> w : writes.entrySet()) {
            normalized.put(w.getKey(), normalize(w.getValue(), now));
        }
        TreeMap<String, Object> newRoot = copy(root);
        for (Map.Entry<List<String>, Object> w : normalized.entrySet()) {
            newRoot = put(newRoot, w.getKey(), w.getValue());
        }
        root = newRoot;
        for (Registration r : new ArrayList<>(registrations)) {
            boolean related = false;
            for (List<String> p : normalized.keySet()) {
                if (isPrefix(p, r.path) || isPrefix(r.path, p)) {
                    related = true;
                    break;
                }
            }
            if (related) {
                r.update(false);
            }
        }
        if (onComplete != null) {
            // Completion runs as soon as the local write is done, because no server confirms it;
            // the Firebase SDK completes only after the server acknowledges the write.
            main.post(onComplete);
        }
    }

    private static boolean isPrefix(List<String> a, List<String> b) {
        return a.size() <= b.size() && a.equals(b.subList(0, a.size()));
    }

    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> copy(TreeMap<String, Object> m) {
        return (TreeMap<String, Object>) m.clone();
    }

    /** Copy-on-write put: maps along the path are copied, so earlier snapshots stay unchanged. */
    @SuppressWarnings("unchecked")
    private static TreeMap<String, Object> put(TreeMap<String, Object> node, List<String> path, Object value) {
        if (path.isEmpty()) {
            return value instanceof TreeMap ? (TreeMap<String, Object>) value : new TreeMap<>(KEY_ORDER);
        }
        TreeMap<String, Object> out = copy(node);
        String k = path.get(0);
        if (path.size() == 1) {
            if (value == null) {
                out.remove(k);
            } else {
                out.put(k, value);
            }
            return out;
        }
        Object child = out.get(k);
        TreeMap<String, Object> childMap = child instanceof TreeMap ? (TreeMap<String, Object>) child : new TreeMap<>(KEY_ORDER);
        TreeMap<String, Object> newChild = put(childMap, path.subList(1, path.size()), value);
        if (newChild.isEmpty()) {
            out.remove(k);
        } else {
            out.put(k, newChild);
        }
        return out;
    }

    // ---- queries ----

    static final class QuerySpec {
        final String orderByChild;
        final int limitToLast;

        QuerySpec(String orderByChild, int limitToLast) {
            this.orderByChild = orderByChild;
            this.limitToLast = limitToLast;
        }

        boolean isDefault() {
            return orderByChild == null && limitToLast == 0;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof QuerySpec && Objects.equals(orderByChild, ((QuerySpec) o).orderByChild)
                    && limitToLast == ((QuerySpec) o).limitToLast;
        }

        @Override
        public int hashCode() {
            return Objects.hash(orderByChild, limitToLast);
        }

        /** The children of node this query selects, in its order. */
        List<Map.Entry<String, Object>> select(Object node) {
            // Without orderByChild the children stay in key order; priorities, which the Firebase
            // SDK sorts by first, are not kept in this stub.
            List<Map.Entry<String, Object>> list = childrenByKey(node);
            if (orderByChild != null) {
                List<String> childPath = parsePath(new ArrayList<>(), orderByChild);
                list.sort((a, b) -> {
                    int c = compareValues(at(a.getValue(), childPath), at(b.getValue(), childPath));
                    return c != 0 ? c : KEY_ORDER.compare(a.getKey(), b.getKey());
                });
            }
            if (limitToLast > 0 && list.size() > limitToLast) {
                list = new ArrayList<>(list.subList(list.size() - limitToLast, list.size()));
            }
            return list;
        }

        private static Object at(Object node, List<String> path) {
            for (String k : path) {
                if (!(node instanceof Map)) {
                    return null;
                }
                node = ((Map<?, ?>) node).get(k);
            }
            return node;
        }

        /** null, false, true, numbers, strings, objects. */
        private static int compareValues(Object a, Object b) {
            int ra = rank(a);
            int rb = rank(b);
            if (ra != rb) {
                return Integer.compare(ra, rb);
            }
            if (a instanceof Number) {
                return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
            }
            if (a instanceof String) {
                return ((String) a).compareTo((String) b);
            }
            return 0;
        }

        private static int rank(Object v) {
            if (v == null) {
                return 0;
            }
            if (v instanceof Boolean) {
                return (Boolean) v ? 2 : 1;
            }
            if (v instanceof Number) {
                return 3;
            }
            if (v instanceof String) {
                return 4;
            }
            return 5;
        }
    }

    synchronized DataSnapshot snapshot(List<String> path, QuerySpec spec) {
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        Object node = get(path);
        if (spec.isDefault()) {
            return new DataSnapshot(key, node);
        }
        List<Map.Entry<String, Object>> children = spec.select(node);
        TreeMap<String, Object> selected = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> e : children) {
            selected.put(e.getKey(), e.getValue());
        }
        return new DataSnapshot(key, selected.isEmpty() ? null : selected, children);
    }

    // ---- listeners ----

    final class Registration {
        final List<String> path;
        final QuerySpec spec;
        final Object listener;
        final boolean once;
        private DataSnapshot last;
        volatile boolean active = true;

        Registration(List<String> path, QuerySpec spec, Object listener, boolean once) {
            this.path = path;
            this.spec = spec;
            this.listener = listener;
            this.once = once;
        }

        /** Compares the data with what the listener last saw and posts the events (called under the repo lock). */
        void update(boolean initial) {
            DataSnapshot now = snapshot(path, spec);
            DataSnapshot before = last;
            last = now;
            if (listener instanceof ValueEventListener) {
                if (initial || !Objects.equals(before.node(), now.node())) {
                    ValueEventListener l = (ValueEventListener) listener;
                    if (once) {
                        remove(this);
                    }
                    main.post(() -> {
                        if (active || once) {
                            l.onDataChange(now);
                        }
                    });
                }
                return;
            }
            // Nothing in this stub calls onCancelled, since there are no security rules or server
            // errors to cancel a listener as there are in the Firebase SDK.
            ChildEventListener l = (ChildEventListener) listener;
            List<Runnable> events = new ArrayList<>();
            Map<String, Object> old = new HashMap<>();
            Map<String, String> oldPrev = new HashMap<>();
            String prev = null;
            if (before != null) {
                for (Map.Entry<String, Object> e : childList(before)) {
                    old.put(e.getKey(), e.getValue());
                    oldPrev.put(e.getKey(), prev);
                    prev = e.getKey();
                }
            }
            Map<String, Object> current = new HashMap<>();
            for (Map.Entry<String, Object> e : childList(now)) {
                current.put(e.getKey(), e.getValue());
            }
            for (Map.Entry<String, Object> e : before == null ? new ArrayList<Map.Entry<String, Object>>() : childList(before)) {
                if (!current.containsKey(e.getKey())) {
                    DataSnapshot s = new DataSnapshot(e.getKey(), e.getValue());
                    events.add(() -> l.onChildRemoved(s));
                }
            }
            prev = null;
            for (Map.Entry<String, Object> e : childList(now)) {
                String k = e.getKey();
                String p = prev;
                DataSnapshot s = new DataSnapshot(k, e.getValue());
                if (!old.containsKey(k)) {
                    events.add(() -> l.onChildAdded(s, p));
                } else if (!old.get(k).equals(e.getValue())) {
                    events.add(() -> l.onChildChanged(s, p));
                    if (!Objects.equals(oldPrev.get(k), p)) {
                        events.add(() -> l.onChildMoved(s, p));
                    }
                }
                prev = k;
            }
            if (!events.isEmpty()) {
                main.post(() -> {
                    for (Runnable r : events) {
                        if (!active) {
                            return;
                        }
                        r.run();
                    }
                });
            }
        }

        private List<Map.Entry<String, Object>> childList(DataSnapshot s) {
            List<Map.Entry<String, Object>> list = new ArrayList<>();
            for (DataSnapshot c : s.getChildren()) {
                list.add(new AbstractMap.SimpleImmutableEntry<>(c.getKey(), c.node()));
            }
            return list;
        }
    }

    synchronized void add(Registration r) {
        registrations.add(r);
        r.update(true);
    }

    synchronized void remove(Registration r) {
        r.active = false;
        registrations.remove(r);
    }

    /** Removes the listener at path; from a plain reference, from every query at that path. */
    synchronized void remove(List<String> path, QuerySpec spec, Object listener) {
        for (Iterator<Registration> it = registrations.iterator(); it.hasNext(); ) {
            Registration r = it.next();
            if (r.listener == listener && r.path.equals(path) && (spec.isDefault() || r.spec.equals(spec))) {
                r.active = false;
                it.remove();
            }
        }
    }
}
