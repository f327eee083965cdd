/*
 * Fetches the refreshed Firebase instance ID token and hands it to handleToken, which logs it and
 * saves it through a PrefsManager that onTokenRefresh builds first.
 */
package com.fenvezo;

import android.app.Activity;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    Activity currentActivity;
    /**
     * Set only in onTokenRefresh, so handleToken depends on that call running first.
     */
    PrefsManager tokenStore;

    private void handleToken(String token) {
        Log.i("MyFirebaseIIDService", "GCM Registration Token: " + token);
        tokenStore.saveGcmRegId(token);

        System.out.println("activity: " + currentActivity);
    }

    @Override
    public void onTokenRefresh() {
        currentActivity = ActivityHolder.getInstance().getActivity();
        // Must be assigned before handleToken runs, since handleToken calls it directly.
        tokenStore = new PrefsManager(getApplicationContext());

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.d("MyFirebaseIIDService", "Refreshed token: " + refreshedToken);

        handleToken(refreshedToken);
    }
}
