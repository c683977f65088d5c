// Stand-in for the Firebase Realtime Database client library and its server, neither of which can
// be had here: one in-memory tree per process, with Maps at inner nodes and plain values at leaves.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public class FirebaseDatabase {
    private static final FirebaseDatabase instance = new FirebaseDatabase();

    private final List<Map.Entry<String, ValueEventListener>> listeners = new ArrayList<>();
    /** The tree, under the key "root" so that the root is set like any other path. */
    private final Map<String, Object> top = new HashMap<>();

    /**
     * Needs no FirebaseApp setup, unlike Firebase, which throws when the default app is not
     * initialized.
     */
    public static FirebaseDatabase getInstance() {
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    static List<String> keys(String path) {
        return Arrays.stream(path.split("/")).filter(key -> !key.isEmpty()).collect(Collectors.toList());
    }

    static Object walk(Object node, String path) {
        for (String key : keys(path)) {
            node = node instanceof Map ? ((Map<?, ?>) node).get(key) : null;
        }
        return node;
    }

    /** A copy, so that what is stored or handed out never changes under its holder. */
    private static Object copy(Object value) {
        if (!(value instanceof Map)) {
            return value;
        }
        Map<String, Object> map = new HashMap<>();
        ((Map<?, ?>) value).forEach((key, child) -> map.put(key.toString(), copy(child)));
        return map;
    }

    /** Hands the listener the value at the path later, on the main thread. */
    private void post(String path, ValueEventListener listener) {
        DataSnapshot snapshot = new DataSnapshot(copy(walk(top, "root/" + path)));
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(snapshot));
    }

    void listen(String path, ValueEventListener listener) {
        listeners.add(Map.entry(path, listener));
        post(path, listener);
    }

    void unlisten(ValueEventListener listener) {
        listeners.removeIf(entry -> entry.getValue() == listener);
    }

    @SuppressWarnings("unchecked")
    void set(String path, Object value) {
        List<String> keys = keys("root/" + path);
        Map<String, Object> node = top;
        for (String key : keys.subList(0, keys.size() - 1)) {
            if (!(node.get(key) instanceof Map)) {
                node.put(key, new HashMap<String, Object>());
            }
            node = (Map<String, Object>) node.get(key);
        }
        String last = keys.get(keys.size() - 1);
        if (value == null) {
            node.remove(last);
        } else {
            // An empty Map is kept as a node, unlike Firebase, which stores no empty objects and
            // reads them as null.
            node.put(last, copy(value));
        }
        // A listener's data changes when the value set lies at, above or below its path.
        for (Map.Entry<String, ValueEventListener> entry : listeners) {
            String at = entry.getKey();
            if (at.equals(path) || at.isEmpty() || path.isEmpty()
                    || at.startsWith(path + "/") || path.startsWith(at + "/")) {
                post(at, entry.getValue());
            }
        }
    }
}
