/*
 * Runs Google Play in-app billing for one product at a time through a singleton bound to the most
 * recent Activity. startPayment first queries the inventory. An owned, unconsumed purchase is
 * verified with the pay server and then consumed. With none owned, it fetches an order id from the
 * server and launches the purchase flow, whose result returns through onActivityResult to the
 * purchase listener, which verifies again and consumes. Failed verifications are retried on a
 * background handler thread, using an interval and count taken from the order response. The
 * Activity must forward onActivityResult here, and onDestroy clears the singleton so the next
 * getInstance builds a fresh helper.
 */
package com.soldevel.passport.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.soldevel.passport.billing.util.IabException;
import com.soldevel.passport.billing.util.IabHelper;
import com.soldevel.passport.billing.util.IabResult;
import com.soldevel.passport.billing.util.Inventory;
import com.soldevel.passport.billing.util.Purchase;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.HttpHelper;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PayHelper {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built helper.
     * onDestroy sets it back to null.
     */
    static volatile PayHelper instance;
    private final String TAG = "SDK PayHelper";
    /**
     * Replaced by every getInstance call, so toasts, dialogs, SP reads and resource lookups all
     * use the Activity passed most recently.
     */
    public static Activity activity;
    /**
     * True only after a successful startSetup and reset by onDestroy. While it is true,
     * setupPayHelper answers its listener at once without binding again.
     */
    private static boolean isSetupScuccess = false;

    /**
     * Passed to launchPurchaseFlow. The host Activity's onActivityResult must hand the result back
     * through onActivityResult below, or mPurchaseFinishedListener never fires.
     */
    public static final int PURCHASE_REQUEST_CODE = 0x3e7;

    /**
     * Stays null when no public key is configured, and becomes null again after onDestroy. Most
     * public methods do nothing while it is null.
     */
    private IabHelper mIabHelper;
    /**
     * Set by startPayment and set back to null once the post-purchase verification answers. invoke
     * reports only to this product's listener, so after it is cleared any later cancel is dropped.
     */
    private Product mProduct;
    private HandlerThread myHandlerThread;
    private Handler mHandler;
    private final int WHAT_CONSUME = 1;
    private final int WHAT_REMEDY_ONCE = 2;
    private final int WHAT_REMEDY = 3;
    /**
     * Seconds between timed remedy queries, read from the order response. Zero disables the timed
     * retries.
     */
    private int interval;
    public static final int REMEDY_TIMES = 10;
    /**
     * Remedy queries left. Set to REMEDY_TIMES when the server sends a positive interval,
     * decremented by each remedy query, and zeroed after a successful consume or when no user is
     * logged in.
     */
    private int mTimes = 0;
    private AlertDialog mDialog;
    /**
     * Set by startPayment so that a verification failure with no retries left shows a retry toast.
     * Remedy queries never set it.
     */
    private boolean isBuy = false;

    /**
     * Order-request template. The %s receives CometOptions.getPayHost, and getOrderID appends the
     * query string.
     */
    private final String URL2 = "https://%s/srv/getorder.ashx?";
    private final String URL3 = "https://%s/pay/googleplay/callback.ashx?format=json&";
    /**
     * The two TEST_ templates replace URL2 and URL3 when the stored APPID equals a fixed value.
     */
    private final String TEST_URL2 = "https://testpay.example/srv/getorder.ashx?";
    private final String TEST_URL3 = "https://testpay.example/pay/googleplay/callback.ashx?format=json&";


    /**
     * Static, so a listener registered before the singleton exists is still called by the helper
     * that setupPayHelper creates.
     */
    private static OnSetupPayHelperListener onSetupPayHelperListener;

    public interface OnSetupPayHelperListener {
        public void onSetupLister(boolean isScuccess);
    }

    public interface OnVerifyListener {
        public void onVerifyFinished(boolean success, String msg);
    }

    /**
     * Reads the static activity that getInstance has just set. With an empty key it calls
     * onDestroy. getInstance then still stores this object, which keeps mIabHelper null and has no
     * handler thread, so setup never runs for it.
     */
    private PayHelper() {
        String pubkey = CometUtility.getIABPubkey(activity);
        LogUtil.d(TAG,"---PubKey---: " + pubkey);
        if (TextUtils.isEmpty(pubkey)) {
            LogUtil.d(TAG,"pubkey is empty!!!!!!");
            onDestroy();
        } else {
            mIabHelper = new IabHelper(activity, pubkey);
            mIabHelper.enableDebugLogging(false);
            bindGooglePlay();
            initHandler();
        }
    }

    /**
     * Always replaces the static activity, even when an instance already exists. The instance
     * itself is built lazily, once per lifetime between onDestroy calls.
     */
    public static PayHelper getInstance(Activity act) {
        LogUtil.d("SDK PayHelper", "PayHelper getInstance");
        activity = act;
        if (instance == null) {
            synchronized (PayHelper.class) {
                if (instance == null) {
                    instance = new PayHelper();
                }
            }
        }
        return instance;
    }


    public static void setupPayHelper(Activity activity, OnSetupPayHelperListener setupPayHelperListener) {
        LogUtil.d("SDK PayHelper","setupPayHelper-->");
        // If setup has already succeeded, the listener is called at once on the caller's thread.
        if (isSetupScuccess) {
            setupPayHelperListener.onSetupLister(true);
        } else {
            // The listener is kept statically and called from bindGooglePlay. If setup is still
            // running from an earlier call, this replaces the earlier listener, which is then
            // never called. A helper whose setup failed runs setup again for this listener.
            onSetupPayHelperListener = setupPayHelperListener;
            // An existing helper with a live IabHelper runs startSetup again. Otherwise
            // getInstance builds one whose constructor binds. An existing instance without an
            // IabHelper binds nothing, so the listener is not called.
            if (instance != null && instance.mIabHelper != null) {
                getInstance(activity).bindGooglePlay();
            } else {
                getInstance(activity);
            }
        }
    }

    /**
     * Reports the setup outcome to the static listener. A failure also shows error code "001" and
     * sends the key and response to iabLog, leaving isSetupScuccess false. A success sets the flag
     * before the listener runs, so a nested setupPayHelper call answers at once.
     */
    private void bindGooglePlay() {
        mIabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                if (result.isFailure()) {
                    if (onSetupPayHelperListener != null) {
                        onSetupPayHelperListener.onSetupLister(false);
                    }
                    LogUtil.d(TAG, "设置in-app billing 问题：" + result);
                    showFail("001");
                    LogUtil.d("error001:", "mProductID:" + "pubkey:" + CometUtility.getIABPubkey(activity) + result.getMessage() + "---" + result.getResponse());
                    iabLog("error001:", "mProductID:" + "pubkey:" + CometUtility.getIABPubkey(activity) + result.getMessage() + "---" + result.getResponse(), "");
                    return;
                }
                isSetupScuccess = true;
                if (onSetupPayHelperListener != null) {
                    onSetupPayHelperListener.onSetupLister(true);
                }
                LogUtil.d(TAG, "成功：Google play Setup success,Querying inventory");
            }
        });
    }

    /**
     * Runs on the UI thread. Without an IabHelper it sets billing up first and calls itself again
     * only if setup succeeds. Otherwise it records the product and starts an inventory query that
     * includes its SKU, and queryInventoryFinishedListener continues the flow.
     */
    public void startPayment(final Product product) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mIabHelper == null) {
                    LogUtil.d(TAG,"startPayment-->instance is null");
                    setupPayHelper(activity, new OnSetupPayHelperListener() {
                        @Override
                        public void onSetupLister(boolean isScuccess) {
                            if (isScuccess) {
                                startPayment(product);
                            }
                        }
                    });
                } else {
                    String logHead = "startPayment-->";
                    LogUtil.d(TAG, logHead + "点击支付");
                    if (mIabHelper != null) {
                        mIabHelper.flagEndAsync();
                        if (product != null) {
                            mProduct = product;
                            // A new purchase begins with no retries; getOrderID arms them only if
                            // the server returns an interval.
                            resetTimes(0);
                            // Registered so that IabHelper can report setup not being done, which
                            // turns into a cancel for this product.
                            mIabHelper.setCheckSetupDoneLister(checkSetupDoneLister);
                            LogUtil.d(TAG, "Product Info:");
                            LogUtil.d(TAG, "mOrderId: " + mProduct.mOrderId);
                            LogUtil.d(TAG, "mProductID: " + mProduct.mProductID);
                            LogUtil.d(TAG, "mMark: " + mProduct.mMark);
                            LogUtil.d(TAG, "mSvrID: " + mProduct.mSvrID);
                            LogUtil.d(TAG, "mLevel: " + mProduct.mLevel);
                            LogUtil.d(TAG, "");
                            try {
                                List<String> additionalSkuList = new ArrayList<>();
                                additionalSkuList.add(product.mProductID);
                                isBuy = true;
                                // An IabAsyncInProgressException from this call is only printed,
                                // and the product's listener gets no callback for this attempt.
                                mIabHelper.queryInventoryAsync(true,additionalSkuList,null,queryInventoryFinishedListener);
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                e.printStackTrace();
                            }
                            LogUtil.d(TAG, logHead + "startPayment end");
                        }
                    }
                }
            }
        });
    }

    //重置次数
    public void resetTimes(int time) {
        mTimes = time;
        LogUtil.d(TAG, "resetTimes-->补单次数:" + mTimes + " 补单间隔:" + interval);
    }

    //是否需要回调补单失败函数
    public void remedy(boolean needCallback) {
        LogUtil.d(TAG, "remedyOnce");
        if (mIabHelper != null) {
            String logHead = "remedy-->";
            // "false" is stored by the consume listener after response -1010 and stops every
            // remedy until a later consume stores "true".
            if (SP.getString(activity, Constants.CAN_REPAYMENT, "true").equals("false")) {
                if (needCallback) {
                    invokeCancle();
                }
                return;
            }
            // A stored UID of 0 means no logged-in user. Zeroing both counters also stops
            // sendMessage from scheduling any more remedies.
            if(SP.getInt(activity, Constants.UID, 0) == 0){
                interval = 0;
                mTimes = 0;
                LogUtil.d("SDK", "remedy user not login");
                return;
            }
            LogUtil.d(TAG, logHead + "开始补单。--补单次数:" + mTimes);
            if (mTimes > 0 && interval > 0) {
                LogUtil.d(TAG, logHead + "补单次数:" + mTimes);
                try {
                    mIabHelper.queryInventoryAsync(true, queryInventoryFinishedListener);
                    // Decremented only after the query has started, so a rejected query does not
                    // use up an attempt.
                    mTimes--;
                    iabLog("rePayment","","");
                } catch (IabHelper.IabAsyncInProgressException e) {
                    if (needCallback) {
                        invokeCancle();
                    }
                    e.printStackTrace();
                }
            }

        }
    }

    //补单
    public void remedyOnce(boolean needCallBack) {
        LogUtil.d(TAG, "remedyOnce");

        if (mIabHelper != null) {
            if (SP.getString(activity, Constants.CAN_REPAYMENT, "true").equals("false")) {
                if (needCallBack) {
                    invokeCancle();
                }
                return;
            }
            try {
                mIabHelper.queryInventoryAsync(true, queryInventoryFinishedListener);
            } catch (IabHelper.IabAsyncInProgressException e) {
                if (needCallBack) {
                    invokeCancle();
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * Ends up as onCancel on the current product's listener, or does nothing when mProduct is
     * null.
     */
    private void invokeCancle() {
        invoke(false, null);
    }

    /**
     * A single looper thread, so consumes and remedy queries run one after another off the UI
     * thread.
     */
    private void initHandler() {
        LogUtil.d(TAG, "初始化Handler");
        myHandlerThread = new HandlerThread("handler-thread");
        myHandlerThread.start();
        mHandler = new Handler(myHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if (msg.what == WHAT_CONSUME) {
                    final Purchase purchase = (Purchase) msg.obj;
                    try {
                        mIabHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        LogUtil.d(TAG, "消费商品异常");
                        e.printStackTrace();
                        // A consume that cannot start now is retried later as a timed remedy
                        // query.
                        sendMessage(WHAT_REMEDY, null);
                    }
                } else if(msg.what == WHAT_REMEDY_ONCE){
                    remedyOnce(true);
                } else if (msg.what == WHAT_REMEDY) {
                    remedy(true);
                }

            }
        };
    }

    /**
     * Every message is dropped while no user is logged in. In that case resetTimes(0) also cancels
     * any retries that remain.
     */
    private void sendMessage(int what, Purchase purchase) {
        if(SP.getInt(activity, Constants.UID, 0) == 0){
            LogUtil.d("SDK", "rePayment user not login");
            resetTimes(0);
            return;
        }
        LogUtil.d(TAG, "sendMessage-->what:" + what);
        Message message = new Message();
        switch (what) {
            case WHAT_CONSUME:
                message.what = WHAT_CONSUME;
                message.obj = purchase;
                mHandler.sendMessage(message);
                break;

            case WHAT_REMEDY_ONCE:
                message.what = WHAT_REMEDY_ONCE;
                mHandler.sendMessage(message);
                break;

            // Remedies are scheduled only with both counters positive. A throwaway thread sleeps
            // interval seconds, for example 20 gives 20000 ms, and then posts, so each failure
            // adds one delayed query.
            case WHAT_REMEDY:
                if (interval > 0 && mTimes > 0) {
                    new Thread() {
                        @Override
                        public void run() {
                            LogUtil.d(TAG, "interval : " + interval);
                            LogUtil.d(TAG, "mTimes : " + mTimes);
                            try {
                                Thread.sleep(interval * 1000);
                                message.what = WHAT_REMEDY;
                                mHandler.sendMessage(message);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }.start();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 查询库存返回
     */
    IabHelper.QueryInventoryFinishedListener queryInventoryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            LogUtil.d(TAG, "queryInventoryFinishedListener-->查询结束 Qurey inventory fineshed, result->Message: " + result.getMessage());
        	LogUtil.d(TAG, "queryInventoryFinishedListener-->查询结束 Qurey inventory fineshed, result->Response: " + result.getResponse());
        	String productId = mProduct != null ? mProduct.mProductID : "";
        	if (result.isFailure()) {
        		int respose = result.getResponse();
                // Only response -1003 also shows a toast, with code "04" and the message.
                if (-1003 == respose) {
                	showFail("04 " + result.getMessage());
                }
        		LogUtil.d(TAG, "queryInventoryFinishedListener-->Failed to query inventory: " + result);
        		iabLog("error04:", "mProductID:" + productId + "pubkey:" + CometUtility.getIABPubkey(activity) + result.getMessage() + "---" + result.getResponse(), productId);
        		invokeCancle();
        		return;
            }

        	if (inventory == null) {
        		LogUtil.d(TAG, "queryInventoryFinishedListener-->invenroy is null !!!!!!!!");
        		invokeCancle();
        		return;
        	}
            List<String> skus = inventory.getAllOwnedSkusXD();
            // An empty list means nothing is waiting to be consumed, so the new order can go
            // ahead.
            if (!skus.isEmpty()) {
                for (String sku : skus) {
                    Purchase purchase = inventory.getPurchase(sku);
                    if (purchase != null) {
                        // On success the owned purchase is consumed, and the dialog's confirm
                        // button reports a cancel, so this query does not buy the requested
                        // product. On failure it schedules a retry while retries remain. Otherwise
                        // it shows a retry toast and a cancel, but only for a user-started
                        // purchase.
                        verifyDeveloperPayload(purchase, inventory.getSkuDetails(sku), new OnVerifyListener() {
                            @Override
                            public void onVerifyFinished(boolean success, String msg) {
                                if (success) {
                                    LogUtil.d(TAG, "queryInventoryFinishedListener-->存在购买商品, 开始消费.");
                                    sendMessage(WHAT_CONSUME, inventory.getPurchase(sku));
                                    showDiaolog();
                                } else {
                                    LogUtil.d(TAG, "服务端验证失败! 执行补单或提示重试");
                                    if (mTimes > 0 && interval > 0) {
                                        LogUtil.d(TAG, "执行补单");
                                        sendMessage(WHAT_REMEDY, null);
                                    } else {
                                        if(isBuy){
                                            String errorInfo = activity.getResources().getString(XDHelper.getIdentifier(activity, "ERROR_PAY_RETRY", "string"));
					                        XDHelper.showToast(activity, errorInfo);
                                            invokeCancle();
                                            isBuy = false;
                                        }
                                    }
                                }
                            }
                        });
                        // Only the first owned SKU that has a Purchase is handled per query.
                        // Others wait for later queries, and isBuy stays set until the verify
                        // callback clears it.
                        return;
                    }
                }
            } else {
                LogUtil.d(TAG, "未查到拥有的商品");
				if (mProduct != null) {
					Prepayment(mProduct);
				}
            }
            // Also reached when owned SKUs exist but none has a Purchase. No order starts and the
            // listener is not called.
            isBuy = false;
        }
    };

    //消耗掉商品
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            final String logHead = "mConsumeFinishedListener-->";
            LogUtil.d(TAG, logHead + "Consumtion finished." + "Purchase: " + purchase + ", result: " + result);
            
            iabLog("Consumption finished:" + result, "", (mProduct != null ? mProduct.mOrderId : ""));
            if (result.isSuccess()) {
                LogUtil.d(TAG, "消费成功！");
                resetTimes(0);
            } else {
                if (result.getResponse() == -1010) {
                    SP.putString(activity, Constants.CAN_REPAYMENT, "false");
                } else {
                    SP.putString(activity, Constants.CAN_REPAYMENT, "true");
                }
                LogUtil.d(TAG, logHead + "消费失败，执行一次开始补单");
                // A remedy query, within the remedy count. With CAN_REPAYMENT "false" it instead
                // reports a cancel.
                sendMessage(WHAT_REMEDY, null);
            }
            LogUtil.d(TAG, logHead + "End consumption flow.");
        }
    };

    //购买完成后回调
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase info) {
            Log.d(TAG, "mPurchaseFinishedListener购买监听-->Purchase finished: " + result + ", purchase: " + info);
            if (mIabHelper == null) {
                return;
            }

            if (result.isFailure()) {
                if(result.getResponse() == -1005){	//用户取消
                	invokeCancle();
                	return;
                }else if(info != null
                        && info.getSku() != null
                        && !info.getSku().equals("android.test.purchased")){
                    LogUtil.d(TAG, "mPurchaseFinishedListener购买监听-->失败：error02:" + result.getMessage().toString() + "---" + result.getResponse());
                    iabLog("error02:", result.getMessage().toString() + "---" + result.getResponse(), (mProduct != null ? mProduct.mOrderId : ""));
                    showFail("02-" + result.getResponse());
                }
                invokeCancle();
                return;
            }

            List<String> additionalSkuList = new ArrayList<String>();
            additionalSkuList.add(info.getSku());
            Inventory inventory = null;
            try {
                // Runs synchronously to get SkuDetails for the bought SKU. An IabException leaves
                // inventory null, which ends in a cancel.
                inventory = mIabHelper.queryInventory(true, additionalSkuList, null);
            } catch (IabException e) {
                e.printStackTrace();
            }

            if (inventory == null) {
                LogUtil.d(TAG, "++++inventory is null , return." + "Please agin");
                invokeCancle();
                return;
            }
            final SkuDetails details = inventory.getSkuDetails(info.getSku());
            LogUtil.d(TAG, "mPurchaseFinishedListener购买监听-->google付款成功！");
            iabLog("pay success", "", (mProduct != null ? mProduct.mOrderId : ""));
            LogUtil.d(TAG, "mPurchaseFinishedListener购买监听-->服务端验证购买商品");
            // invoke runs before consuming, so the caller hears the result first. mProduct is then
            // cleared, so later cancels from consume or remedy failures reach no listener.
            verifyDeveloperPayload(info, details, new OnVerifyListener() {
                @Override
                public void onVerifyFinished(boolean success, String msg) {
                    LogUtil.d(TAG, "购买成功后，服务器验证是否成功：" + success);
                    invoke(success, details);
                    mProduct = null;
                    if (success) {
                        LogUtil.d(TAG, "购买成功，并通过验证，开始执行消费该商品");
                        String successMsg = activity.getResources().getString(XDHelper.getIdentifier(activity, "MSG_PAY_SUCCESS", "string"));
                        XDHelper.showToast(activity, successMsg);
                        sendMessage(WHAT_CONSUME, info);
                    } else {
                        LogUtil.d(TAG, "mPurchaseFinishedListener购买监听-->服务器校验失败，执行补单");
                        // This branch is taken only when both values are zero. If just one is
                        // zero, the else branch runs, sendMessage drops the remedy, and only the
                        // toast shows.
                        if (mTimes == 0 && interval == 0) {
                            String errorInfo = "";
                            if (TextUtils.isEmpty(msg)) {
                                errorInfo = activity.getResources().getString(XDHelper.getIdentifier(activity, "ERROR_PAY_RETRY", "string"));
                            } else {
                                errorInfo = msg;
                            }
                            XDHelper.showToast(activity, errorInfo);
                        } else {
                            LogUtil.d(TAG, "购买后验证失败，执行补单");
                            sendMessage(WHAT_REMEDY, null);
                            String errorInfo = "";
                            if (TextUtils.isEmpty(msg)) {
                                errorInfo = activity.getResources().getString(XDHelper.getIdentifier(activity, "ERROR_PAY_RETRY", "string"));
                            } else {
                                errorInfo = msg;
                            }
                            XDHelper.showToast(activity, errorInfo);
                        }
                    }
                }
            });
        }
    };

    /**
     * Registered by startPayment. A report that setup is not done becomes a cancel for the current
     * product.
     */
    IabHelper.CheckSetupDoneLister checkSetupDoneLister = new IabHelper.CheckSetupDoneLister() {
        @Override
        public void onSetupDone(boolean setupDone) {
            if (!setupDone) {
                LogUtil.d(TAG, "Google play SetupDone fail  ,please check account");
                LogUtil.d(TAG, "Google play 初始化失败，请检查账号");
                invokeCancle();
            }
        }
    };

    /**
     * The host Activity must call this. It returns whether IabHelper consumed the result, and
     * false when billing never set up.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(TAG, "PayHelper : onActivityResult");
        if (mIabHelper != null) {
            Log.d(TAG, "onActivityResult-->requestCode: " + requestCode + "  resultCode: " + resultCode);
            Log.d(TAG, "onActivityResult-->Intent data: " + data);
            return mIabHelper.handleActivityResult(requestCode, resultCode, data);
        }
        return false;
    }

    /**
     * Also called from the constructor when the key is empty. Quitting the handler thread drops
     * pending consume and remedy messages. Clearing instance makes the next getInstance build a
     * new helper.
     */
    public void onDestroy() {
        LogUtil.d(TAG, "--------onDestroy--------");
        if (mIabHelper != null) {
            LogUtil.d(TAG, "IabHelper 解除");
            mIabHelper.disposeWhenFinished();
            mIabHelper = null;
        }
        isSetupScuccess = false;
        if(myHandlerThread != null){
            myHandlerThread.quit();
        }
        instance = null;
    }

    /**
     * 提示支付失败
     */
    private void showFail(String errorCode) {
        String errorInfo = activity.getResources().getString(XDHelper.getIdentifier(activity, "ERROR_INFO", "string"));
        XDHelper.showToast(activity, String.format(errorInfo, errorCode));
    }

    /**
     * 预支付
     */
    private void Prepayment(Product product) {
    	String logHead = "Prepayment-->";
        LogUtil.d(TAG, logHead + "预支付开始");
        if (product == null) {
        	return;
        }
        LogUtil.d(TAG, logHead + "商品ID: " + product.mProductID);
        SkuDetails skuDetails = null;
        try {
        	List<String> additionalSkuList = new ArrayList<String>();
            additionalSkuList.add(product.mProductID);
            Inventory inventory = mIabHelper.queryInventory(true, additionalSkuList, null);
            if (inventory == null) {
            	LogUtil.d(TAG, logHead + "库存中查询欲购买商品失败");
            	showFail("10");
                iabLog("error10:", "", product.mOrderId);
                invokeCancle();
                return;
            }
            skuDetails = inventory.getSkuDetails(product.mProductID);
        } catch (IabException e) {
            e.printStackTrace();
        }
        getOrderID(skuDetails, product);
    }

    /**
     * Requests an order id on a new thread. A "code" value overrides "ret" and a "Msg" value
     * overrides "msg". A non-zero result shows msg and cancels. A zero result puts a non-empty msg
     * into mOrderId and launches the purchase from this thread, while an empty msg cancels.
     */
    private void getOrderID(final SkuDetails details, final Product product) {
    	if (details == null) {
    		LogUtil.d(TAG, "getOrderID:details is null ,return");
    		invokeCancle();
    		return;
    	}
        new Thread() {
            public void run() {
                LogUtil.d(TAG, "getOrderID-->开始从服务器获得订单号");
                // level and version fill %d, so both must be integers. CometOptions.lang sets the
                // formatting locale.
                String post = String.format(CometOptions.lang, "amount=%s&currency=%s&gameId=%s&serverId=%s&passportid=%s&username=%s&xd_uname=%s&paytype=47&mark=%s&level=%d&sdkver=%s&version=%d&device_id=%s&pid=%s", details.getAmount(), CometUtility.urlencode(details.getCur()), SP.getString(activity, Constants.APPID, ""), CometUtility.urlencode(product.mSvrID), (SP.getInt(activity, Constants.UID, 0) + ""), CometUtility.urlencode(SP.getString(activity, Constants.USERNAME, "")), SP.getString(activity, Constants.XD_UNAME, ""), CometUtility.urlencode(product.mMark), product.mLevel, CometUtility.urlencode(CometPassport.SDK_Ver), CometOptions.version, CometUtility.urlencode(SP.getString(activity, Constants.DEVICEID, "")), CometUtility.urlencode(product.mProductID));
                post = CometUtility.setPost(activity, post);
                String url = String.format(URL2, CometOptions.getPayHost(activity));
                if (SP.getString(activity, Constants.APPID, "").equals("10000000")) {
                    url = TEST_URL2;
                }
                JSONObject json = HttpHelper.get(url + post, activity);

                LogUtil.d(TAG, "getOrderID-->" + url + post);
                LogUtil.d(TAG, "getOrderID-->" + json.toString());
                iabLog("get order" + json.toString(), "", "");

                int ret = 0;
                if (json.has("ret")) {
                    try {
                        ret = json.getInt("ret");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                if (json.has("code")) {
                    try {
                        ret = json.getInt("code");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }

                if (json.has("interval")) {
                    try {
                        // a positive interval of up to 20 seconds is raised to 20
                        interval = json.getInt("interval") > 0 && json.getInt("interval") <= 20 ? 20 : json.getInt("interval");
                        // Example: 5 becomes 20 and 30 stays 30. Either way a positive interval
                        // arms 10 retries, while 0 or a negative value leaves mTimes as it was,
                        // which is 0 after startPayment.
                        if (interval > 0) {
                            mTimes = REMEDY_TIMES;
                        }
                    } catch (JSONException e2) {
                        e2.printStackTrace();
                    }
                }
                String msg = "";
                if (json.has("msg")) {
                    try {
                        msg = json.getString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (json.has("Msg")) {
                	try {
                        msg = json.getString("Msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (ret != 0) {
                    XDHelper.showToast(activity, msg);
                    invoke(false, null);
                } else {
                	if (msg.isEmpty()) {
                		invoke(false, null);
                	} else {
                		product.mOrderId = msg;
                		executePayment(product);
                	}
                }
            }
        }.start();
    }

    //开始支付(谷歌)
    private void executePayment(Product product) {
        final String logHead = "executePayment-->";
        LogUtil.d(TAG, logHead + "begin");
        if (mIabHelper != null && product != null) {
            LogUtil.d(TAG, logHead + "订单ID：" + product.mOrderId);
            JSONObject payloadJson = new JSONObject();
            try {
                payloadJson.put("orderid", product.mOrderId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String developerPayload = payloadJson.toString();
            try {
                LogUtil.d(TAG, logHead + "执行购买launchPurchaseFlow");
                mIabHelper.launchPurchaseFlow(activity, product.mProductID, PURCHASE_REQUEST_CODE, mPurchaseFinishedListener, developerPayload);
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
                invokeCancle();
            }
        } else {
            invokeCancle();
            LogUtil.d(TAG, logHead + "购买失败，有空对象");
        }
    }

    /**
     * 显示首次购买后对话框
     */

    private void showDiaolog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mDialog != null) {
                    mDialog.dismiss();
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(activity, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
                builder.setMessage(activity.getString(XDHelper.getIdentifier(activity, "ERROR_PAY_AGAIN", "string"))).setCancelable(true).setPositiveButton(activity.getString(XDHelper.getIdentifier(activity, "ERROR_CONFIRM", "string")), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        invokeCancle();
                    }
                });
                mDialog = builder.create();
                mDialog.setCanceledOnTouchOutside(false);
                mDialog.show();
            }

        });
    }


    /**
     * Sends a log line on its own thread, with info, orderid and ggid URL-encoded. The reply is
     * only written to the local log, and nothing waits for it.
     */
    void iabLog(final String info, final String ggid, final String orderId) {
        LogUtil.d(TAG, "iabLog--->" + info);
    	new Thread() {
    		public void run() {
    			String post = String.format(CometOptions.lang,"info=%s&orderid=%s&ggid=%s", CometUtility.urlencode(info),CometUtility.urlencode(orderId),CometUtility.urlencode(ggid));
    			String url = "https://api-log.example/lablog.php";
    			LogUtil.d("iabLog sdk", url + "?" + post);
    			LogUtil.d("iabLog sdk re", HttpHelper.getWithString(url + "?" + post, activity).toString());
    		}
    	}.start();
    }


    /**
     * Asks the pay server, on a new thread, to confirm a purchase, and calls the listener on that
     * thread. A null purchase or null details gives false. details is only checked for null and is
     * not sent.
     */
    void verifyDeveloperPayload(final Purchase p, final SkuDetails details, final OnVerifyListener listener) {
        new Thread() {
            @Override
            public void run() {
                if (p == null) {
                    LogUtil.d(TAG, "verifyDeveloperPayload-->Purchase is null . return false");
                    listener.onVerifyFinished(false, "");
                    return;
                }
                if (details == null) {
                    LogUtil.d(TAG, "verifyDeveloperPayload-->SkuDetails is null . return false");
                    listener.onVerifyFinished(false, "");
                    return;
                }
                String payload = p.getDeveloperPayload();

                LogUtil.d(TAG, "payload: " + payload);
                final String receipt;
                try {
                    JSONObject obj = new JSONObject();
                    // The receipt combines the purchase's original JSON and its signature. The
                    // test SKU sets sandbox to 1.
                    obj.put("INAPP_PURCHASE_DATA", p.getOriginalJson());
                    obj.put("INAPP_DATA_SIGNATURE", p.getSignature());
                    receipt = obj.toString();
                    LogUtil.d(TAG, "receipt: " + receipt);
                } catch (JSONException e) {
                    e.printStackTrace();
                    iabLog("fail:" + p.getOriginalJson(), "", "");
                    listener.onVerifyFinished(false, "");
                    showFail("06");
                    return;
                }
                final String orderId = getGoogelOrderId(p);
                String productId = p.getSku();

                LogUtil.d(TAG, "success: " + p.getOriginalJson());
                LogUtil.d(TAG, "orderId: " + orderId);
                LogUtil.d(TAG, "productId: " + productId);

                iabLog("success:" + p.getOriginalJson(), p.getOrderId(), (mProduct != null ? mProduct.mOrderId : ""));

                String post = String.format(CometOptions.lang, "receipt=%s&sandbox=%d", CometUtility.urlencode(receipt), productId.equals("android.test.purchased") ? 1 : 0);
                post = CometUtility.setPost(activity, post);

                String url = String.format(URL3, CometOptions.getPayHost(activity));
                if (SP.getString(activity, Constants.APPID, "").equals("10000000")) {
                    url = TEST_URL3;
                }
                JSONObject json = HttpHelper.post(url, post, activity);
                LogUtil.d(TAG, "SDK url:" + url + post);
                LogUtil.d(TAG, "SDK return json:" + json.toString());
                iabLog("SDK url:" + url + post,"",(mProduct != null ? mProduct.mOrderId : ""));
                iabLog("SDK return json:" + json.toString(),"",(mProduct != null ? mProduct.mOrderId : ""));
                // Starts at 1, so a response with neither "ret" nor "code" counts as failed.
                // "code" overrides "ret".
                int ret = 1;
                if (json.has("ret")) {
                    try {
                        ret = json.getInt("ret");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                if (json.has("code")) {
                    try {
                        ret = json.getInt("code");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }

                // The default failure text, used when the server sends no message. Either "msg" or
                // "Msg" replaces it, and "Msg" wins.
                String msg = "00" + activity.getString(XDHelper.getIdentifier(activity, "ERROR_PAY_RETRY", "string"));
                if (json.has("msg")) {
                    try {
                        msg = json.getString("msg");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (json.has("Msg")) {
                	try {
                        msg = json.getString("Msg");
                        LogUtil.d(TAG, "--msg--: " + msg);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (ret != 0) {
                    LogUtil.d(TAG, "verifyDeveloperPayload ret:" + ret);
                    listener.onVerifyFinished(false, msg);
                    return;
                }
                if (json.has("storeReview")) {
                    try {
                        int isStoreReview = json.getInt("storeReview");
                        if (isStoreReview == 1) {
                            activity.runOnUiThread(new Runnable() {
                            	@Override
                                public void run() {
                                	XDHelper.showReviewAlert(activity, false);
                                }
                            });
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                String currency = "USD";
                if (json.has("currency")) {
                    try {
                        currency = json.getString("currency");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                final String currency_ui = currency;
                String  price = "ok";
                if (json.has("price")) {
                    try {
                        price = json.getString("price");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Any price other than "ok" is passed to ThirdParty as an integer. A
                    // non-numeric price throws, is logged, and verification still succeeds.
                    if(!price.equals("ok"))
                    try {
                        ThirdParty.paymentSuccess(activity,p.getSku(),Integer.valueOf(price),p.getOrderId(),currency_ui);
                    }catch (Exception e){
                        LogUtil.e(TAG,e.getLocalizedMessage());
                    }
                }

                listener.onVerifyFinished(true, "");
            }
        }.start();
    }

    /**
     * Routes the result to mProduct's listener, calling onPayment with details on success and
     * onCancel otherwise. Nothing happens when mProduct or its listener is null. It runs on
     * whichever thread reports the result.
     */
    private void invoke(boolean success, SkuDetails details) {
        LogUtil.d(TAG, "invoke");
        if (mProduct == null) {
            LogUtil.e(TAG, "mProduct is null, return ！");
        }
        else if (mProduct.mListener != null) {
            if (success) {
                LogUtil.d("sdk", "onPayment start");
                mProduct.mListener.onPayment(details);
                LogUtil.d("sdk", "onPayment end");
            } else {
                LogUtil.d("sdk", "onCancel start");
                mProduct.mListener.onCancel();
                LogUtil.d("sdk", "onCancel end");
            }
        }
    }

    /**
     * Uses the purchase's own order id and falls back to "orderid" from the payload when that is
     * empty. Example: "" with payload {"orderid":"A1"} gives "A1". A payload that cannot be parsed
     * leaves it empty.
     */
    private String getGoogelOrderId(Purchase p) {
        String orderId = p.getOrderId();
        if (orderId.isEmpty()) {
            try {
                JSONObject json = new JSONObject(p.getDeveloperPayload());
                if (json.has("orderid")) {
                    orderId = json.getString("orderid");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return orderId;
    }
}
