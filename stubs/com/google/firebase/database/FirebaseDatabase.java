/*
 * Stand-in for Firebase Realtime Database: a small working replacement that keeps one tree per
 * process in memory (no server, nothing on disk). Writes replace the tree copy-on-write under a
 * lock, so readers and listeners always see a whole, unchanging snapshot.
 */
package com.google.firebase.database;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** Leaf values, or unmodifiable maps of child key to subtree; null when empty. */
    private volatile Object root;
    private final List<Object[]> listeners = new CopyOnWriteArrayList<>();
    private final AtomicLong pushCount = new AtomicLong();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /** Accepted and ignored: the data only ever lives in memory. */
    public void setPersistenceEnabled(boolean enabled) {
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    /** Keys sort in the order they were made, as push keys do. */
    String newKey() {
        return String.format("-%012x%08x", System.currentTimeMillis(), pushCount.incrementAndGet());
    }

    Object read(String path) {
        Object node = root;
        for (String key : keys(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    void write(String path, Object value) {
        synchronized (this) {
            root = put(root, keys(path), 0, value);
        }
        // Listeners at, above or below the written place hear of it, on the writing thread.
        for (Object[] entry : listeners) {
            String at = (String) entry[0];
            if (at.isEmpty() || path.isEmpty() || at.equals(path)
                    || path.startsWith(at + "/") || at.startsWith(path + "/")) {
                deliver(at, (ValueEventListener) entry[1]);
            }
        }
    }

    void listen(String path, ValueEventListener listener) {
        listeners.add(new Object[]{path, listener});
        deliver(path, listener);
    }

    private void deliver(String path, ValueEventListener listener) {
        listener.onDataChange(new DataSnapshot(read(path)));
    }

    private static String[] keys(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, String[] keys, int i, Object value) {
        if (i == keys.length) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? new TreeMap<>((Map<String, Object>) node) : new TreeMap<String, Object>();
        Object child = put(map.get(keys[i]), keys, i + 1, value);
        if (child == null) {
            map.remove(keys[i]);
        } else {
            map.put(keys[i], child);
        }
        return map.isEmpty() ? null : Collections.unmodifiableMap(map);
    }
}
