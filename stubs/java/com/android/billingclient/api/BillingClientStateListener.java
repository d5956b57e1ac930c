// Stand-in for Google Play Billing Library's BillingClientStateListener (PBL 5-7 shape). See the README.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
