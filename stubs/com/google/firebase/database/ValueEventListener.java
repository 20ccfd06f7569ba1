// Stand-in for the Firebase Realtime Database client: the callback for reads. Not part of the game.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
