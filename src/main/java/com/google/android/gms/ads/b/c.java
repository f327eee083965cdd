package com.google.android.gms.ads.b;

import android.content.Context;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.b.qm;

/**
 * Keeps the overlay above every other child at all times.
 */
public abstract class c extends FrameLayout {
    private FrameLayout overlay;
    private qm delegate;

    protected c() {
        super(null);
    }

    /**
     * Makes the overlay, adds it, and takes the delegate from the ads client for this view.
     */
    protected c(Context context) {
        super(context);
        this.overlay = new FrameLayout(context);
        this.overlay.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        super.addView(this.overlay);
        this.delegate = com.google.android.gms.ads.internal.client.z.a().a(context, this, this.overlay);
    }

    public void addView(View view, int index, ViewGroup.LayoutParams params) {
        super.addView(view, index, params);
        // Every added child goes beneath the overlay.
        super.bringChildToFront(this.overlay);
    }

    public void bringChildToFront(View view) {
        super.bringChildToFront(view);
        // Skips the second call when the overlay itself was brought forward.
        if(this.overlay != view) {
            super.bringChildToFront(this.overlay);
        }

    }

    public void removeAllViews() {
        super.removeAllViews();
        // The overlay is re-added so clearing the layout never removes it.
        super.addView(this.overlay);
    }

    public void removeView(View view) {
        // The overlay cannot be removed through this method; other views are removed as usual.
        if(this.overlay != view) {
            super.removeView(view);
        }

    }

    public void setNativeAd(a_2 nativeAd) {
        try {
            this.delegate.a((com.google.android.gms.a.a_2) nativeAd.a());
        } catch (RemoteException e) {
            // The failure is logged and the ad is not set; no exception reaches the caller.
            com.google.android.gms.ads.internal.util.client.b_2.b("Unable to call setNativeAd on delegate", e);
        }

    }
}
