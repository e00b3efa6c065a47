// Stand-in for com.google.firebase.database.ValueEventListener from Firebase Realtime Database
// (not served by any registry here).
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
