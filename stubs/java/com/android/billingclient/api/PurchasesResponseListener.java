// Stand-in for Google Play Billing Library's PurchasesResponseListener (PBL 5-7 shape). See the README.
package com.android.billingclient.api;

public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, java.util.List<Purchase> purchases);
}
