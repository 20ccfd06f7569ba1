// Stand-in for the Firebase Realtime Database client: the in-memory tree shared by the process,
// its value conversions and Firebase's orderings. Not part of the game.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

final class Tree {
    static final Object LOCK = new Object();
    static final Comparator<String> KEY_ORDER = Tree::compareKeys;
    private static final Gson GSON = new Gson();
    private static final List<Map.Entry<Query, ValueEventListener>> LIVE = new ArrayList<>();
    private static Object root;

    private Tree() {
    }

    static List<String> split(String path) {
        List<String> parts = new ArrayList<>(Arrays.asList(path.split("/")));
        parts.removeIf(String::isEmpty);
        return parts;
    }

    /** A deep copy of the node at path, or null. */
    static Object read(List<String> path) {
        synchronized (LOCK) {
            return copy(get(root, path));
        }
    }

    static void write(List<String> path, Object value) {
        // Values are turned into JSON by Gson, which reads an object's fields, private ones
        // included. The Firebase client instead maps public fields and getters, so this stub can
        // store different names and values than Firebase would.
        Object data = toData(GSON.toJsonTree(value));
        List<Map.Entry<Query, ValueEventListener>> touched = new ArrayList<>();
        synchronized (LOCK) {
            root = put(root, path, 0, data);
            for (Map.Entry<Query, ValueEventListener> w : LIVE) {
                List<String> p = w.getKey().path;
                int n = Math.min(p.size(), path.size());
                // A listener fires when its path and the written path are prefixes of one another,
                // on every such write, even if the data under it is unchanged. The Firebase client
                // does not raise value events for writes that leave a location's data unchanged.
                if (p.subList(0, n).equals(path.subList(0, n))) {
                    touched.add(w);
                }
            }
        }
        for (Map.Entry<Query, ValueEventListener> w : touched) {
            fire(w.getKey(), w.getValue());
        }
    }

    static void watch(Query query, ValueEventListener listener) {
        synchronized (LOCK) {
            LIVE.add(new AbstractMap.SimpleEntry<>(query, listener));
        }
        fire(query, listener);
    }

    /** Calls the listener on the main thread with the query's data as it is then. */
    static void fire(final Query query, final ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(query.snapshot()));
    }

    static Object get(Object node, List<String> path) {
        for (String key : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> path, int i, Object value) {
        if (i == path.size()) {
            return value;
        }
        Map<String, Object> map = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>(KEY_ORDER);
        String key = path.get(i);
        Object child = put(map.get(key), path, i + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : map;
    }

    static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) node).entrySet()) {
            map.put((String) e.getKey(), copy(e.getValue()));
        }
        return map;
    }

    /** JSON to stored data: maps for objects (arrays keyed "0", "1", ...), leaves otherwise. */
    private static Object toData(JsonElement json) {
        if (json == null || json.isJsonNull()) {
            return null;
        }
        if (json.isJsonPrimitive()) {
            JsonPrimitive p = json.getAsJsonPrimitive();
            if (p.isBoolean()) {
                return p.getAsBoolean();
            }
            if (p.isString()) {
                return p.getAsString();
            }
            BigDecimal d = p.getAsBigDecimal();
            try {
                return d.longValueExact();
            } catch (ArithmeticException e) {
                return d.doubleValue();
            }
        }
        Map<String, Object> map = new TreeMap<>(KEY_ORDER);
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                putData(map, String.valueOf(i), array.get(i));
            }
        } else {
            for (Map.Entry<String, JsonElement> e : ((JsonObject) json).entrySet()) {
                putData(map, e.getKey(), e.getValue());
            }
        }
        return map.isEmpty() ? null : map;
    }

    private static void putData(Map<String, Object> map, String key, JsonElement json) {
        Object value = toData(json);
        if (value != null) {
            map.put(key, value);
        }
    }

    static <T> T convert(Object value, Class<T> type) {
        return value == null ? null : GSON.fromJson(GSON.toJsonTree(value), type);
    }

    /** Keys that are 32-bit integers come first, numerically; then the others as strings. */
    static int compareKeys(String a, String b) {
        Integer ia = asInt(a);
        Integer ib = asInt(b);
        if (ia != null && ib != null) {
            return ia.compareTo(ib);
        }
        if (ia != null || ib != null) {
            return ia != null ? -1 : 1;
        }
        return a.compareTo(b);
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?[1-9][0-9]{0,9}|0")) {
            return null;
        }
        long n = Long.parseLong(key);
        return n == (int) n ? (int) n : null;
    }

    /** null, false, true, numbers ascending, strings, then objects (which tie). */
    static int compareValues(Object a, Object b) {
        int c = Integer.compare(rank(a), rank(b));
        if (c != 0) {
            return c;
        }
        if (a instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        return 0;
    }

    private static int rank(Object v) {
        if (v == null) {
            return 0;
        }
        if (v instanceof Boolean) {
            return (Boolean) v ? 2 : 1;
        }
        if (v instanceof Number) {
            return 3;
        }
        return v instanceof String ? 4 : 5;
    }
}
