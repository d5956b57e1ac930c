// Stand-in for Google Play Billing Library's PurchaseHistoryRecord (PBL 5-7 shape): one purchase
// ever made, as its JSON. See the README.
package com.android.billingclient.api;

public final class PurchaseHistoryRecord {
    private final String originalJson;

    PurchaseHistoryRecord(String originalJson) {
        this.originalJson = originalJson;
    }

    @Override
    public String toString() {
        return "PurchaseHistoryRecord. Json: " + originalJson;
    }
}
