package com.google.android.gms.ads.b;

import android.content.Context;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.b.qm;

/**
 * Keeps child a above every other child at all times.
 */
public abstract class c extends FrameLayout {
    private FrameLayout a;
    private qm b;

    protected c() {
        super(null);
    }

    /**
     * Makes the overlay a, adds it, and takes the delegate b from the ads client for this view.
     */
    protected c(Context context) {
        super(context);
        this.a = new FrameLayout(context);
        this.a.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        super.addView(this.a);
        this.b = com.google.android.gms.ads.internal.client.z.a().a(context, this, this.a);
    }

    public void addView(View view, int index, ViewGroup.LayoutParams params) {
        super.addView(view, index, params);
        // Every added child goes beneath a.
        super.bringChildToFront(this.a);
    }

    public void bringChildToFront(View view) {
        super.bringChildToFront(view);
        // Skips the second call when a itself was brought forward.
        if(this.a != view) {
            super.bringChildToFront(this.a);
        }

    }

    public void removeAllViews() {
        super.removeAllViews();
        // a is re-added so clearing the layout never removes it.
        super.addView(this.a);
    }

    public void removeView(View view) {
        // a cannot be removed through this method; other views are removed as usual.
        if(this.a != view) {
            super.removeView(view);
        }

    }

    public void setNativeAd(a_2 nativeAd) {
        try {
            this.b.a((com.google.android.gms.a.a_2) nativeAd.a());
        } catch (RemoteException e) {
            // The failure is logged and the ad is not set; no exception reaches the caller.
            com.google.android.gms.ads.internal.util.client.b_2.b("Unable to call setNativeAd on delegate", e);
        }

    }
}
