// Part of the Play Billing stand-in (see BillingClient and the README): the Google Play store
// behind it. It starts knowing no products and no purchases, and nobody pays: a purchase flow
// ends as cancelled. Only a test's own call adds a product, a purchase or a paying buyer, or fails
// a consume. The store signs each purchase's JSON; verify() is how a pay server stand-in checks a
// receipt.
package com.android.billingclient.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class BillingStore {
    private static final byte[] KEY = new byte[32];
    private static final Map<String, ProductDetails> products = new LinkedHashMap<>();
    private static final List<Purchase> owned = new ArrayList<>();
    private static final List<String> history = new ArrayList<>();
    private static boolean available = true;
    private static boolean buyerPays;
    private static int orders;
    private static int consumeFailure;

    static {
        new SecureRandom().nextBytes(KEY);
    }

    private BillingStore() {
    }

    /** Forgets every product and purchase; the store is up and nobody pays. */
    public static synchronized void reset() {
        products.clear();
        owned.clear();
        history.clear();
        available = true;
        buyerPays = false;
        consumeFailure = 0;
    }

    public static synchronized ProductDetails addProduct(String productId, String productType, long priceAmountMicros, String currency) {
        ProductDetails d = new ProductDetails(productId, productType, productId, priceAmountMicros, currency);
        products.put(productId, d);
        return d;
    }

    /** Whether the buyer pays in the purchase flows that follow (else they cancel). */
    public static synchronized void setBuyerPays(boolean pays) {
        buyerPays = pays;
    }

    /** Whether the billing service can be connected to. */
    public static synchronized void setAvailable(boolean up) {
        available = up;
    }

    /** A purchase paid earlier and not consumed yet, as if its app had died before consuming it. */
    public static synchronized Purchase addPurchase(String productId, String obfuscatedProfileId) {
        return buy(productId, null, obfuscatedProfileId);
    }

    /** The next consume answers this response code (a Play error) and leaves the purchase owned. */
    public static synchronized void failNextConsume(int responseCode) {
        consumeFailure = responseCode;
    }

    public static synchronized List<Purchase> ownedPurchases() {
        return new ArrayList<>(owned);
    }

    public static boolean verify(String originalJson, String signature) {
        return originalJson != null && sign(originalJson).equals(signature);
    }

    static synchronized boolean isAvailable() {
        return available;
    }

    static synchronized boolean buyerPays() {
        return buyerPays;
    }

    static synchronized int takeConsumeFailure() {
        int code = consumeFailure;
        consumeFailure = 0;
        return code;
    }

    static synchronized boolean knows(String productId) {
        return products.containsKey(productId);
    }

    static synchronized ProductDetails product(String productId) {
        return products.get(productId);
    }

    static synchronized boolean owns(String productId) {
        for (Purchase p : owned) {
            if (p.getProducts().contains(productId)) {
                return true;
            }
        }
        return false;
    }

    static synchronized Purchase buy(String productId, String accountId, String profileId) {
        try {
            orders++;
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA.0000-" + orders);
            json.put("productIds", new JSONArray().put(productId));
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", Purchase.PurchaseState.PURCHASED);
            json.put("purchaseToken", "token-" + orders + "-" + Long.toHexString(new SecureRandom().nextLong()));
            if (accountId != null) {
                json.put("obfuscatedAccountId", accountId);
            }
            if (profileId != null) {
                json.put("obfuscatedProfileId", profileId);
            }
            String text = json.toString();
            Purchase p = new Purchase(text, sign(text));
            owned.add(p);
            history.add(text);
            return p;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized List<Purchase> ownedPurchases(String productType) {
        List<Purchase> list = new ArrayList<>();
        for (Purchase p : owned) {
            if (typeOf(p.getProducts()).equals(productType)) {
                list.add(p);
            }
        }
        return list;
    }

    static synchronized List<PurchaseHistoryRecord> history(String productType) {
        List<PurchaseHistoryRecord> list = new ArrayList<>();
        for (String text : history) {
            try {
                if (typeOf(new Purchase(text, "").getProducts()).equals(productType)) {
                    list.add(new PurchaseHistoryRecord(text));
                }
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }

    static synchronized boolean consume(String purchaseToken) {
        for (Iterator<Purchase> it = owned.iterator(); it.hasNext(); ) {
            if (it.next().getPurchaseToken().equals(purchaseToken)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private static String typeOf(List<String> productIds) {
        ProductDetails d = productIds.isEmpty() ? null : products.get(productIds.get(0));
        return d == null ? BillingClient.ProductType.INAPP : d.getProductType();
    }

    private static String sign(String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(KEY, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(text.getBytes("UTF-8")));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
