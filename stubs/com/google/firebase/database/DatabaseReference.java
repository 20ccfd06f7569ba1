// Stand-in for the Firebase Realtime Database client: a location in the in-memory tree. Not part of the game.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPush;

    DatabaseReference(List<String> path) {
        super(path);
    }

    public DatabaseReference child(String path) {
        List<String> p = new ArrayList<>(this.path);
        p.addAll(Tree.split(path));
        return new DatabaseReference(p);
    }

    /** A child with a new key; keys sort (as strings) in the order they were made. */
    public DatabaseReference push() {
        long n;
        synchronized (Tree.LOCK) {
            n = lastPush = Math.max(System.currentTimeMillis() * 1000, lastPush + 1);
        }
        char[] key = new char[12];
        key[0] = '-';
        for (int i = key.length - 1; i > 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (n & 63));
            n >>>= 6;
        }
        return child(new String(key));
    }

    public Task<Void> setValue(Object value) {
        Tree.write(path, value);
        TaskCompletionSource<Void> done = new TaskCompletionSource<>();
        done.setResult(null);
        return done.getTask();
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }
}
