/*
 * Stand-in for Firebase's DatabaseReference: a place ("a/b/c") in the in-memory tree of
 * FirebaseDatabase.
 */
package com.google.firebase.database;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        String sub = pathString.replaceAll("^/+|/+$", "");
        return new DatabaseReference(database, path.isEmpty() ? sub : path + "/" + sub);
    }

    /** A reference to a new child under a unique key; nothing is written yet. */
    public DatabaseReference push() {
        return child(database.newKey());
    }

    /** The last key of the path, or null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /** Replaces the value here; null removes it. */
    public void setValue(Object value) {
        database.write(path, value);
    }

    /** Delivers the data now, and again after every change at or below this place. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
        return listener;
    }
}
