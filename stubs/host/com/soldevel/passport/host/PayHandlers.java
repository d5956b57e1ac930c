// Stand-in for the game's pay server, served by the passport server stand-in: /srv/getorder.ashx
// makes an order id for a signed-in passport, /pay/googleplay/callback.ashx checks a Google
// receipt against the billing stand-in's signature (BillingStore.verify) and credits its order
// once, with the order's price and the tracking events of its passport's paid orders, and
// /app_defines/<appid>.json is an app's third-party product list. It answers from its own data:
// the orders it made and the product lists a test gives it.
package com.soldevel.passport.host;

import com.android.billingclient.api.BillingStore;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PayHandlers {

    /** The seconds an order tells the app to wait between its remedy tries; 0: no remedy. */
    public int interval;

    /** Order id to its product, the purchase token that paid it once paid, its passport, amount (micros) and currency. */
    private final Map<String, String[]> orders = new HashMap<>();
    private final Set<String> paidTokens = new HashSet<>();
    private final Map<String, JSONArray> productLists = new HashMap<>();

    /** Adds a product to appid's third-party product list, its price in micros. */
    public synchronized void addProduct(String appid, String productId, long priceAmountMicros, String currency) throws Exception {
        if (!productLists.containsKey(appid)) {
            productLists.put(appid, new JSONArray());
        }
        productLists.get(appid).put(new JSONObject().put("productId", productId)
                .put("price_amount_micros", priceAmountMicros).put("price_currency_code", currency));
    }

    /** /srv/getorder.ashx: {"ret":0,"msg":order id,"interval":seconds}. */
    public synchronized String order(PassportServer.Call call) throws Exception {
        if (call.param("passportid").isEmpty() || call.param("passportid").equals("0")) {
            return refuse("Please sign in first.");
        }
        if (call.param("pid").isEmpty()) {
            return refuse("No product.");
        }
        String id = call.param("gameId") + "-" + (orders.size() + 1);
        orders.put(id, new String[]{call.param("pid"), null, call.param("passportid"), call.param("amount"), call.param("currency")});
        return new JSONObject().put("ret", 0).put("msg", id).put("interval", interval).toString();
    }

    /**
     * /pay/googleplay/callback.ashx: once the receipt pays the order, {"ret":0,"price":whole units,"currency":...,
     * "events":[{"evt":name,"n":times}]}: dup_pay for every paid order, first_pay too for its passport's first
     * (no price for an order without an amount); again with the same receipt, only {"ret":0}.
     */
    public synchronized String check(PassportServer.Call call) throws Exception {
        String[] order = orders.get(call.param("orderid"));
        JSONObject receipt = new JSONObject(call.param("receipt"));
        String data = receipt.optString("INAPP_PURCHASE_DATA");
        if (order == null) {
            return refuse("No such order.");
        }
        if (!BillingStore.verify(data, receipt.optString("INAPP_DATA_SIGNATURE"))) {
            return refuse("The receipt is not Google's.");
        }
        JSONObject purchase = new JSONObject(data);
        String token = purchase.getString("purchaseToken");
        if (!purchase.getJSONArray("productIds").getString(0).equals(order[0])) {
            return refuse("The receipt is for another product.");
        }
        if (token.equals(order[1])) {
            return new JSONObject().put("ret", 0).toString();
        }
        if (order[1] != null || !paidTokens.add(token)) {
            return refuse("The receipt or the order is used.");
        }
        order[1] = token;
        JSONArray events = new JSONArray().put(new JSONObject().put("evt", "dup_pay").put("n", 1));
        if (orders.values().stream().noneMatch(o -> o != order && o[1] != null && o[2].equals(order[2]))) {
            events.put(new JSONObject().put("evt", "first_pay").put("n", 1));
        }
        JSONObject answer = new JSONObject().put("ret", 0).put("events", events);
        if (!order[3].isEmpty()) {
            answer.put("price", Math.round(Long.parseLong(order[3]) / 1e6)).put("currency", order[4]);
        }
        return answer.toString();
    }

    /** /app_defines/<appid>.json: the app's product list, 404 for an app that has none. */
    public synchronized String products(PassportServer.Call call) {
        String name = call.path.substring(call.path.lastIndexOf('/') + 1);
        JSONArray list = productLists.get(name.replace(".json", ""));
        if (list == null) {
            call.status(404);
            return "";
        }
        return list.toString();
    }

    private static String refuse(String msg) throws Exception {
        return new JSONObject().put("ret", 1).put("msg", msg).toString();
    }
}
