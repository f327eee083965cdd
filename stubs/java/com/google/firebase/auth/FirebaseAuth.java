// Stand-in for Firebase Auth (a sign-in service: plain): users kept in memory by email; a new email
// makes a user with a new uid and signs it in, an email already signed up fails.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private final FirebaseApp app;
    private final Map<String, FirebaseUser> users = new HashMap<String, FirebaseUser>();
    private FirebaseUser currentUser;

    private FirebaseAuth(FirebaseApp app) {
        this.app = app;
    }

    public static synchronized FirebaseAuth getInstance() {
        FirebaseApp app = FirebaseApp.getInstance();
        if (instance == null || instance.app != app) {
            instance = new FirebaseAuth(app);
        }
        return instance;
    }

    /** The task's result is the new user (typed Object, as the app's listener is). */
    public synchronized Task<Object> createUserWithEmailAndPassword(String email, String password) {
        if (users.containsKey(email)) {
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        currentUser = new FirebaseUser(UUID.randomUUID().toString().replace("-", ""));
        users.put(email, currentUser);
        return Tasks.<Object>forResult(currentUser);
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }
}
