// Stand-in for Firebase Instance ID's FirebaseInstanceId: this install's token, made once and kept
// in the application's SharedPreferences.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private final FirebaseApp app;

    private FirebaseInstanceId(FirebaseApp app) {
        this.app = app;
    }

    public static FirebaseInstanceId getInstance() {
        return new FirebaseInstanceId(FirebaseApp.getInstance());
    }

    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            SharedPreferences prefs = app.getApplicationContext()
                    .getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
            // Firebase may return null until a token exists; this stub makes one and returns it at
            // once.
            String token = prefs.getString("token", null);
            if (token == null) {
                token = UUID.randomUUID().toString();
                prefs.edit().putString("token", token).apply();
            }
            return token;
        }
    }
}
