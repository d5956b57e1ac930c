// Stand-in for Google Play Billing Library's PurchasesUpdatedListener (PBL 5-7 shape). See the README.
package com.android.billingclient.api;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, java.util.List<Purchase> purchases);
}
