/*
 * Pairs a controller with a callbacks object under one lock, and each can be set in either order.
 * When both are present, the callbacks are wrapped in l and passed to the controller. Setting the
 * controller replays any stored callbacks, and setting callbacks forwards them at once if a
 * controller exists. A RemoteException is logged, not thrown.
 */
package com.google.android.gms.ads;

import android.os.RemoteException;

import com.google.android.gms.ads.internal.client.c;
import com.google.android.gms.ads.internal.client.l;
import com.google.android.gms.b.vi;

@vi
public final class i {
    private c controller;
    private a_2 callbacks;
    private final Object lock = new Object();

    public void a(c controller) {
        synchronized(this.lock) {
            this.controller = controller;
            if (this.callbacks != null) {
                // This call takes the same lock again, which synchronized allows because it is
                // reentrant for the same thread.
                this.a(this.callbacks);
            }
        }

    }

    public void a(a_2 callbacks) {
        // A null argument is rejected before the lock is taken, so a null is never stored.
        com.google.android.gms.common.internal.c.a(callbacks, "VideoLifecycleCallbacks may not be null.");
        synchronized(this.lock) {
            this.callbacks = callbacks;
            if (this.controller != null) {
                try {
                    // If this fails, the callbacks stay stored, so a later a(c) tries again.
                    this.controller.a(new l(callbacks));
                } catch (RemoteException e) {
                    com.google.android.gms.ads.internal.util.client.b_2.b("Unable to call setVideoLifecycleCallbacks on video controller.", e);
                }
            }

        }
    }

    /**
     * The base callbacks type, whose a() does nothing unless a subclass overrides it.
     */
    public abstract static class a_2 {
        public void a() {
        }
    }

}
