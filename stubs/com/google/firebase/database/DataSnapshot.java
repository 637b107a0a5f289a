/*
 * Stand-in for Firebase's DataSnapshot: an unchanging copy of the data at one place of the
 * in-memory tree.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** The children in key order (push keys: in the order they were made). */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Object child : ((Map<?, ?>) value).values()) {
                children.add(new DataSnapshot(child));
            }
        }
        return children;
    }

    /** The value written here, a read-only Map of key to value for a node with children, or null. */
    public Object getValue() {
        return value;
    }
}
