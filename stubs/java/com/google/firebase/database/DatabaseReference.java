// Stand-in for Firebase Realtime Database's DatabaseReference: a path in the stand-in's in-memory tree.
// Writes land in the tree at once; a single value event reads a copy of it, heard on the main thread.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        String childPath = path;
        for (String key : pathString.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            if (key.matches(".*[.#$\\[\\]].*")) {
                throw new DatabaseException("Invalid Firebase Database path: " + pathString
                        + ". Firebase Database paths must not contain '.', '#', '$', '[', or ']'");
            }
            childPath = childPath.isEmpty() ? key : childPath + "/" + key;
        }
        return new DatabaseReference(database, childPath);
    }

    public DatabaseReference push() {
        return child(database.newPushKey());
    }

    /**
     * Both returns give a Task that is already complete, unlike Firebase, whose setValue Task
     * completes only once the server has accepted the write.
     */
    @SuppressWarnings("unchecked")
    public Task<Void> setValue(Object value) {
        Object tree = toTree(value);
        synchronized (database) {
            if (path.isEmpty()) {
                database.root.clear();
                if (tree instanceof Map) {
                    database.root.putAll((Map<String, Object>) tree);
                }
                return Tasks.forResult(null);
            }
            String[] keys = path.split("/");
            Map<String, Object> parent = database.root;
            for (int i = 0; i < keys.length - 1; i++) {
                Object next = parent.get(keys[i]);
                if (!(next instanceof Map)) {
                    next = new TreeMap<String, Object>(FirebaseDatabase.KEY_ORDER);
                    parent.put(keys[i], next);
                }
                parent = (Map<String, Object>) next;
            }
            if (tree == null) {
                parent.remove(keys[keys.length - 1]);
            } else {
                parent.put(keys[keys.length - 1], tree);
            }
        }
        return Tasks.forResult(null);
    }

    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final DataSnapshot snapshot;
        synchronized (database) {
            Object value = database.root;
            for (String key : path.isEmpty() ? new String[0] : path.split("/")) {
                value = value instanceof Map ? ((Map<?, ?>) value).get(key) : null;
            }
            snapshot = new DataSnapshot(path.substring(path.lastIndexOf('/') + 1), DataSnapshot.copy(value));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    /** A written value as the tree holds it: maps and lists become nodes, ServerValue.TIMESTAMP the time now. */
    static Object toTree(Object value) {
        if (value == null || value instanceof String || value instanceof Boolean
                || value instanceof Long || value instanceof Double) {
            return value;
        }
        if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Float) {
            return ((Float) value).doubleValue();
        }
        if (ServerValue.TIMESTAMP.equals(value)) {
            // Uses this machine's clock at the moment of the write, unlike Firebase, where the
            // server fills in its own time.
            return System.currentTimeMillis();
        }
        Map<String, Object> node = new TreeMap<String, Object>(FirebaseDatabase.KEY_ORDER);
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                Object child = toTree(entry.getValue());
                if (child != null) {
                    node.put(String.valueOf(entry.getKey()), child);
                }
            }
        } else if (value instanceof Collection) {
            int i = 0;
            for (Object item : (Collection<?>) value) {
                Object child = toTree(item);
                if (child != null) {
                    node.put(String.valueOf(i), child);
                }
                i++;
            }
        } else {
            // Any other object, such as a plain Java class, is refused here, unlike Firebase,
            // which writes such an object's public fields and getters as child values.
            throw new DatabaseException("Values of type " + value.getClass().getName()
                    + " are not supported by this stand-in");
        }
        return node.isEmpty() ? null : node;
    }
}
