// Stand-in for the ads library's native ad (an ad service: plain): a() gives the ad wrapped for a delegate.
package com.google.android.gms.ads.b;

public abstract class a_2 {
    protected Object a() {
        return new com.google.android.gms.a.a_2(this);
    }
}
