// Stand-in for the Firebase Realtime Database client: a copy of a node's data. Not part of the game.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public <T> T getValue(Class<T> type) {
        return Tree.convert(value, type);
    }

    public boolean exists() {
        return value != null;
    }

    public long getChildrenCount() {
        return value instanceof Map ? ((Map<?, ?>) value).size() : 0;
    }

    public Iterable<DataSnapshot> getChildren() {
        // Children come in the order of the stored map's entries. The Firebase client gives them
        // in the snapshot's query order, which is by key unless the query sets another.
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                children.add(new DataSnapshot((String) e.getKey(), e.getValue()));
            }
        }
        return children;
    }

    public DataSnapshot child(String path) {
        List<String> p = Tree.split(path);
        return new DataSnapshot(p.isEmpty() ? key : p.get(p.size() - 1), Tree.get(value, p));
    }
}
