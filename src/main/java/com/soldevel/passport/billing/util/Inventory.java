/*
 * Files purchases under their first product id. addPurchase ignores null, and a second purchase of
 * the same product replaces the first.
 */
package com.soldevel.passport.billing.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Purchases by product id.
 */
public class Inventory {

    private final Map<String, Purchase> mPurchaseMap = new HashMap<>();

    public void addPurchase(Purchase p) {
        if (p != null) {
            mPurchaseMap.put(p.getSku(), p);
        }
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }
}
