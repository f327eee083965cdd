package com.fenvezo;

import java.util.HashMap;
import java.util.Map;

/** The purchases the user owns, by sku. */
public class Inventory {
    Map<String, Purchase> purchases = new HashMap<>();

    public Purchase getPurchase(String sku) { return purchases.get(sku); }

    void addPurchase(Purchase purchase) { purchases.put(purchase.getSku(), purchase); }
}
