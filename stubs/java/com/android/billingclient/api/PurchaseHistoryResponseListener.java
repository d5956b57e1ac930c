// Stand-in for Google Play Billing Library's PurchaseHistoryResponseListener (PBL 5-7 shape). See the README.
package com.android.billingclient.api;

public interface PurchaseHistoryResponseListener {
    void onPurchaseHistoryResponse(BillingResult billingResult, java.util.List<PurchaseHistoryRecord> records);
}
