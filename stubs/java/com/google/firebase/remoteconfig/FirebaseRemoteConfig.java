// Stand-in for Firebase Remote Config: fetch reads the console's values from firebase/remote_config.json
// on the class path, at most once per cache period unless that is 0; activateFetched makes them the
// values that getString and getBoolean answer ("" and false when unset).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;
    private final FirebaseApp app;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();
    private Map<String, String> fetched;
    private Map<String, String> active = new HashMap<String, String>();
    private long fetchedAt;

    private FirebaseRemoteConfig(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseRemoteConfig getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseRemoteConfig(app);
        }
        return instance;
    }

    public synchronized void setConfigSettings(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
    }

    public synchronized FirebaseRemoteConfigInfo getInfo() {
        return new FirebaseRemoteConfigInfo(settings);
    }

    public synchronized Task<Void> fetch(long cacheExpirationSeconds) {
        long now = System.currentTimeMillis();
        // The cache period is the only limit here; Firebase also throttles fetches made too often
        // and fails the task then, which this stub never does.
        if (fetched == null || now - fetchedAt >= cacheExpirationSeconds * 1000) {
            try {
                fetched = readConsole();
                fetchedAt = now;
            } catch (Exception e) {
                return Tasks.forException(e);
            }
        }
        return Tasks.forResult(null);
    }

    /** True when fetched values that were not active yet became active. */
    public synchronized boolean activateFetched() {
        if (fetched == null || fetched == active) {
            return false;
        }
        active = fetched;
        return true;
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        return value == null ? "" : value;
    }

    public synchronized boolean getBoolean(String key) {
        // Firebase also reads "t" as true; this stub reads it as false.
        return getString(key).toLowerCase().matches("true|1|yes|y|on");
    }

    private static Map<String, String> readConsole() throws Exception {
        Map<String, String> values = new HashMap<String, String>();
        InputStream in = FirebaseRemoteConfig.class.getClassLoader().getResourceAsStream("firebase/remote_config.json");
        if (in == null) {
            return values;
        }
        try (Scanner scanner = new Scanner(in, "UTF-8")) {
            JSONObject json = new JSONObject(scanner.useDelimiter("\\A").next());
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, json.get(key).toString());
            }
        }
        return values;
    }
}
