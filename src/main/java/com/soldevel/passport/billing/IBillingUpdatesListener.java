/*
 * Callbacks a billing flow uses to request consumption of a paid purchase and to report how
 * consumption ended.
 */
package com.soldevel.passport.billing;

import com.android.billingclient.api.Purchase;

import org.jetbrains.annotations.NotNull;

public interface IBillingUpdatesListener {

	/**
	 * 消费项消费完成后调用该方法
	 */
	void onConsumeFinished(String token, int result);

	/**
	 * 在订单支付到GooglePlay成功后，发起消耗
	 * @param purchase 消费项
	 */
	void onPurchaseConsume(@NotNull Purchase purchase);

}
