// Stand-in for the ads library's internal log.
package com.google.android.gms.ads.internal.util.client;

import android.util.Log;

public final class b_2 {
    public static void b(String message, Throwable throwable) {
        Log.w("Ads", message, throwable);
    }
}
