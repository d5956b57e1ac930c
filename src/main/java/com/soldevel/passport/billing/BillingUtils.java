/*
 * Converts Play Billing product and purchase objects into the SDK's own SkuDetails and Purchase
 * types, rebuilding JSON where needed. Conversions return null when the input is null or the JSON
 * cannot be parsed. It also logs a readable message for each known BillingResponseCode.
 */
package com.soldevel.passport.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.soldevel.passport.billing.util.Purchase;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingUtils {

	private static final String TAG = "BillingUtils";

	/**
	 * Reuses the library's original JSON unchanged. A parse failure prints the stack trace and
	 * returns null.
	 */
	public static SkuDetails conversionSku(com.android.billingclient.api.SkuDetails skuDetails) {
		SkuDetails skuDetail = null;
		if (skuDetails != null) {
			try {
				skuDetail = new SkuDetails(skuDetails.getOriginalJson());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return skuDetail;
	};

	/**
	 * ProductDetails carries no SkuDetails-style JSON, so one is built by
	 * getSkuDetailsOriginalJson and then parsed. A null input returns null without building
	 * anything.
	 */
	public static SkuDetails conversionSku(ProductDetails productDetails) {
		SkuDetails skuDetails = null;
		if (productDetails != null) {
			try {
				skuDetails = new SkuDetails(getSkuDetailsOriginalJson(productDetails));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return skuDetails;
	};


	/**
	 * A null input gives "{}". Price keys are written only when one-time offer details exist, so
	 * products without such an offer produce JSON that lacks price fields. price_amount_micros is
	 * in millionths of the currency unit, for example 1990000 for 1.99.
	 */
	private static String getSkuDetailsOriginalJson(ProductDetails productDetails) {
		JSONObject jo = new JSONObject();

		if (productDetails == null) {
			return jo.toString();
		}

		try {
			jo.put("productId", productDetails.getProductId());
			jo.put("type", productDetails.getProductType());
			if (productDetails.getOneTimePurchaseOfferDetails() != null) {
				jo.put("price", productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
				jo.put("price_amount_micros", productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
				jo.put("price_currency_code", productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode());
			} else {
				LogUtil.e(TAG, "getSkuDetailsOriginalJson() 获取一次性商品信息为null!");
			}
			jo.put("title", productDetails.getTitle());
			jo.put("description", productDetails.getDescription());
		} catch (JSONException e) {
			// Unlike the conversion methods, a JSONException raised while building the JSON is
			// rethrown unchecked instead of being swallowed.
			throw new RuntimeException(e);
		}

		return jo.toString();
	}

	/**
	 * The SDK Purchase is built from storeName, the original JSON and the signature. It is null
	 * when purchase is null or when construction throws a JSONException.
	 */
	public static Purchase conversionPurchase(com.android.billingclient.api.Purchase purchase, String storeName) {
		Purchase purc = null;
		if (purchase != null) {
			try {
				purc = new com.soldevel.passport.billing.util.Purchase(storeName, purchase.getOriginalJson(), purchase.getSignature());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return purc;
	}

	/**
	 * BillingResponseCode
	 */
	public static void OutputBillingResponseCodeLog(int respnseCode) {
		String logHead = "OutputBillingResponseCodeLog>>  ";
		LogUtil.d(TAG, logHead + "BillingResponseCode: " + respnseCode);
		// Codes without a case get only the generic line above. Only ERROR is logged at error
		// level; every other known code is logged at debug level.
		switch (respnseCode) {
			case BillingClient.BillingResponseCode.SERVICE_TIMEOUT:
				LogUtil.d(TAG, logHead + "Google play 超时");
				break;
			case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
				LogUtil.d(TAG, logHead + "当前设备上的Play商店不支持请求的功能");
				break;
			case BillingClient.BillingResponseCode.SERVICE_DISCONNECTED:
				LogUtil.d(TAG, logHead + "Play Store服务现在没有连接");
				break;
			case BillingClient.BillingResponseCode.OK:
				LogUtil.d(TAG, logHead + "Success");
				break;
			case BillingClient.BillingResponseCode.USER_CANCELED:
				LogUtil.d(TAG, logHead + "用户取消");
				break;
			case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
				LogUtil.d(TAG, logHead + "网络不可用");
				break;
			case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
				LogUtil.d(TAG, logHead + "请求的类型不支持结算API版本");
				break;
			case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
				LogUtil.d(TAG, logHead + "请求的产品无法购买");
				break;
			case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
				LogUtil.d(TAG, logHead + "是否签名错误，是否正确设置，是否缺少权限！！");
				break;
			case BillingClient.BillingResponseCode.ERROR:
				LogUtil.e(TAG, logHead + "API操作期间发生致命错误");
				break;
			case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
				LogUtil.d(TAG, logHead + "存在已经购买的商品，需要消费掉");
				break;
			case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
				LogUtil.d(TAG, logHead + "不存在该商品");
				break;
		}
	}
}
