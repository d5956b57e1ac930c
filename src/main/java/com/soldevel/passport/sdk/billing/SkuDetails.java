/*
 * Parses a product's JSON once, at construction, and keeps the raw text for toString. Malformed
 * text throws JSONException to the caller. Missing fields become "" or 0 through the opt getters,
 * so a product without a price reads as amount 0.
 */
package com.soldevel.passport.sdk.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product as the game sees it, read from the JSON that BillingUtils makes of Google's product
 * details or that the third-party product list holds. The amount is in micros, as Google gives it
 * (0.99 is 990000).
 */
public class SkuDetails {

    private final String mJson;
    private final String mSku;
    private final long mAmount;
    private final String mCur;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mAmount = o.optLong("price_amount_micros");
        mCur = o.optString("price_currency_code");
    }

    public String getSku() {
        return mSku;
    }

    public long getAmount() {
        return mAmount;
    }

    public String getCur() {
        return mCur;
    }

    @Override
    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
