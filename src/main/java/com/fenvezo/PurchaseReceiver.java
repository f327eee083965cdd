package com.fenvezo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PurchaseReceiver extends BroadcastReceiver {

    /**
     * To be notified when purchase data changes.
     */
    public interface PurchaseListener {
        public void onPurchasesUpdated();
    }

    /**
     * The listener to be notified.
     */
    private final PurchaseListener listener;

    /**
     * Creates a new instance that will notify the given PurchaseListener when it is notified.
     *
     * @param listener The listener that will be notified.
     */
    public PurchaseReceiver(PurchaseListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        if (listener != null)
        {
            listener.onPurchasesUpdated();
        }
    }
}
