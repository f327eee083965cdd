package com.google.android.gms.ads;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.c;
import com.google.android.gms.ads.internal.client.l;
import com.google.android.gms.b.vi;

@vi
public final class i {
    private c b;
    private a_2 c_3;
    /**
     * One lock guards both fields, so each setter sees the other's latest value.
     */
    private final Object a = new Object();

    public void a(c controller) {
        synchronized(this.a) {
            this.b = controller;
            // Callbacks stored before a controller arrives are forwarded once it is set.
            if (this.c_3 != null) {
                // Re-entering the same lock is allowed because Java monitors are reentrant.
                this.a(this.c_3);
            }
        }

    }

    public void a(a_2 callbacks) {
        com.google.android.gms.common.internal.c.a(callbacks, "VideoLifecycleCallbacks may not be null.");
        synchronized(this.a) {
            this.c_3 = callbacks;
            if (this.b != null) {
                try {
                    this.b.a(new l(callbacks));
                } catch (RemoteException e) {
                    com.google.android.gms.ads.internal.util.client.b_2.b("Unable to call setVideoLifecycleCallbacks on video controller.", e);
                }
            }

        }
    }

    public abstract static class a_2 {
        public void a() {
        }
    }

}
