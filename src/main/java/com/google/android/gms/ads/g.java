/*
 * Holds one z reference and hands it out through a().
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.internal.client.z;
import com.google.android.gms.b.vi;

@vi
public final class g {
    private z a;

    public z a() {
        return this.a;
    }
}
