/*
 * Stand-in for Firebase's ValueEventListener: told the data at its place of the in-memory tree.
 */
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
