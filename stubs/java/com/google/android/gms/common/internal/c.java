// Stand-in for Google Play services' internal null check: throws with the message when the reference is null.
package com.google.android.gms.common.internal;

public final class c {
    public static <T> T a(T reference, Object message) {
        if (reference == null) {
            throw new NullPointerException(String.valueOf(message));
        }
        return reference;
    }
}
