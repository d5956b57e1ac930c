// Stand-in for Google Play Billing Library's BillingClient (PBL 5-7 shape). It talks to
// BillingStore instead of Google Play: it answers unpaid (a purchase flow ends as cancelled and
// the store knows no products or purchases) until a test's own call sets the store up. Every
// answer reaches its listener on the main thread, as the library's do. See the README.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int SERVICE_TIMEOUT = -3;
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int SERVICE_UNAVAILABLE = 2;
        public static final int BILLING_UNAVAILABLE = 3;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int DEVELOPER_ERROR = 5;
        public static final int ERROR = 6;
        public static final int ITEM_ALREADY_OWNED = 7;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private volatile boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    /**
     * The context is ignored here, unlike the library, which uses it to bind to the Google Play
     * billing service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Only the setup result is ever reported: onBillingServiceDisconnected is never called,
     * whereas the library calls it when the service connection drops.
     */
    public void startConnection(final BillingClientStateListener listener) {
        final boolean up = BillingStore.isAvailable();
        ready = up;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(up ? result(BillingResponseCode.OK, "")
                        : result(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device."));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * No purchase screen is shown, and the activity and offer token are ignored: the outcome is
     * settled at once from the store, whereas the library hands the flow to Google Play and
     * reports its end later.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        List<BillingFlowParams.ProductDetailsParams> list = params.productDetailsParamsList;
        final String productId = list == null || list.isEmpty() || list.get(0).productDetails == null
                ? null : list.get(0).productDetails.getProductId();
        final BillingResult flowResult;
        final List<Purchase> bought;
        if (!ready) {
            flowResult = result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
            bought = null;
        } else if (productId == null || !BillingStore.knows(productId)) {
            flowResult = result(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available for purchase.");
            bought = null;
        } else if (BillingStore.owns(productId)) {
            flowResult = result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned.");
            bought = null;
        } else if (BillingStore.buyerPays()) {
            flowResult = result(BillingResponseCode.OK, "");
            bought = new ArrayList<>();
            bought.add(BillingStore.buy(productId, params.obfuscatedAccountId, params.obfuscatedProfileId));
        } else {
            flowResult = result(BillingResponseCode.USER_CANCELED, "User canceled.");
            bought = null;
        }
        post(new Runnable() {
            @Override
            public void run() {
                purchasesUpdatedListener.onPurchasesUpdated(flowResult, bought);
            }
        });
        return flowResult;
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, final ProductDetailsResponseListener listener) {
        final BillingResult r = connected();
        final List<ProductDetails> found = new ArrayList<>();
        if (ready && params.productList != null) {
            for (QueryProductDetailsParams.Product p : params.productList) {
                ProductDetails d = BillingStore.product(p.productId);
                if (d != null && d.getProductType().equals(p.productType)) {
                    found.add(d);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onProductDetailsResponse(r, found);
            }
        });
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, final PurchasesResponseListener listener) {
        final BillingResult r = connected();
        final List<Purchase> owned = ready ? BillingStore.ownedPurchases(params.productType) : new ArrayList<Purchase>();
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(r, owned);
            }
        });
    }

    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, final PurchaseHistoryResponseListener listener) {
        final BillingResult r = connected();
        final List<PurchaseHistoryRecord> records = ready ? BillingStore.history(params.productType) : null;
        post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseHistoryResponse(r, records);
            }
        });
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener listener) {
        final String token = params.purchaseToken;
        final BillingResult r;
        final int failure = ready ? BillingStore.takeConsumeFailure() : 0;
        if (!ready) {
            r = connected();
        } else if (failure != 0) {
            r = result(failure, "Consume failed.");
        } else if (BillingStore.consume(token)) {
            r = result(BillingResponseCode.OK, "");
        } else {
            r = result(BillingResponseCode.ITEM_NOT_OWNED, "Item is not owned by the user.");
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(r, token);
            }
        });
    }

    private BillingResult connected() {
        return ready ? result(BillingResponseCode.OK, "") : result(BillingResponseCode.SERVICE_DISCONNECTED, "Service not connected.");
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.of(code, message);
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        /**
         * A no-op, and build() accepts a builder without it, unlike PBL 5-7, whose build() throws
         * when pending purchases were not enabled.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            if (listener == null) {
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            }
            return new BillingClient(listener);
        }
    }
}
