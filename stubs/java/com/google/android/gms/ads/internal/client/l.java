// Stand-in for the ads library's internal video lifecycle callbacks wrapper: passes the video's end on
// to the app's com.google.android.gms.ads.i.a_2.
package com.google.android.gms.ads.internal.client;

import com.google.android.gms.ads.i;

public class l {
    private final i.a_2 a;

    public l(i.a_2 callbacks) {
        this.a = callbacks;
    }

    public void a() {
        this.a.a();
    }
}
