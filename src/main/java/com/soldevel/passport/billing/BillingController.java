/*
 * Reacts to Play Billing consumption events for one Activity. Its inner listener forwards
 * purchases to BillingManager for asynchronous consumption. When consumption fails, it stores a
 * CAN_REPAYMENT flag in shared storage and asks the manager to run remedyOnce.
 */
package com.soldevel.passport.billing;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import org.jetbrains.annotations.NotNull;

public class BillingController {

	private Activity mActivity;
	private BillingUpdateListener mUpdateListener;
	private final String TAG = "BillingController";

	public BillingController(Activity activity) {
		mActivity = activity;
		mUpdateListener = new BillingUpdateListener();
	}

	public BillingUpdateListener getUpdateListener() {
		return mUpdateListener;
	}

	class BillingUpdateListener implements IBillingUpdatesListener {

		private BillingUpdateListener() {
		}

		@Override
		public void onConsumeFinished(String token, int result) {
			LogUtil.v(TAG, "*** 消费结束 ***");
			String logHead = "消费结束>>  ";
			LogUtil.d(TAG, logHead + "token: " + token + ", result: " + result);
			if (result == BillingClient.BillingResponseCode.OK) {
				LogUtil.d(TAG, logHead + "完成消费");
			} else {
				LogUtil.e(TAG, logHead + "消费失败");
				// A result of -1010 stores "false". Every other non-OK result stores "true", so
				// the flag is set before remedyOnce runs.
				if (result == -1010) {
					SP.putString(mActivity, Constants.CAN_REPAYMENT, "false");
				} else {
					SP.putString(mActivity, Constants.CAN_REPAYMENT, "true");
				}
				LogUtil.d(TAG, logHead + "消费失败，重新执行补单");
				// The outer controller is passed along with the Activity, so the manager's
				// singleton is tied to this controller's listener.
				BillingManager.getInstance(mActivity, BillingController.this).remedyOnce();
			}
		}

		@Override
		public void onPurchaseConsume(@NotNull Purchase purchase) {
			LogUtil.d(TAG, "消费项orderId: " + purchase.getOrderId() + "  originalJson: " + purchase.getOriginalJson());
			BillingManager.getInstance(mActivity, BillingController.this).consumeAsync(purchase);
		}
	}
}
