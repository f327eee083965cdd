// Stand-in for the ads library's internal client (an ad service: plain): z.a() is the one client,
// a(context, view, overlay) makes the delegate of a native ad view.
package com.google.android.gms.ads.internal.client;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.b.qm;

public class z {
    private static final z a = new z();

    public static z a() {
        return a;
    }

    public qm a(Context context, FrameLayout view, FrameLayout overlay) {
        return new qm();
    }
}
