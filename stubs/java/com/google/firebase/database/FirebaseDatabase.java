// Stand-in for Firebase Realtime Database: one tree in memory, seeded from firebase/database.json on
// the class path. A node is a map of children sorted as the database sorts keys (32-bit integer keys
// first, by value, then the others as text); a leaf is a String, Long, Double or Boolean.
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

public class FirebaseDatabase {
    static final Comparator<String> KEY_ORDER = new Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer x = asInt(a), y = asInt(b);
            if (x != null && y != null) {
                return x.compareTo(y);
            }
            if (x != null || y != null) {
                return x != null ? -1 : 1;
            }
            return a.compareTo(b);
        }
    };

    private static FirebaseDatabase instance;
    private final FirebaseApp app;
    final Map<String, Object> root = new TreeMap<String, Object>(KEY_ORDER);
    private long lastPushId;

    @SuppressWarnings("unchecked")
    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
        InputStream in = FirebaseDatabase.class.getClassLoader().getResourceAsStream("firebase/database.json");
        if (in != null) {
            try (Scanner scanner = new Scanner(in, "UTF-8")) {
                root.putAll((Map<String, Object>) fromJson(new JSONObject(scanner.useDelimiter("\\A").next())));
            } catch (Exception e) {
                throw new DatabaseException("Unreadable seed firebase/database.json", e);
            }
        }
    }

    public static synchronized FirebaseDatabase getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseDatabase(app);
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return getReference().child(path);
    }

    /** A new key that sorts after every key made before it. */
    synchronized String newPushKey() {
        // Keys are "-K" and sixteen digits from a microsecond clock that steps up by at least one
        // per key, not the 20-character timestamp-and-random keys Firebase makes; both sort in
        // creation order.
        lastPushId = Math.max(lastPushId + 1, System.currentTimeMillis() * 1000);
        return String.format("-K%016d", lastPushId);
    }

    private static Integer asInt(String key) {
        if (!key.matches("0|-?[1-9][0-9]{0,9}")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value == (int) value ? (int) value : null;
    }

    private static Object fromJson(Object json) throws Exception {
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            Map<String, Object> node = new TreeMap<String, Object>(KEY_ORDER);
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                node.put(key, fromJson(object.get(key)));
            }
            return node;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            Map<String, Object> node = new TreeMap<String, Object>(KEY_ORDER);
            for (int i = 0; i < array.length(); i++) {
                node.put(String.valueOf(i), fromJson(array.get(i)));
            }
            return node;
        }
        return DatabaseReference.toTree(json);
    }
}
