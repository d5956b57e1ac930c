// Stand-in for Google Play Billing Library's ProductDetailsResponseListener (PBL 5-7 shape). See the README.
package com.android.billingclient.api;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, java.util.List<ProductDetails> productDetailsList);
}
