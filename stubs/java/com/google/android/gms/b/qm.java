// Stand-in for the ads library's internal native ad view delegate (an ad service: plain): it holds
// the native ad handed to the view.
package com.google.android.gms.b;

import android.os.RemoteException;

public class qm {
    private com.google.android.gms.a.a_2 a;

    public void a(com.google.android.gms.a.a_2 nativeAd) throws RemoteException {
        this.a = nativeAd;
    }
}
