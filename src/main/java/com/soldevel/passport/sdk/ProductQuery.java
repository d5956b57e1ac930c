/*
 * Fetches a product list for an app id over HTTP GET and passes it to the caller's listener as
 * SkuDetails objects. The response is read as a JSON array, and each element becomes one
 * SkuDetails.
 */
package com.soldevel.passport.sdk;

import android.app.Activity;

import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.HttpUrlConnectioHelper;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackStringListener;
import com.soldevel.passport.xdsdk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class ProductQuery {

    private final static String TAG = "ProductQuery";

    public static void getThirdInventory(final Activity ctx, String appid, final SDKTxwyPassport.ProductQueringListener delegete) {
        // Seconds since the epoch, appended as the query string so the URL changes from one second
        // to the next.
        long timestamp = System.currentTimeMillis() / 1000;
        String url = String.format(Locale.CHINESE, "https://lpush.app.example/app_defines/%s.json?%d", appid, timestamp);
        LogUtil.d(TAG, "third inventory url: " + url);

        HttpUrlConnectioHelper.doGet(ctx, url, new HttpCallbackStringListener() {
            @Override
            public void onFinish(String response) {
                List<SkuDetails> skus = new ArrayList<>();
                // A null or empty body still reports an empty list instead of skipping the
                // listener.
                if (response == null || response.length() == 0) {
                    delegete.onQuery(skus);
                    return;
                }
                try {
                    JSONArray ja = new JSONArray(response);
                    for (int i = 0; i < ja.length(); i++) {
                        // Each element is turned back into its own JSON text for the SkuDetails
                        // constructor.
                        skus.add(new SkuDetails(ja.get(i).toString()));
                    }
                } catch (JSONException e) {
                    // SKUs parsed before the failing element are still delivered, so the listener
                    // can receive a partial list.
                    LogUtil.d(TAG, "sdk txwyDidInventory start");
                    delegete.onQuery(skus);
                    LogUtil.d(TAG, "sdk txwyDidInventory end");
                    return;
                }

                LogUtil.d(TAG, "skus: " + skus.toString());
                LogUtil.d(TAG, "sdk txwyDidInventory s start ");
                delegete.onQuery(skus);
                LogUtil.d(TAG, "sdk txwyDidInventory s end");
            }

            @Override
            public void onError(Exception e) {
                // Request errors are only logged; onQuery is not invoked on this path.
                LogUtil.d(TAG, "getThirdInventory error:" + e.toString());
            }
        });
    }
}
