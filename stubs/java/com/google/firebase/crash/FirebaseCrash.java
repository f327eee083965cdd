// Stand-in for Firebase Crash Reporting (a reporting service: plain): a report is logged.
package com.google.firebase.crash;

import android.util.Log;

public class FirebaseCrash {
    public static void report(Throwable throwable) {
        Log.e("FirebaseCrash", "Reported", throwable);
    }
}
