/*
 * Extends the billing library's Purchase, built from its JSON and signature. It adds the item
 * type, which shows only in toString, and a single product id that Inventory uses as its key.
 */
package com.soldevel.passport.billing.util;

import org.json.JSONException;

/**
 * A Google purchase as the SDK's inventory keeps it, with the store it came from.
 */
public class Purchase extends com.android.billingclient.api.Purchase {

    private final String mItemType;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        super(jsonPurchaseInfo, signature);
        mItemType = itemType;
    }

    /**
     * The first product of the purchase, "" when it has none.
     */
    public String getSku() {
        // Inventory keys purchases by this value, so a purchase with no products is filed under
        // "".
        return getProducts().isEmpty() ? "" : getProducts().get(0);
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + getOriginalJson();
    }
}
