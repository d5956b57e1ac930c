/*
 * A callback through which a purchase query hands back its whole list in one call.
 */
package com.soldevel.passport.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

/**
 * The purchases Google holds unconsumed; null when the query failed.
 */
public interface IPurchaseResponseListener {
    void onPurchaseResponse(List<Purchase> purchases);
}
