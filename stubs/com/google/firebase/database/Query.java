// Stand-in for the Firebase Realtime Database client: a read of a node, optionally ordered and
// filtered, answered from the in-memory tree. Not part of the game.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each builder call returns a changed copy; a second orderBy call replaces the first here, whereas
 * Firebase throws IllegalArgumentException.
 */
public class Query {
    final List<String> path;
    private List<String> orderChild;
    private boolean orderKey;
    private String equal;
    private int limit = -1;

    Query(List<String> path) {
        this.path = Collections.unmodifiableList(new ArrayList<>(path));
    }

    private Query copy() {
        Query q = new Query(path);
        q.orderChild = orderChild;
        q.orderKey = orderKey;
        q.equal = equal;
        q.limit = limit;
        return q;
    }

    public Query orderByChild(String child) {
        Query q = copy();
        q.orderChild = Tree.split(child);
        q.orderKey = false;
        return q;
    }

    public Query orderByKey() {
        Query q = copy();
        q.orderChild = null;
        q.orderKey = true;
        return q;
    }

    public Query equalTo(String value) {
        Query q = copy();
        q.equal = value;
        return q;
    }

    /**
     * Any limit is accepted here, and a negative one turns limiting off; Firebase throws
     * IllegalArgumentException for a limit that is not positive or is set twice.
     */
    public Query limitToLast(int limit) {
        Query q = copy();
        q.limit = limit;
        return q;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Tree.fire(this, listener);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Tree.watch(this, listener);
        return listener;
    }

    /** The value a child is ordered and filtered by; without an order, its (absent) priority. */
    private Object orderValue(Map.Entry<String, Object> child) {
        if (orderKey) {
            return child.getKey();
        }
        return orderChild == null ? null : Tree.get(child.getValue(), orderChild);
    }

    private int compare(Map.Entry<String, Object> a, Map.Entry<String, Object> b) {
        int c = orderKey ? 0 : Tree.compareValues(orderValue(a), orderValue(b));
        return c != 0 ? c : Tree.compareKeys(a.getKey(), b.getKey());
    }

    @SuppressWarnings("unchecked")
    DataSnapshot snapshot() {
        Object node = Tree.read(path);
        String key = path.isEmpty() ? null : path.get(path.size() - 1);
        if (!(node instanceof Map)) {
            return new DataSnapshot(key, equal == null && limit < 0 ? node : null);
        }
        List<Map.Entry<String, Object>> children = new ArrayList<>(((Map<String, Object>) node).entrySet());
        if (equal != null) {
            children.removeIf(e -> !equal.equals(orderValue(e)));
        }
        children.sort(this::compare);
        if (limit >= 0 && children.size() > limit) {
            children = children.subList(children.size() - limit, children.size());
        }
        Map<String, Object> result = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : children) {
            result.put(e.getKey(), e.getValue());
        }
        return new DataSnapshot(key, result.isEmpty() ? null : result);
    }
}
