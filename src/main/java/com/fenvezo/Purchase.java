package com.fenvezo;

import org.json.JSONException;
import org.json.JSONObject;

/** An in-app purchase, read from the purchase data JSON that the billing service returns. */
public class Purchase {
    String orderId, sku, developerPayload, token;
    int purchaseState;

    public Purchase(String purchaseData) throws JSONException {
        JSONObject o = new JSONObject(purchaseData);
        orderId = o.optString("orderId");
        sku = o.optString("productId");
        purchaseState = o.optInt("purchaseState");
        developerPayload = o.optString("developerPayload");
        token = o.optString("purchaseToken");
    }

    public String getSku() { return sku; }

    public int getPurchaseState() { return purchaseState; }

    /** The store's order id of the payment, sent to the server as payment_key. */
    public String getPaymentKey() { return orderId; }

    public String getDeveloperPayload() { return developerPayload; }

    String getToken() { return token; }
}
