// Stands in for the Play Store behind its in-app billing service (version 3, "inapp" items only).
// It owns nothing and answers every purchase unpaid (RESPONSE_CODE 1, canceled); only a test's own
// call payForNextPurchase() makes it answer the next one paid. It has no signing key, so a paid
// purchase's signature passes no check. A test or start command registers it for the bind Intent
// bindIntent() (Robolectric: setComponentNameAndServiceForBindServiceForIntent) and hands answer(),
// with Activity.RESULT_OK, to the activity's onActivityResult for the buy request.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class StubBillingStore extends IInAppBillingService.Stub {
    static final int OK = 0, USER_CANCELED = 1, BILLING_UNAVAILABLE = 3, DEVELOPER_ERROR = 5,
            ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;

    private final Context context;
    /** Owned purchases by sku: {purchase data, signature}. */
    private final Map<String, String[]> owned = new LinkedHashMap<>();
    private String askedPackage, askedSku, askedPayload;
    private boolean payNext;
    private int orders;

    public StubBillingStore(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The Intent the billing service is bound with. */
    public static Intent bindIntent() {
        return new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
    }

    /** Test only: the next purchase answered is paid. */
    public synchronized void payForNextPurchase() {
        payNext = true;
    }

    /** The purchase screen's result data for the last buy request (to deliver with RESULT_OK). */
    public synchronized Intent answer() {
        if (askedSku == null) throw new IllegalStateException("No purchase was asked for");
        Intent result = new Intent();
        if (!payNext) {
            result.putExtra("RESPONSE_CODE", USER_CANCELED);
        } else {
            try {
                String data = new JSONObject()
                        .put("orderId", "STUB." + (++orders))
                        .put("packageName", askedPackage)
                        .put("productId", askedSku)
                        .put("purchaseTime", System.currentTimeMillis())
                        .put("purchaseState", 0)
                        .put("developerPayload", askedPayload)
                        .put("purchaseToken", UUID.randomUUID().toString())
                        .toString();
                byte[] noKeySignature = new byte[256];
                new SecureRandom().nextBytes(noKeySignature);
                String signature = Base64.encodeToString(noKeySignature, Base64.NO_WRAP);
                owned.put(askedSku, new String[]{data, signature});
                result.putExtra("RESPONSE_CODE", OK);
                result.putExtra("INAPP_PURCHASE_DATA", data);
                result.putExtra("INAPP_DATA_SIGNATURE", signature);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            payNext = false;
        }
        askedSku = null;
        return result;
    }

    private static boolean supported(int apiVersion, String type) {
        return apiVersion == 3 && "inapp".equals(type);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return supported(apiVersion, type) ? OK : BILLING_UNAVAILABLE;
    }

    @Override
    public synchronized Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                                            String developerPayload) {
        Bundle reply = new Bundle();
        if (!supported(apiVersion, type)) {
            reply.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
        } else if (owned.containsKey(sku)) {
            reply.putInt("RESPONSE_CODE", ITEM_ALREADY_OWNED);
        } else {
            askedPackage = packageName;
            askedSku = sku;
            askedPayload = developerPayload;
            Intent purchaseScreen = new Intent("com.android.vending.billing.PURCHASE")
                    .setPackage("com.android.vending").putExtra("sku", sku);
            reply.putInt("RESPONSE_CODE", OK);
            reply.putParcelable("BUY_INTENT",
                    PendingIntent.getActivity(context, 0, purchaseScreen, PendingIntent.FLAG_IMMUTABLE));
        }
        return reply;
    }

    @Override
    public synchronized Bundle getPurchases(int apiVersion, String packageName, String type,
                                            String continuationToken) {
        Bundle reply = new Bundle();
        if (!supported(apiVersion, type)) {
            reply.putInt("RESPONSE_CODE", DEVELOPER_ERROR);
            return reply;
        }
        ArrayList<String> skus = new ArrayList<>(), data = new ArrayList<>(), signatures = new ArrayList<>();
        for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
            skus.add(purchase.getKey());
            data.add(purchase.getValue()[0]);
            signatures.add(purchase.getValue()[1]);
        }
        reply.putInt("RESPONSE_CODE", OK);
        reply.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return reply;
    }

    @Override
    public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        if (apiVersion != 3) return DEVELOPER_ERROR;
        for (Map.Entry<String, String[]> purchase : owned.entrySet()) {
            try {
                if (new JSONObject(purchase.getValue()[0]).getString("purchaseToken").equals(purchaseToken)) {
                    owned.remove(purchase.getKey());
                    return OK;
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return ITEM_NOT_OWNED;
    }
}
