package com.dradato.tzfe.cmon.db;

import android.content.Context;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/**
 * Wraps the "message" node of the default Firebase Realtime Database. The context argument is not
 * used.
 */
public class FirebaseAdapter {
    private final String TAG = getClass().getName();
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    DatabaseReference myRef = database.getReference("message");

    public FirebaseAdapter(Context context) {
    }

    /**
     * Each call adds another listener and none is removed here, so calling it twice logs each
     * change twice.
     */
    public void onDataChange() {
        // Read from the database
        myRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // This method is called once with the initial value and again
                // whenever data at this location is updated.
                String value = dataSnapshot.getValue(String.class);
                Log.d(TAG, "Value is: " + value);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Failed to read value
                Log.w(TAG, "Failed to read value.", error.toException());
            }
        });
    }

    /**
     * Replaces the whole value stored at "message".
     */
    public void setValue(String val) {
        myRef.setValue(val);
    }

}
