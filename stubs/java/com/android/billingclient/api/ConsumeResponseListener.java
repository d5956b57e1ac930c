// Stand-in for Google Play Billing Library's ConsumeResponseListener (PBL 5-7 shape). See the README.
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
