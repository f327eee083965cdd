// Stand-in for the ads library's internal video controller delegate (an ad service: plain): it holds
// the video lifecycle callbacks given to it.
package com.google.android.gms.ads.internal.client;

import android.os.RemoteException;

public class c {
    private l a;

    public void a(l callbacks) throws RemoteException {
        this.a = callbacks;
    }
}
