/*
 * Holds one boolean and exposes it through a().
 */
package com.google.android.gms.ads;

import com.google.android.gms.b.vi;

@vi
public final class j {
    private boolean a;

    public boolean a() {
        return this.a;
    }
}
