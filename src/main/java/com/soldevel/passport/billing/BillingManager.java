/*
 * Runs in-app purchases through the Play Billing client and checks each paid purchase with a pay
 * server before it is handed on for consumption. One shared instance holds the client, the product
 * being bought (mProduct) and the retry counters (interval, mTimes). A normal payment goes
 * startPayment → queryPurchases → prePayment → queryProductDetailsAsync → getOrderID →
 * initiatePurchaseFlow, and the result comes back in onPurchasesUpdated → handlePurchase →
 * verifyDeveloperPayload. A failed check can schedule remedy() on a background HandlerThread after
 * interval seconds, and each run re-queries unconsumed purchases. invoke reports to mProduct's
 * listener and then clears mProduct. OOAPPurchase runs a similar order-and-verify path for
 * purchases taken from an Inventory.
 */
package com.soldevel.passport.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchaseHistoryParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.soldevel.passport.billing.util.Inventory;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.HttpUrlConnectioHelper;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackModelListener;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PurchasesUpdatedListener because the constructor registers this instance with the
 * client, so the result of every launched billing flow arrives in onPurchasesUpdated.
 */
public class BillingManager implements PurchasesUpdatedListener {
    private static final String TAG = "BillingManager";
    /**
     * Shared instance returned by getInstance; destroy resets it to null only when the client was
     * ready, so the next getInstance call then builds a new client and handler thread.
     */
    private static BillingManager mBillingManager;

    /**
     * Becomes null after destroy; executeServiceRequest and queryPurchases check for null and
     * report a cancel instead of calling it.
     */
    private BillingClient mBillingClient;

    // 提供监听接口
    private IBillingUpdatesListener mBillingUpdatesListener;

    // 是否处于正常购买流程（用于决定是否显示失败提示）
    private boolean mIsPurchasing = false;

    /**
     * getOrderID and getOrderIDOOAP use this in place of the host-derived order URL when the
     * stored app id equals the fixed test id.
     */
    private final String TEST_URL2 = "https://test-pay.example/srv/getorder.ashx?";
    /**
     * verifyDeveloperPayload uses this in place of the host-derived callback URL under the same
     * app-id test.
     */
    private final String TEST_URL3 = "https://test-pay.example/pay/googleplay/callback.ashx?format=json&";

    // 用于接收补单命令的handler
    private Handler mHandler;
    /**
     * Background looper thread that the remedy handler runs on, so remedy() never runs on the UI
     * thread; destroy quits it.
     */
    private HandlerThread myHandlerThread;
    private Activity mActivity;
    /**
     * Seconds to wait between retries. It is set only from the "interval" field of an order
     * response, and zero turns retries off in handlePurchase, remedy and sendMessage.
     */
    private int interval; // 补单间隔
    /**
     * Message code that handleMessage checks before calling remedy(); sendMessage posts only this
     * code.
     */
    private final int WHAT_REMEDY = 3; // 补单标记
    /**
     * Retry budget: mTimes is reset to this value whenever an order response yields a positive
     * interval.
     */
    private static final int REMEDY_TIMES = 10; // 补单总数

    /**
     * Filled by initiatePurchaseFlow and read by getProductDetailsFromMap when a consume succeeds,
     * so details are found only for products launched through this instance.
     */
    private final Map<String, ProductDetails> productDetailsMap = new HashMap<>(); //商品表(key:productID)

    // 暂存购买项信息
    private Product mProduct = null;
    /**
     * Remaining retries. remedy decrements it, and remedy or sendMessage set it to 0 when no user
     * id is stored.
     */
    private int mTimes = 0; // 剩余补单次数


    /**
     * Failure callback for executeServiceRequest and startServiceConnection; errorMes is a short
     * text that callers log or copy into a debug message.
     */
    public interface ExecuteServiceRequestListener {
        void onFaild(String errorMes);
    }

    /**
     * Result of verifyDeveloperPayload. On failure msg holds the server's message (or a fallback);
     * on success it is empty.
     */
    public interface OnVerifyListener {
        void onVerifyFinished(boolean successed, String msg);
    }

    /**
     * Builds the client without connecting; connections start lazily in executeServiceRequest, or
     * explicitly through startServiceConnection or preServiceConnection.
     */
    private BillingManager(Activity activity) {
        LogUtil.d(TAG, "初始化BillingManager");
        mActivity = activity;
        mBillingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();

        initHandler();
    }

    /**
     * Lazy singleton: the Activity from the first call is kept for the life of the instance, while
     * every call with a non-null controller replaces the updates listener, so the most recent
     * caller's listener gets onPurchaseConsume and onConsumeFinished.
     */
    public static BillingManager getInstance(Activity activity, BillingController controller) {
        if (mBillingManager == null) {
            synchronized (BillingManager.class) {
                mBillingManager = new BillingManager(activity);
            }
        }
        mBillingManager.setBillingController(controller);
        return mBillingManager;
    }

    /**
     * A null controller leaves the previously set listener in place.
     */
    private void setBillingController(BillingController controller) {
        if (controller != null) {
            mBillingUpdatesListener = controller.getUpdateListener();
        }
    }

    // 启动补单
    public void startConnectionToRemedy() {
        // Always calls startConnection, even when the client is already ready, then runs a
        // non-purchasing query, so failures show no purchase toasts and any lost purchase goes to
        // handleLostPurchase.
        LogUtil.d(TAG, "连接服务,并执行一次查询补单...");
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "查询补单>> BillingClient连接完成，开始查询");
                queryPurchases(false, new IPurchaseResponseListener() {
                                    @Override
                                    public void onPurchaseResponse(List<Purchase> purchaseList) {
                                        LogUtil.d(TAG, "查询补单>> 查询完成，开始处理...");
                                        handleLostPurchase(purchaseList);
                                    }
                                });
            }
        }, null);
    }

    // 开始支付
    public void startPayment(Product product) {
        // mProduct must be stored first, because every later step (order creation, payload,
        // invoke) reads it. Passing true to queryPurchases turns on purchase-time toasts.
        LogUtil.d(TAG, "点击购买...");
        mProduct = product;
        // 先查询是否有需要处理的购买项
        queryPurchases(true, new IPurchaseResponseListener() {
                    @Override
                    public void onPurchaseResponse(List<Purchase> purchaseList) {
                        if (purchaseList != null && purchaseList.size() > 0) {
                            LogUtil.d(TAG, "点击购买>> 查询到需要消费的商品项：" + purchaseList.size());

                            // 考虑多个待兑换项的情况
                            Purchase mLostPurchase = null;
                            for (Purchase purchase : purchaseList) {
                                LogUtil.d(TAG, "点击购买>> 掉单项或者兑换项: " + purchase.getProducts());
                                Purchase lostPaID = lostOrder(purchase);
                                if (lostPaID != null) {
                                    // 通过了验证，说明该购买项为掉单项，跳出循环。
                                    LogUtil.v(TAG, "是掉单项");
                                    mLostPurchase = purchase;
                                    break;
                                } else {
                                    // 未通过验证,说明该购买项为应用内待兑换项。
                                    LogUtil.v(TAG, "正常购买时，忽略存在的待兑换项");
                                }
                            }
                            // A lost purchase that is PURCHASED is verified instead, and the
                            // method returns without starting the new purchase. A PENDING lost
                            // purchase does not block the new payment, which goes on to
                            // prePayment.
                            if (mLostPurchase != null) {
                                int purchaseState = mLostPurchase.getPurchaseState();
                                if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                                    LogUtil.d(TAG, "点击购买>> 存在已支付未消费的订单，执行补单");
                                    handlePurchase(mLostPurchase);
                                    return;
                                } else {
                                    LogUtil.d(TAG, "点击购买>> 订单状态不是已支付，不执行补单 " + purchaseState);
                                }
                            }
                        }

                        // Reached when nothing was returned, when no purchase carries a profile
                        // id, or when the lost purchase is not yet PURCHASED.
                        prePayment();
                    }
                });

    }

    // 购买流程开始
    private void prePayment() {
        LogUtil.v(TAG, "执行购买...");
        // Only one product is queried. A null mProduct or an empty id returns without any
        // callback, so the caller's listener is never told.
        List<String> productIDList = new ArrayList<>();
        if (mProduct != null && !TextUtils.isEmpty(mProduct.mProductID)) {
            LogUtil.i(TAG, "执行购买>> 购买项id: " + mProduct.mProductID);
            productIDList.add(mProduct.mProductID);
        }

        if (productIDList.size() == 0) {
            LogUtil.d(TAG, "执行购买>> 购买失败，没有有效的prouductId。");
            return;
        } else {
            // 查询商品详情
            queryProductDetailsAsync(productIDList, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                     @NonNull List<ProductDetails> productDetailsList) {
                    LogUtil.d(TAG, "执行购买>> 查询商品详情结果: " + billingResult.getResponseCode());
                    // The DEVELOPER_ERROR branch also catches connection failures, because
                    // queryProductDetailsAsync turns those into DEVELOPER_ERROR with an empty
                    // list. Codes used: 12 for disconnected, 10 for developer error.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                        LogUtil.e(TAG, "执行购买>> billingClient服务中断,showFail(12)  ");
                        showFail("12");
                        invokeCancle();
                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.DEVELOPER_ERROR) {
                        LogUtil.e(TAG, "执行购买>> Please fix the input params. SKU type can't be empty. ");
                        showFail("10");
                        invokeCancle();
                    } else {
                        // 检查库存中是否有该商品
                        ProductDetails productDetails = null;
                        // Matches by id against mProduct, because the result list may be empty or
                        // hold other products; no match leads to toast code 11 and a cancel.
                        for (ProductDetails product : productDetailsList) {
                            LogUtil.i(TAG, "执行购买>> 查询到商品：" + product.getProductId());
                            // 对比当前商品id是否和mProductID匹配
                            if (mProduct != null && product.getProductId().equals(mProduct.mProductID)) {
                                LogUtil.d(TAG, "执行购买>> 存在此商品：" + product.getProductId());
                                productDetails = product;
                                break;
                            }
                        }
                        if (productDetails != null) { //库存中有该商品
                            // getOrderID writes the server order id into mProduct.mOrderId before
                            // it reports success, and initiatePurchaseFlow reads that field as the
                            // purchase payload.
                            getOrderID(productDetails, mProduct, new GetOrderIdListener() {
                                @Override
                                public void onGetOrderId(boolean success, ProductDetails detail) {
                                    // On failure the code shows toast 14, and invoke(false) tells
                                    // the caller and clears mProduct.
                                    if (success && detail != null) {
                                        LogUtil.d(TAG, "执行购买>> 开始执行购买流...");
                                        initiatePurchaseFlow(detail);
                                    } else if (!success) {
                                        LogUtil.d(TAG, "执行购买>> 创建订单失败，终止购买。");
                                        showFail("14");
                                        invoke(false, null);
                                    }
                                }
                            });
                        } else {
                            LogUtil.e(TAG, "执行购买>> 库存中查询欲购买商品失败");
                            showFail("11");
                            invokeCancle();
                        }
                    }
                }
            });
        }
    }

    /**
     * Google Play 购买结果回调
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        LogUtil.v(TAG, "*** onPurchasesUpdated() *** >> Google Play回调结果: "
                + billingResult.getResponseCode() + " debugMessage: " + billingResult.getDebugMessage());
        String logHead = "onPurchasesUpdated()>> ";
        BillingUtils.OutputBillingResponseCodeLog(billingResult.getResponseCode());

        // Only an OK result can lead to verification; every other code falls into the error branch
        // below, which always ends in invokeCancle.
        if (billingResult.getResponseCode() == BillingResponseCode.OK) {
            if (purchases == null || purchases.size() == 0) {
                LogUtil.d(TAG, logHead + "购买成功，但是没有购买项返回");
                invokeCancle();
                return;
            } else {
                LogUtil.d(TAG, logHead + "购买结束，开始验证购买项" + purchases.size() + "个");
            }

            if (mProduct != null) {
                LogUtil.d(TAG, "产品项ID：" + mProduct.mProductID);
            }

            // When several purchases come back, only the last non-null one is handled.
            // developPayload comes from the last purchase that has account identifiers, which may
            // not be the same purchase.
            Purchase paidPurchase = null;
            String developPayload = "";
            //这里需要遍历目前支付的商品项，由于可能出现多个商品项。
            for(Purchase purchase : purchases){
                if (purchase != null) {
                    paidPurchase = purchase;
                    LogUtil.d(TAG, logHead + "完成购买的产品项: " + paidPurchase + " products:" + paidPurchase.getProducts());
                    if (paidPurchase.getAccountIdentifiers() != null) {
                        developPayload = paidPurchase.getAccountIdentifiers().getObfuscatedProfileId();
                        LogUtil.d(TAG, logHead + "有效负载：" + developPayload);
                    }
                }
            }
            if(paidPurchase == null){
                //无效支付
                LogUtil.d(TAG, logHead + "没有返回购买项，购买失败, return! ");
                invokeCancle();
                return;
            }


            // Flows launched by initiatePurchaseFlow set the profile id to the order id, so an
            // empty value means the purchase did not start here. The code sends the
            // "OOAPQueryNotification" broadcast and cancels.
            if (TextUtils.isEmpty(developPayload)) {
                LogUtil.d(TAG, "没有负载参数(不是应用内购买)，return！");
                Intent intent = new Intent("OOAPQueryNotification");
                mActivity.sendBroadcast(intent);
                invokeCancle();
                return;
            }

            // Only PURCHASED goes on to verification. PENDING and UNSPECIFIED_STATE are only
            // logged: no callback fires and mProduct stays set.
            int purchaseState = paidPurchase.getPurchaseState();
            if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                LogUtil.i(TAG, logHead + "已经完成购买");
                handlePurchase(paidPurchase);
            }
            if (purchaseState == Purchase.PurchaseState.PENDING) {
                LogUtil.i(TAG, logHead + "待处理的购买（应用外） ");
            }
            if (purchaseState == Purchase.PurchaseState.UNSPECIFIED_STATE) {
                LogUtil.i(TAG, logHead + "未指明状态");
            }
        } else {
            //处理其他异常结果
            if (billingResult.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED) {
                LogUtil.e(TAG, logHead + "存在已经购买的商品，需要消费掉。如果仍有问题，可以尝试清除Goole play缓存。01");
                showFailResetGame("01");
            } else if (billingResult.getResponseCode() == BillingResponseCode.USER_CANCELED) {
                LogUtil.e(TAG, logHead + "用户取消");
            } else if (billingResult.getResponseCode() == BillingResponseCode.SERVICE_DISCONNECTED) {
                LogUtil.e(TAG, "Play Store服务没有连接，检查账号配置，请稍后再试。05");
                showFailResetGame("05");
            } else if (billingResult.getResponseCode() == BillingResponseCode.ERROR) {
                //例外情况：Google play items异常，requestCode 6 - ERROR.
                LogUtil.e(TAG, logHead + "请检查传入的SkuDetail是否正确，是否正确签名，是否正确设置，是否缺少权限。");
                showFailResetGame("13");
            } else if (billingResult.getResponseCode() == BillingResponseCode.DEVELOPER_ERROR) {
                //例外情况：requestCode 5 - DEVELOPER_ERROR.
                LogUtil.e(TAG, logHead + "请检查传入的SkuDetail是否正确，是否正确签名，是否正确设置，是否缺少权限。");
                showFail("06");
            } else if (billingResult.getResponseCode() == BillingResponseCode.SERVICE_TIMEOUT) {
                LogUtil.e(TAG, logHead + "Google play 超时，请稍后再试。");
                showFail("07");
            } else {
                LogUtil.d(TAG, logHead + "未知错误resultCode: " + billingResult.getResponseCode());
                showFailResetGame("15-" + billingResult.getResponseCode());
            }

            // 回调取消
            invokeCancle();
        }

        LogUtil.d(TAG, logHead + "--end--");
    }

    // 判断是否为掉单项（有负载即为掉单项），是则返回该购买项，否则返回null
    private Purchase lostOrder(Purchase purchase) {
        LogUtil.v(TAG, "返回掉单项 start");

        String logHead = "返回掉单项>> ";

        // A null purchase gives null; the assignment only keeps the single return at the end.
        if (purchase == null) {
            LogUtil.d(TAG, logHead + "purchase is null , return null");
            purchase = null;
        } else {
            String developPayload;
            if (purchase.getAccountIdentifiers() != null) {
                developPayload = purchase.getAccountIdentifiers().getObfuscatedProfileId();
                LogUtil.d(TAG, logHead + "有效负载：" + developPayload);
                if (TextUtils.isEmpty(developPayload)) {
                    LogUtil.d(TAG, logHead + purchase + "没有有效负载，为积分或者兑换码兑换");
                } else {
                    LogUtil.d(TAG, logHead + "查询到是掉单项 , end");
                    return purchase;
                }
            } else {
                LogUtil.d(TAG, logHead + purchase + "没有有效负载，不是掉单项");
            }
            LogUtil.d(TAG, logHead + "return null");
            purchase = null;
        }

        return purchase;
    }

    // 购买流程
    public void initiatePurchaseFlow(@NotNull ProductDetails productDetails) {
        LogUtil.v(TAG, "**** 开始执行购买流 ****  ");
        // Caches the details under their product id so that consumeAsync can pass them to
        // onPayment after a successful consume.
        productDetailsMap.put(productDetails.getProductId(), productDetails);

        LogUtil.i(TAG, "开始执行购买流>> 商品项信息: " + productDetails);

        // 构建线程任务开始进行购买
        Runnable purchaseFlowRequest = new Runnable() {
            @Override
            public void run() {
                // The order id is read when the Runnable runs, not when it is built. If mProduct
                // was cleared in between, the payload is empty, and onPurchasesUpdated will treat
                // the result as a purchase that did not start here.
                String developPayload = "";
                if (mProduct != null) {
                    developPayload = mProduct.mOrderId; //回调时的拓展数据
                    LogUtil.d(TAG, "开始执行购买流>> 负载的内容串developerPayload: " + developPayload);
                }

                LogUtil.i(TAG, "开始执行购买流>> 执行购买弹框");
                BillingFlowParams.ProductDetailsParams productDetailsParams;
                // Subscriptions use the first offer token when one exists. Details from
                // queryProductDetailsAsync are always queried as INAPP, so the payment path takes
                // the else branch.
                if (productDetails.getProductType().equals(BillingClient.ProductType.SUBS)) {
                    LogUtil.i(TAG, "开始执行购买流>> 订阅项");
                    // Offer Token 和 Plan 由 Google Play后台配置而成
                    String offerToken = "";
                    List<ProductDetails.SubscriptionOfferDetails> offerDetailsList = productDetails.getSubscriptionOfferDetails();
                    if (offerDetailsList != null && offerDetailsList.size() > 0) {
                        offerToken = offerDetailsList.get(0).getOfferToken();
                    }
                    if (!TextUtils.isEmpty(offerToken)) {
                        productDetailsParams =
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetails)
                                        .setOfferToken(offerToken)
                                        .build();
                    } else {
                        productDetailsParams =
                                BillingFlowParams.ProductDetailsParams.newBuilder()
                                        .setProductDetails(productDetails)
                                        .build();
                    }
                } else {
                    LogUtil.i(TAG, "开始执行购买流>> 消费项");
                    productDetailsParams =
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    .setProductDetails(productDetails)
                                    .build();
                }

                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                        new ArrayList<>();
                productDetailsParamsList.add(productDetailsParams);

                // The same order id goes into both the account id and the profile id.
                // onPurchasesUpdated, lostOrder and handlePurchase read the profile id back as the
                // order id.
                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .setObfuscatedAccountId(developPayload)
                        .setObfuscatedProfileId(developPayload)
                        .build();

                // Launch the billing flow
                mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
            }
        };
        // 执行购买任务
        executeServiceRequest(purchaseFlowRequest, null);
    }

    //查询商品详情
    public void queryProductDetailsAsync(List<String> productIdList, ProductDetailsResponseListener listener) {
        // Queries every id as an INAPP product and passes the library's result through unchanged.
        // Connection failures become a DEVELOPER_ERROR result with an empty list, so callers
        // handle them the same way.
        LogUtil.v(TAG, "查询商品详情...");
        Runnable queryRequest = new Runnable() {
            @Override
            public void run() {
                List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                // The list is read when the Runnable runs, which may be after a connection
                // completes, so callers should not change it after the call.
                for (String productId : productIdList) {
                    LogUtil.d(TAG, "查询充值项>>productId:" + productId);
                    QueryProductDetailsParams.Product product =
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId(productId)
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build();
                    productList.add(product);
                }

                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(productList)
                                .build();

                mBillingClient.queryProductDetailsAsync(
                        queryProductDetailsParams,
                        new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                                 @NonNull List<ProductDetails> productDetailsList) {
                                LogUtil.d(TAG, "查询商品详情结束");
                                listener.onProductDetailsResponse(billingResult, productDetailsList);
                            }
                        }
                );
            }
        };

        //执行查询任务
        executeServiceRequest(queryRequest, new ExecuteServiceRequestListener() {
            @Override
            public void onFaild(String errorMes) {
                LogUtil.e(TAG, "查询充值项>>billingClient发生错误。" + errorMes);
                // Builds a result object so the caller's single callback covers transport failures
                // too. onBillingServiceDisconnected can call onFaild after a successful setup, so
                // this path may run later as well.
                BillingResult billingResult = BillingResult.newBuilder()
                        .setResponseCode(BillingClient.BillingResponseCode.DEVELOPER_ERROR)
                        .setDebugMessage(errorMes)
                        .build();
                listener.onProductDetailsResponse(billingResult, new ArrayList<ProductDetails>());
            }
        });
    }

    // 执行消费
    public void consumeAsync(@NotNull final Purchase purchase) {
        // Consumes the purchase token so the INAPP product can be bought again. On OK it calls
        // invoke(true) with any cached details; otherwise it calls invoke(false). The updates
        // listener then gets the token and the response code in both cases.
        LogUtil.v(TAG, "*** 执行消费 *** ");
        final String purchaseToken = purchase.getPurchaseToken();
        ConsumeResponseListener onConsumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(@NonNull BillingResult billingResult, @NonNull String token) {
                ProductDetails productDetails;
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    LogUtil.d(TAG, "执行消费>> 完成消费");
                    // Details are looked up by the purchase's first product id, so a purchase
                    // recovered by remedy or started elsewhere yields null, and onPayment then
                    // receives a conversion of null.
                    productDetails = getProductDetailsFromMap(purchase);
                    if (productDetails == null) {
                        LogUtil.d(TAG, "执行消费>> 获得skuDetails失败，接入方得到的是null。如果是兑换或者补单(mProduct is null)，忽略该日志");
                    }
                    invoke(true, productDetails);
                } else {
                    LogUtil.d(TAG, "执行消费>> 消费失败");
                    invoke(false, null);
                }
                // Runs after invoke, so mProduct has already been cleared by the time the listener
                // hears of the consume.
                if (mBillingUpdatesListener != null) {
                    // 返回当前的 purchaseToken
                    mBillingUpdatesListener.onConsumeFinished(token, billingResult.getResponseCode());
                }
            }
        };

        // Only logs: consuming still goes ahead without a pending product, and the invoke calls in
        // the callback then do nothing.
        if (mProduct == null) {
            LogUtil.d(TAG, "执行消费>> Product is null , 兑换或者补单。");
        }

        Runnable consumeRequest = new Runnable() {
            @Override
            public void run() {
                LogUtil.d(TAG, "执行消费>> purchaseToken: " + purchaseToken);

                // purchaseToken was captured before the Runnable was built, so the request needs
                // only the token once it runs after a connection.
                ConsumeParams.Builder consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchaseToken);
                mBillingClient.consumeAsync(consumeParams.build(), onConsumeListener);
            }
        };

        // 开始执行消费
        LogUtil.i(TAG, "执行消费>> 开始...");
        // With a null failure listener, a failed connection means the consume callback never runs,
        // and neither the product listener nor the updates listener is told.
        executeServiceRequest(consumeRequest, null);
    }

    // 从map中获取商品详情
    private ProductDetails getProductDetailsFromMap(Purchase purchase) {
        // Returns the cached details for the purchase's first product id. For example, a purchase
        // for ["gem_100"] returns the entry stored under "gem_100". A null purchase, an empty map,
        // an empty product list or an id that was never cached gives null.
        ProductDetails productDetails = null;
        LogUtil.v(TAG, "*** 从Map中获取商品信息 ***");
        String logHead = "从Map中获取商品信息>> ";
        if (purchase == null) {
            LogUtil.d(TAG, logHead + "purchase is null ,  购买为null");
        } else if (productDetailsMap.size() == 0) {
            LogUtil.d(TAG, logHead + "skuDetailsMap is null or empty ,商品详情null");
        } else if (purchase.getProducts().size() > 0) {
            String productID = purchase.getProducts().get(0);
            if (productDetailsMap.containsKey(productID)) {
                LogUtil.d(TAG, logHead + productID);
                productDetails = productDetailsMap.get(productID);
            }
        }
        return productDetails;
    }

    // 处理已支付的购买（服务端验证）
    private void handlePurchase(Purchase purchase) {
        // Verifies a paid purchase with the server, using the purchase's profile id as the order
        // id when it has one and mProduct.mOrderId otherwise. On success, consumption is delegated
        // to the updates listener; on failure, a retry is scheduled while retries remain.
        LogUtil.v(TAG, "*** 处理购买 callback *** ");
        if (purchase == null) {
            LogUtil.e(TAG, "处理购买 callback>> purchase is null! return! ");
            return;
        }

        String developPayload = "";
        String purchaseOrderId;

        // 没有负载，为兑换码或者积分兑换项
        if (purchase.getAccountIdentifiers() == null) {
            LogUtil.e(TAG, "处理购买 callback>> 没有负载参数(不是应用内购买)，为兑换码或者积分兑换，不在此函数处理！");
            return;
        }
        developPayload = purchase.getAccountIdentifiers().getObfuscatedProfileId();
        LogUtil.d(TAG, "处理购买 callback>> 负载参数：" + developPayload);
        purchaseOrderId = purchase.getOrderId();
        LogUtil.d(TAG, "处理购买 callback>> purchaseOrderId:" + purchaseOrderId);

        String productOrderId = "";
        if (mProduct != null) {
            productOrderId = mProduct.mOrderId;
            LogUtil.d(TAG, "处理购买 callback>> productOrderId: " + productOrderId);
        }

        // Re-reads the profile id so it overrides mProduct's order id. For example, if
        // mProduct.mOrderId is "A1" and the purchase's profile id is "B2", the server is asked to
        // verify "B2". This is how lost purchases find their own order.
        developPayload = "";
        if (purchase.getAccountIdentifiers() != null) {
            developPayload = purchase.getAccountIdentifiers().getObfuscatedProfileId();
            if (!TextUtils.isEmpty(developPayload)) {
                LogUtil.d(TAG, "处理购买 callback>> payloadOrderId: " + productOrderId);
                productOrderId = developPayload;
            }
            LogUtil.d(TAG, "负载developerPayload: " + productOrderId);
        }

        // 服务端验证
        verifyDeveloperPayload(purchase, productOrderId, new OnVerifyListener() {
            @Override
            public void onVerifyFinished(boolean successed, String msg) {
                // Consumption is not done here: onPurchaseConsume hands the purchase to the
                // controller's listener, and with no listener registered nothing consumes it.
                if (successed) {
                    LogUtil.d(TAG, "处理购买 callback>> 服务端验证成功: " + purchase);
                    if (mBillingUpdatesListener != null) {
                        mBillingUpdatesListener.onPurchaseConsume(purchase);
                    }
                } else if (mTimes > 0 && interval > 0) {
                    LogUtil.d(TAG, "处理购买 callback>> 服务端验证失败，符合补单次数限制，开始补单");
                    sendMessage();
                    if (TextUtils.isEmpty(msg)) {
                        msg = XDHelper.getStringByLocale(mActivity, "ERROR_PAY_RETRY");
                    }
                    XDHelper.showToast(mActivity, msg);
                } else {
                    LogUtil.d(TAG, "处理购买 callback>> 服务端验证失败，不符合补单次数限制，回调invokeCancle()");
                    if (TextUtils.isEmpty(msg)) {
                        msg = XDHelper.getStringByLocale(mActivity, "ERROR_PAY_RETRY");
                    }
                    XDHelper.showToast(mActivity, msg);
                    invokeCancle();
                }
            }
        });
    }

    // 查询未确认的购买项
    public void queryPurchases(boolean isPurchasing, @NotNull IPurchaseResponseListener listener) {
        // Queries unconsumed INAPP purchases. isPurchasing decides whether failures show toasts,
        // and it is stored in mIsPurchasing, which showFail and showFailResetGame read later. A
        // null client cancels during a payment and passes null to the listener otherwise. A non-OK
        // result never reaches the listener, only invoke(false).
        LogUtil.v(TAG, "****获取所有未确认的购买项**** 开始查询购买  isPurchasing: " + isPurchasing);

        // 构建线程任务开始获取所有已购买项
        final Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, "查询未确认的购买项>> 查询未确认的购买项...");
                if (mBillingClient == null) {
                    LogUtil.d(TAG, "查询未确认的购买项>> billingClient was null  -quitting!");

                    // 正常购买时
                    if (isPurchasing) {
                        showFailResetGame("11");
                        // 回调取消
                        invoke(false, null);
                    } else { // 补单
                        listener.onPurchaseResponse(null);
                    }
                } else {
                    QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build();
                    mBillingClient.queryPurchasesAsync(queryPurchasesParams, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult,
                                                             @NonNull List<Purchase> list) {
                            LogUtil.d(TAG, "查询未确认的购买项>> 返回消费项结果，code：" + billingResult.getResponseCode());
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                LogUtil.d(TAG, "查询未确认的购买项>> 未消费的消费项。size:" + list.size());
                                listener.onPurchaseResponse(list);
                            } else {
                                // Toast codes here are only shown during a payment: 12 for
                                // disconnected, 02 for timeout, 13 for ERROR and 14 for any other
                                // code. The cancel below runs in both modes, but it does nothing
                                // when mProduct is null.
                                if (isPurchasing) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                                        LogUtil.e(TAG, "查询未确认的购买项>> 获取所有未确认的购买项失败，code：SERVICE_DISCONNECTED showFail(12)  ");
                                        showFail("12");
                                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {
                                        LogUtil.e(TAG, "查询未确认的购买项>> 获取所有未确认的购买项失败，code：SERVICE_TIMEOUT showFail(07)  ");
                                        showFail("02");
                                    } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {
                                        // 例外情况：Google play items异常，requestCode 6 - ERROR.
                                        LogUtil.e(TAG, "查询未确认的购买项>> 获取所有未确认的购买项失败，code：ERROR。 Google 内部未知错误，重启游戏。showFail(13)");
                                        showFailResetGame("13");
                                    } else {
                                        LogUtil.e(TAG, "查询未确认的购买项>> 获取所有未确认的购买项失败, 未知错误code：" + billingResult.getResponseCode() + " showFail(14)");
                                        showFail("14");
                                    }
                                }

                                // 回调取消
                                invoke(false, null);
                            }
                        }
                    });
                    // Set only when the client exists, and it keeps its value until the next
                    // queryPurchases, so toasts from later steps such as onPurchasesUpdated and
                    // startServiceConnection follow the last query's mode.
                    mIsPurchasing = isPurchasing;
                }
            }
        };

        // 执行查询任务，失败时重试一次
        executeServiceRequest(queryToExecute, new ExecuteServiceRequestListener() {
            @Override
            public void onFaild(String errorMes) {
                LogUtil.e(TAG, "查询未确认的购买项>> 任务执行失败，重试一次！失败原因：" + errorMes);
                executeServiceRequest(queryToExecute, null);
            }
        });
    }

    // 查询购买历史记录
    public void queryPurchasesHistory() {
        // Fetches the INAPP purchase history and only logs the records and error codes; nothing is
        // returned or shown to the user.
        LogUtil.v(TAG, "****异步查询购买历史记录**** ");

        // 构建线程任务开始获取购买历史记录
        final Runnable queryToExecute = new Runnable() {
            @Override
            public void run() {
                LogUtil.i(TAG, "查询购买历史记录>> 异步查询购买历史记录...");
                if (mBillingClient == null) {
                    LogUtil.d(TAG, "查询购买历史记录>> billingClient was null  -quitting!");

                } else {
                    QueryPurchaseHistoryParams queryPurchaseHistoryParams =
                            QueryPurchaseHistoryParams.newBuilder()
                                    .setProductType(BillingClient.ProductType.INAPP)
                                    .build();
                    mBillingClient.queryPurchaseHistoryAsync(queryPurchaseHistoryParams,
                            new PurchaseHistoryResponseListener() {
                                @Override
                                public void onPurchaseHistoryResponse(
                                        @NonNull BillingResult billingResult,
                                        @Nullable List<PurchaseHistoryRecord> list) {
                                    LogUtil.d(TAG, "查询购买历史记录>> 查询结果，code：" + billingResult.getResponseCode());
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        if (list != null) {
                                            LogUtil.d(TAG, "查询购买历史记录>> 返回数据size:" + list.size());
                                            if (list.size() > 0) {
                                                for (PurchaseHistoryRecord purchaseHistoryRecord : list) {
                                                    LogUtil.d(TAG, "查询购买历史记录>> : " + purchaseHistoryRecord.toString());
                                                }
                                            }
                                        } else {
                                            LogUtil.d(TAG, "查询购买历史记录>> 没有购买记录");
                                        }
                                    } else {
                                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                                            LogUtil.e(TAG, "查询购买历史记录>> code：SERVICE_DISCONNECTED showFail(12)  ");
                                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.SERVICE_TIMEOUT) {
                                            LogUtil.e(TAG, "查询购买历史记录>> code：SERVICE_TIMEOUT showFail(07)  ");
                                        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ERROR) {
                                            // 例外情况：Google play items异常，requestCode 6 - ERROR.
                                            LogUtil.e(TAG, "查询购买历史记录>> code：ERROR。 Google 内部未知错误，重启游戏。showFail(13)");
                                        } else {
                                            LogUtil.e(TAG, "查询购买历史记录>> 未知错误code：" + billingResult.getResponseCode() + " showFail(14)");
                                        }
                                    }
                                }
                            });
                }
            }
        };

        // 执行查询任务
        executeServiceRequest(queryToExecute, null);
    }

    // 执行一次补单
    public void remedyOnce() {
        LogUtil.d(TAG, "**** 执行一次补单 ****");
        // The stored CAN_REPAYMENT flag is a string and defaults to "true"; only the exact value
        // "false" turns recovery off. This one-shot check does not use or change mTimes or
        // interval.
        if (SP.getString(mActivity, Constants.CAN_REPAYMENT, "true").equals("false")) {
            LogUtil.d(TAG, "执行一次补单>>  不允许补单，return");
            return;
        }

        queryPurchases(false, new IPurchaseResponseListener() {
            @Override
            public void onPurchaseResponse(List<Purchase> purchaseList) {
                LogUtil.d(TAG, "执行一次补单>>  查询完成，开始处理...");
                handleLostPurchase(purchaseList);
            }
        });
    }

    // 执行补单
    public void remedy() {
        // Runs on the handler thread after sendMessage's delay. mTimes is decremented as soon as
        // the query is queued, not when it finishes. For example, with mTimes 10 and interval 20,
        // each failed verification reschedules through handlePurchase, giving at most ten tries 20
        // seconds apart.
        LogUtil.v(TAG, "**** 执行补单 ***");
        // With a null client nothing happens and no callback fires.
        if (mBillingClient != null) {
            // 判断补单开关
            if (SP.getString(mActivity, Constants.CAN_REPAYMENT, "true").equals("false")) {
                LogUtil.d(TAG, "执行补单>> 不允许补单, return");
                // 回调取消
                invokeCancle();
            } else if (SP.getInt(mActivity, Constants.UID, 0) == 0) {
                // A stored user id of 0 counts as logged out: both counters are zeroed so that no
                // further retries get scheduled.
                interval = 0;
                mTimes = 0;
                // 回调取消
                invokeCancle();
                LogUtil.d(TAG, "执行补单>> 没有登录, return");
            } else {
                LogUtil.d(TAG, "执行补单>> 补单次数:" + mTimes);
                if (mTimes > 0 && interval > 0) {
                    LogUtil.d(TAG, "执行补单>> 开始补单");
                    queryPurchases(false,
                            new IPurchaseResponseListener() {
                                @Override
                                public void onPurchaseResponse(List<Purchase> purchaseList) {
                                    LogUtil.d(TAG, "执行补单>> 查询完成，开始处理...");
                                    handleLostPurchase(purchaseList);
                                }
                            });
                    mTimes--;
                } else {
                    LogUtil.d(TAG, "执行补单>> invokeCancle()");
                    // 回调取消
                    invokeCancle();
                }
            }
        }
    }

    // 处理丢单列表
    private void handleLostPurchase(List<Purchase> purchaseList) {
        // Same selection as in startPayment: the first purchase with a profile id is taken, and it
        // is verified only when PURCHASED. This path is used by remedy, remedyOnce and
        // startConnectionToRemedy.
        String logHead = "处理未确认的订单>> ";
        if (purchaseList != null && purchaseList.size() > 0) {
            LogUtil.d(TAG, logHead + "查询到需要消费的商品项：" + purchaseList.size());
            // 考虑多个待兑换项的情况
            Purchase mLostPurchase = null;
            for (Purchase purchase : purchaseList) {
                LogUtil.d(TAG, logHead + "掉单项 或者 兑换项: " + purchase.getProducts());
                Purchase lostPaID = lostOrder(purchase);
                if (lostPaID != null) {
                    // 通过了验证，说明该购买项为掉单项，跳出循环。
                    LogUtil.v(TAG, "是掉单项");
                    mLostPurchase = purchase;
                    break;
                } else {
                    // 未通过验证,说明该购买项为应用内待兑换项。
                    LogUtil.v(TAG, "忽略存在的待兑换项");
                }
            }
            if (mLostPurchase != null) {
                int purchaseState = mLostPurchase.getPurchaseState();
                if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                    LogUtil.d(TAG, logHead + "存在已支付未消费的订单，处理补单");
                    handlePurchase(mLostPurchase);
                } else {
                    LogUtil.d(TAG, logHead + "订单状态不是已支付，不处理掉单 " + purchaseState);
                }
            }
        } else {
            LogUtil.d(TAG, logHead + "没有需要消费的商品项(没有掉单)。");
        }
    }

    public void preServiceConnection() {
        // Warm-up connection with no task attached; setup results and disconnects are only logged.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                LogUtil.d(TAG, "**** 预连接服务 ****");
                if (billingResult.getResponseCode() ==  BillingResponseCode.OK) {
                    LogUtil.d(TAG, "**** 预连接服务成功 ****");
                } else {
                    LogUtil.d(TAG, "**** 预连接服务失败 ****");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtil.d(TAG, "**** 预连接服务断开 ****");
            }
        });
    }

    // 服务连接
    public void startServiceConnection(final Runnable excuteOnSuccess, final ExecuteServiceRequestListener listener) {
        // Connects and, on OK, runs the task in the setup callback; a null task ends there.
        // Failures are reported through the optional listener. onBillingServiceDisconnected may
        // fire after a successful setup and then calls onFaild too.
        LogUtil.v(TAG, "**** BillingClient连接 ****");
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingResponseCode.OK) {
                    LogUtil.i(TAG, "BillingClient连接>>  服务连接有效");
                    if (excuteOnSuccess == null) {
                        return;
                    }
                    // 开始执行任务
                    LogUtil.i(TAG, "BillingClient连接>>  执行任务...");
                    excuteOnSuccess.run();
                } else if (billingResult.getResponseCode() == BillingResponseCode.DEVELOPER_ERROR) {
                    LogUtil.e(TAG, "BillingClient连接>>  错误使用API导致的错误，稍后再试！");
                    // Toast code 08 is shown only during a payment; this path does not cancel the
                    // product.
                    showFail("08");

                    if (listener != null) {
                        listener.onFaild("错误使用API导致的错误，稍后再试！");
                    }
                } else if (billingResult.getResponseCode() == BillingResponseCode.SERVICE_DISCONNECTED) {
                    LogUtil.e(TAG, "BillingClient连接>>  服务中断。");
                    try {
                        // destroy ends the connection and clears the client and singleton only if
                        // the client reports ready. Either way the handler thread is quit, so
                        // scheduled retries stop. Toast 09 follows, or toast 11 if destroy throws.
                        destroy();
                        LogUtil.e(TAG, "BillingClient连接>>  已经销毁client,重新执行购买时会重新实例client。");
                        showFail("09");
                    } catch (Exception e) {
                        LogUtil.e(TAG, "BillingClient连接>>  发生严重错误，需要重启游戏才能继续充值");
                        e.printStackTrace();
                        showFailResetGame("11");
                    }
                    // 回调取消
                    invokeCancle();

                    if (listener != null) {
                        listener.onFaild("服务中断");
                    }
                } else {
                    LogUtil.e(TAG, "BillingClient连接>>  发生错误, 错误码：" + billingResult.getResponseCode());

                    if (listener != null) {
                        listener.onFaild("发生错误, 错误码：" + billingResult.getResponseCode());
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogUtil.e(TAG, "BillingClient连接>>  断开连接");
                if (listener != null) {
                    listener.onFaild("断开连接");
                }
            }
        });
    }

    // 执行client任务
    private void executeServiceRequest(Runnable runnable, final ExecuteServiceRequestListener listener) {
        // Three cases: a null client reports failure and cancels; a ready client runs the task at
        // once on the calling thread; otherwise a connection starts and the task runs in its setup
        // callback.
        if (mBillingClient == null) {
            LogUtil.e(TAG, "执行任务>>  BillingClient没有初始化!");
            if (listener != null) {
                listener.onFaild("BillingClient没有初始化!");
            }
            // 回调取消
            invoke(false, null);
        } else if (mBillingClient.isReady() == true) {
            LogUtil.d(TAG, "执行任务>>  开始执行任务!");
            runnable.run();
        } else {
            LogUtil.e(TAG, "执行任务>>  billingClient没有准备好，开始连接服务...");
            startServiceConnection(runnable, listener);
        }
    }

    // 服务端订单验证
    void verifyDeveloperPayload(final Purchase purchase, final String productOrderid, final OnVerifyListener listener) {
        // Sends the receipt to the pay server from a new thread. The receipt is a JSON string with
        // the purchase's original JSON and its signature, posted as a form body together with the
        // order id. onError only logs, so the listener is not called when the request fails.
        LogUtil.v(TAG, "验证数据合法性 callback... ");
        LogUtil.d(TAG, "验证数据合法性>> productOrderid:" + productOrderid);
        new Thread() {
            public void run() {
                // 判断purchase是否存在
                if (purchase == null) {
                    LogUtil.d(TAG, "验证数据合法性>> 购买项为null. 验证失败");
                    listener.onVerifyFinished(false, "Purchase is null");
                    return;
                }
                // 生成验证需要的数据包
                String value = "";
                JSONObject json = new JSONObject();
                try {
                    // get paid purchase data and details
                    json.put("INAPP_PURCHASE_DATA", purchase.getOriginalJson());
                    json.put("INAPP_DATA_SIGNATURE", purchase.getSignature());
                    value = json.toString();
                    LogUtil.d(TAG, "receipt: " + value);
                } catch (JSONException e) {
                    e.printStackTrace();
                    listener.onVerifyFinished(false, "");
                    return;
                }

                // 获取商品ID
                String productId = "";
                if (purchase.getProducts().size() > 0) {
                    productId = purchase.getProducts().get(0);
                }

                // 组装服务端验证所需信息
                LogUtil.d(TAG, "验证数据合法性>> productId: " + productId
                        + " productOrderid: " + productOrderid
                        + " 购买项信息：" + purchase.getOriginalJson());
                // sandbox is 1 only for the product id "android.test.purchased" and 0 for all
                // others; the receipt JSON is URL-encoded because it goes into a form value.
                String post = String.format(CometOptions.lang,
                        "receipt=%s&sandbox=%d&orderid=%s&tapdb=1",
                        CometUtility.urlencode(value),
                        productId.equals("android.test.purchased") ? 1 : 0,
                        productOrderid);
                post = CometUtility.setPost(mActivity, post);
                // The host comes from CometOptions.getPayHost. The trailing "&" lets the URL take
                // more query parameters.
                String url = String.format("https://%s/pay/googleplay/callback.ashx?format=json&", CometOptions.getPayHost(mActivity));

                // 测试
                if (SP.getString(mActivity, Constants.APPID, "").equals("10000000")) {
                    url = TEST_URL3;
                }

                // 开始服务端验证
                HttpUrlConnectioHelper.doPost(mActivity, url, post, new HttpCallbackModelListener() {
                    @Override
                    public void onFinish(Object response) {
                        if (response instanceof JSONObject) {
                            JSONObject json = (JSONObject) response;
                            LogUtil.d(TAG, "验证数据合法性>> 验证完成，返回json:" + json.toString());
                            // ret defaults to 1, so a response with neither key counts as a
                            // failure. When both keys are present, "code" wins; for example
                            // {"ret":0,"code":3} gives 3, which is a failure.
                            int ret = 1;
                            try {
                                if (json.has("ret")) {
                                    ret = json.getInt("ret");
                                }
                                if (json.has("code")) {
                                    ret = json.getInt("code");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Fallback failure text is "00" followed by the localized retry
                            // string; "Msg" overrides "msg" when both are present.
                            String msg = "00" + XDHelper.getStringByLocale(mActivity, "ERROR_PAY_RETRY");
                            try {
                                if (json.has("msg"))
                                    msg = json.getString("msg");
                                if (json.has("Msg")) {
                                    msg = json.getString("Msg");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (ret != 0) {
                                LogUtil.d(TAG, "验证数据合法性>> ret:" + ret);
                                listener.onVerifyFinished(false, msg);
                            } else {
                                // Defaults used when the success response has no price or
                                // currency: "ok" and "USD". The price "ok" skips the third-party
                                // report below.
                                String price = "ok";
                                String currency = "USD";
                                try {
                                    // A storeReview value of 1 opens the review prompt on the UI
                                    // thread, because this callback is not on the UI thread in
                                    // general.
                                    if (json.has("storeReview") && json.getInt("storeReview") == 1) {
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                XDHelper.showReviewAlert(mActivity, false);
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    if (json.has("currency"))
                                        currency = json.getString("currency");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                try {
                                    if (json.has("price"))
                                        price = json.getString("price");
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                String currency_ui = currency;

                                // Third-party reporting needs an integer price string. For
                                // example, "300" is reported as 300, while "4.99" makes
                                // Integer.valueOf throw; that error is caught and logged, and
                                // verification still succeeds.
                                if (!price.equals("ok") && !price.equals("0")) {
                                    try {
                                        String pID = "";
                                        if (purchase.getProducts().size() > 0) {
                                            pID = purchase.getProducts().get(0);
                                        }
                                        ThirdParty.paymentSuccess(mActivity, pID, Integer.valueOf(price), purchase.getOrderId(), currency_ui);
                                        ThirdParty.parsePaySuccessEvents(mActivity, json);
                                    } catch (Exception ex) {
                                        LogUtil.e(TAG, ex.getLocalizedMessage());
                                    }
                                }

                                LogUtil.d(TAG, "验证数据合法性>> onFinish()>> listener.onVerifyFinished() --start--");
                                // Reports success only after the optional review prompt and
                                // third-party reports have been triggered.
                                listener.onVerifyFinished(true, "");
                                LogUtil.d(TAG, "验证数据合法性>> onFinish()>> listener.onVerifyFinished() --end--");
                            }
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        LogUtil.d(TAG, "验证数据合法性>> onError:" + e.toString());
                    }
                });

                // Logs the full decoded URL and body through the permission-gated logger.
                LogUtil.d_permission(TAG, "验证数据合法性>>  SDK url:" + CometUtility.urldecode(url + post));
            }
        }.start();
    }

    /**
     * Shows the ERROR_INFO_RETRY template with the code filled in, for example code "12", and only
     * while mIsPurchasing is true, so recovery runs stay silent.
     */
    private void showFail(String resultCode) {
        if (mIsPurchasing) {
            LogUtil.d(TAG, String.format(Locale.CHINA, "showFail(%s)", resultCode));
            String template = XDHelper.getStringByLocale(mActivity, "ERROR_INFO_RETRY");
            XDHelper.showToast(mActivity, String.format(template, resultCode));
        }
    }

    /**
     * Same as showFail but uses the ERROR_INFO template; it is used for errors where retrying in
     * place is not expected to help.
     */
    private void showFailResetGame(String resultCode) {
        if (mIsPurchasing) {
            LogUtil.d(TAG, String.format(Locale.CHINA, "showFailResetGame(%s)", resultCode));
            String template = XDHelper.getStringByLocale(mActivity, "ERROR_INFO");
            XDHelper.showToast(mActivity, String.format(template, resultCode));
        }
    }

    /*** 创建订单 ***/
    private void getOrderID(final ProductDetails details, final Product product, final GetOrderIdListener listener) {
        // Asks the pay server for an order id and, on success, stores it in product.mOrderId
        // before calling onGetOrderId(true). Null arguments cancel with no listener call; a
        // non-JSON response calls nothing.
        LogUtil.d(TAG, "创建订单...");
        if (details == null) {
            LogUtil.d(TAG, "创建订单>>  details is null ,return");
            // 回调取消
            invokeCancle();
            return;
        } else if (product == null) {
            LogUtil.d(TAG, "创建订单>>  product is null ,return");
            // 回调取消
            invokeCancle();
            return;
        }


        LogUtil.d(TAG, "创建订单>>  开始从服务器获得订单号");

        // 订单所需信息
        String amount = "";
        String currency = "";

        // amount is the price in micro-units as text; for example a price of 0.99 becomes
        // "990000". Products with no one-time offer, such as subscriptions, send an empty amount
        // and currency.
        if (details.getOneTimePurchaseOfferDetails() != null) {
            amount = String.valueOf(details.getOneTimePurchaseOfferDetails().getPriceAmountMicros());
            currency = details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
        } else {
            LogUtil.d(TAG, "创建订单>>  未获取到消费型商品详情。");
        }


        // passportid is the stored user id (0 when missing), and the level is formatted with %d.
        // Free-text values are URL-encoded, except the app id, xd_uname and the numeric fields.
        String postParams = String.format(CometOptions.lang,
                "amount=%s&currency=%s&gameId=%s&serverId=%s&passportid=%s&" +
                        "username=%s&xd_uname=%s&" +
                        "paytype=47&mark=%s&level=%d&" +
                        "sdkver=%s&version=%d&device_id=%s&" +
                        "pid=%s&tapdb=1",
                amount,
                CometUtility.urlencode(currency),
                SP.getString(mActivity, Constants.APPID, ""),
                CometUtility.urlencode(product.mSvrID),
                SP.getInt(mActivity, Constants.UID, 0) + "",
                CometUtility.urlencode(SP.getString(mActivity, Constants.USERNAME, "")),
                SP.getString(mActivity, Constants.XD_UNAME, ""),
                CometUtility.urlencode(product.mMark), product.mLevel,
                CometUtility.urlencode(CometPassport.SDK_Ver),
                CometOptions.version,
                CometUtility.urlencode(SP.getString(mActivity, Constants.DEVICEID, "")),
                CometUtility.urlencode(product.mProductID));
        postParams = CometUtility.setPost(mActivity, postParams);
        String url = String.format("https://%s/srv/getorder.ashx?", CometOptions.getPayHost(mActivity));

        // 测试
        if (SP.getString(mActivity, Constants.APPID, "").equals("10000000")) {
            url = TEST_URL2;
        }

        LogUtil.d(TAG, "创建订单>>  " + url + postParams);
        // 获取订单信息
        HttpUrlConnectioHelper.doGet(mActivity, url + postParams, new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                if (response instanceof JSONObject) {
                    final JSONObject json = (JSONObject) response;
                    LogUtil.d(TAG, "创建订单>>  " + json.toString());
                    // ret defaults to 0 here, unlike in verification, so a response without "ret"
                    // or "code" succeeds as long as a message is present; "code" overrides "ret".
                    int ret = 0;
                    if (json.has("ret")) {
                        try {
                            ret = json.getInt("ret");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (json.has("code")) {
                        try {
                            ret = json.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Values from 1 to 20 become 20, while values of 0 or less, or above 20, are
                    // kept. For example 5 gives 20, 30 gives 30, and 0 gives 0 with no retry
                    // budget. Any positive result resets mTimes to 10.
                    if (json.has("interval")) {
                        try {
                            // 1~20 秒之间按 20 秒计
                            interval = (json.getInt("interval") <= 0 ||
                                    json.getInt("interval") > 20) ? json.getInt("interval") : 20;
                            if (interval > 0)
                                mTimes = REMEDY_TIMES;
                        } catch (JSONException e) {
                            e.printStackTrace();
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
                    // On success the message text is the order id. An empty message with ret 0
                    // counts as a failure, and the server's text is shown only when ret is
                    // non-zero.
                    if (ret != 0) {
                        XDHelper.showToast(mActivity, msg);
                        listener.onGetOrderId(false, null);
                    } else if (msg.isEmpty()) {
                        listener.onGetOrderId(false, null);
                    } else {
                        product.mOrderId = msg;
                        listener.onGetOrderId(true, details);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                //未获得后台订单号,取消
                invokeCancle();
                // A transport error cancels mProduct, so prePayment's listener is never called on
                // this path.
                LogUtil.d(TAG, "创建订单>>  HttpUrlConnectioHelper.doGet error: " + e.toString());
            }
        });
    }

    /**
     * Callback from getOrderID; details is the same ProductDetails on success and null on failure.
     */
    public interface GetOrderIdListener {
        void onGetOrderId(boolean success, ProductDetails details);
    }

    /**
     * Redeems a purchase recorded in the Inventory for productID. Missing id, svrID empty or "0",
     * null inventory, or no SKU all return without notifying the listener. The remaining steps
     * (details query, order creation, verification) report through invokeOOAP on the new Product
     * rather than mProduct.
     */
    public void OOAPPurchase(String productID, String svrID, String mark, Inventory inventory, final SDKTxwyPassport.PaymentListener listener) {
        LogUtil.d(TAG, "开始兑换流程..." + productID + " svrID:" + svrID);
        if (TextUtils.isEmpty(productID)) {
            LogUtil.d(TAG, "兑换流程>>  缺少productID , return");
            return;
        }
        if (TextUtils.isEmpty(svrID) || TextUtils.equals(svrID, "0")) {
            LogUtil.d(TAG, "兑换流程>>  svrID错误, return");
            return;
        }

        if (inventory == null) {
            LogUtil.d(TAG, "兑换流程>>  缺少商品信息, return");
            return;
        }
        // This is the util package's Purchase type, not the library's, so it goes through
        // getOrderIDOOAP and never through handlePurchase.
        final com.soldevel.passport.billing.util.Purchase purchase = inventory.getPurchase(productID);
        if (purchase == null) {
            LogUtil.d(TAG, "兑换流程>>  inventory getPurchase is null");
        }

        List<String> productIDList = new ArrayList<>();
        if (purchase != null) {
            if (!TextUtils.isEmpty(purchase.getSku())) {
                LogUtil.d(TAG, "兑换流程>>  商品ID " + purchase.getSku());
                productIDList.add(purchase.getSku());
            }
        }
        if (productIDList.size() == 0) {
            LogUtil.d(TAG, "兑换流程>>  没有获取到商品id， 兑换补单失败");
            return;
        }

        // 获取商品详情信息
        queryProductDetailsAsync(productIDList, new ProductDetailsResponseListener() {
            @Override
            public void onProductDetailsResponse(@NonNull BillingResult billingResult,
                                                 @NonNull List<ProductDetails> productDetailsList) {
                String logHead = "兑换流程>>  查询商品详情结果>>";
                LogUtil.d(TAG, logHead + billingResult.getResponseCode());

                ProductDetails productDetails = null;
                Iterator<ProductDetails> iterator = productDetailsList.iterator();
                // Takes the first returned details without checking the id or the result code; an
                // error result with an empty list ends in onCancel.
                if (iterator.hasNext()) {
                    productDetails = iterator.next();
                }

                // 单个项目处理
                if (productDetails != null) {
                    LogUtil.d(TAG, logHead + "库存中存在欲兑换商品：" + productDetails.getProductId());
                    final Product product = new Product(svrID, mark, productID, 0, listener);
                    final SkuDetails skuDetails = BillingUtils.conversionSku(productDetails);
                    // 商品订单查询
                    getOrderIDOOAP(purchase, skuDetails, product);
                } else {
                    LogUtil.d(TAG, logHead + "库存中查询欲兑换商品失败");
                    // 兑换失败
                    listener.onCancel();
                }
            }
        });
    }

    // 创建兑换订单并验证
    public void getOrderIDOOAP(final com.soldevel.passport.billing.util.Purchase purchase, final SkuDetails details, final Product product) {
        // Like getOrderID, but amount and currency come from the converted SkuDetails. A
        // successful order leads straight to server verification of the inventory purchase, using
        // the returned message as the order id.
        LogUtil.v(TAG, "创建兑换订单，并验证...");
        if (purchase == null) {
            LogUtil.d(TAG, "创建兑换订单>>  purchase is null ,return");
            invokeOOAP(false, null, product);
            return;
        } else if (details == null) {
            LogUtil.d(TAG, "创建兑换订单>>  details is null ,return");
            invokeOOAP(false, null, product);
            return;
        } else if (product == null) {
            LogUtil.d(TAG, "创建兑换订单>>  product is null ,return");
            invokeOOAP(false, null, null);
            return;
        }

        LogUtil.d(TAG, "创建兑换订单>>  从服务器获取兑换订单号...");

        String postParams = String.format(CometOptions.lang,
                "amount=%s&currency=%s&gameId=%s&serverId=%s&passportid=%s&" +
                        "username=%s&xd_uname=%s&" +
                        "paytype=47&mark=%s&level=%d&" +
                        "sdkver=%s&version=%d&device_id=%s&" +
                        "pid=%s&tapdb=1",
                details.getAmount(),
                CometUtility.urlencode(details.getCur()),
                SP.getString(mActivity, Constants.APPID, ""),
                CometUtility.urlencode(product.mSvrID),
                SP.getInt(mActivity, Constants.UID, 0) + "",
                CometUtility.urlencode(SP.getString(mActivity, Constants.USERNAME, "")),
                SP.getString(mActivity, Constants.XD_UNAME, ""),
                CometUtility.urlencode(product.mMark), product.mLevel,
                CometUtility.urlencode(CometPassport.SDK_Ver),
                CometOptions.version,
                CometUtility.urlencode(SP.getString(mActivity, Constants.DEVICEID, "")),
                CometUtility.urlencode(product.mProductID));
        postParams = CometUtility.setPost(mActivity, postParams);
        String url = String.format("https://%s/srv/getorder.ashx?", CometOptions.getPayHost(mActivity));

        // 测试
        if (SP.getString(mActivity, Constants.APPID, "").equals("10000000")) {
            url = TEST_URL2;
        }

        LogUtil.d(TAG, "创建兑换订单>>  " + url + postParams);
        // 获取订单信息
        HttpUrlConnectioHelper.doGet(mActivity, url + postParams, new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                LogUtil.v(TAG, "创建兑换订单>>  onFinish()>>  getOrder");
                if (response instanceof JSONObject) {
                    final JSONObject json = (JSONObject) response;
                    LogUtil.d(TAG, "创建兑换订单>>  " + json.toString());
                    int ret = 0;
                    if (json.has("ret")) {
                        try {
                            ret = json.getInt("ret");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (json.has("code")) {
                        try {
                            ret = json.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Same interval rule as getOrderID: 1–20 becomes 20, other values are kept,
                    // and a positive value resets mTimes to 10.
                    if (json.has("interval")) {
                        try {
                            // 1~20 秒之间按 20 秒计
                            interval = (json.getInt("interval") <= 0 ||
                                    json.getInt("interval") > 20) ? json.getInt("interval") : 20;
                            if (interval > 0)
                                mTimes = REMEDY_TIMES;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    String msg = "";
                    if (json.has("msg")) {
                        try {
                            msg = json.getString("msg");
                            LogUtil.d(TAG, "msg  product.mOrderId: " + msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    if (json.has("Msg")) {
                        try {
                            msg = json.getString("Msg");
                            LogUtil.d(TAG, "Msg: " + msg);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    LogUtil.d(TAG, "创建兑换订单>>  onFinish()>>  msg--product.mOrderId--: " + msg);

                    // Assigned before ret is checked, so after a failure mOrderId holds the error
                    // text.
                    product.mOrderId = msg;

                    if (ret != 0) {
                        XDHelper.showToast(mActivity, msg);
                        LogUtil.e(TAG, "创建兑换订单>>  ret !=0 invokeOOAP false!");
                        invokeOOAP(false, null, product);
                    } else if (msg.isEmpty()) {
                        LogUtil.e(TAG, "创建兑换订单>>  msg isEmpty(orderId is empty) invokeOOAP false!");
                        invokeOOAP(false, null, product);
                    } else {
                        // 订单信息处理正常，验证
                        LogUtil.d(TAG, "创建兑换订单>>  onFinish()>>  开始验证兑换的购买");
                        // Reports to the OOAP product's own listener first, then clears the shared
                        // mProduct. On success, consumption is left to the updates listener.
                        verifyDeveloperPayload(purchase, msg, new OnVerifyListener() {
                            @Override
                            public void onVerifyFinished(boolean successed, String msg) {
                                LogUtil.d(TAG, "创建兑换订单>>  兑换成功，服务器验证是否成功：" + successed);
                                invokeOOAP(successed, details, product);
                                mProduct = null;
                                if (successed) {
                                    // 兑换成功，执行消费
                                    LogUtil.d(TAG, "创建兑换订单>>  兑换成功，执行消费商品");
                                    if (mBillingUpdatesListener != null) {
                                        mBillingUpdatesListener.onPurchaseConsume(purchase);
                                    }
                                } else {
                                    // With no retry budget from the order response, the user only
                                    // sees a message. Otherwise a remedy run is scheduled, which
                                    // re-queries library purchases, not the Inventory.
                                    if (mTimes == 0 && interval == 0) {
                                        LogUtil.d(TAG, "创建兑换订单>>  有未处理的订单，请再试一次");
                                        if (TextUtils.isEmpty(msg) == true) {
                                            msg = XDHelper.getStringByLocale(mActivity, "ERROR_PAY_RETRY");
                                        }
                                        XDHelper.showToast(mActivity, msg);
                                    } else {
                                        LogUtil.d(TAG, "创建兑换订单>>   兑换后验证失败，执行补单");
                                        sendMessage();
                                        if (TextUtils.isEmpty(msg) == true) {
                                            msg = XDHelper.getStringByLocale(mActivity, "ERROR_PAY_RETRY");
                                        }
                                        XDHelper.showToast(mActivity, msg);
                                    }
                                }
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                //未获得后台订单号,取消
                invokeOOAP(false, null, product);
                LogUtil.v(TAG, "创建兑换订单>>  onError()>>  HttpUrlConnectioHelper.doGet error: " + e.toString());
            }
        });
    }

    /**
     * Reports to the given product's listener without touching mProduct. A null product or
     * listener means the result is dropped silently.
     */
    private void invokeOOAP(boolean successed, final SkuDetails details, final Product product) {
        LogUtil.v(TAG, "*** invokeOOAP() ***");
        String logHead = "invokeOOAP()>>  ";
        if (product == null) {
            LogUtil.e(TAG, logHead + "product is null, return ！");
            return;
        }
        if (product.mListener == null) {
            LogUtil.e(TAG, logHead + "product mListener  is null, return ！");
            return;
        }
        if (successed) {
            LogUtil.d(TAG, logHead + "onPayment start");
            product.mListener.onPayment(details);
            LogUtil.d(TAG, logHead + "onPayment end");
        } else {
            LogUtil.d(TAG, logHead + "onCancel start");
            product.mListener.onCancel();
            LogUtil.d(TAG, logHead + "onCancel end");
        }
    }

    /*
     * 获取失败回调取消
     * */
    private void invokeCancle(){
        // Shorthand used on every failure path; it does nothing when mProduct is already null.
        invoke(false, null);
    }

    //通知接口
    private void invoke(boolean successed, final ProductDetails productDetails) {
        // Calls mProduct's listener at most once per product and then clears mProduct, so later
        // invoke calls only log. For example, after a cancel in prePayment, a later consume
        // success during recovery finds mProduct null and calls nothing.
        LogUtil.v(TAG, String.format("invoke(%b)", successed));
        String logHead = "invoke()>> ";
        if (mProduct == null) {
            // ooap / 补单时会出现
            LogUtil.e(TAG, logHead + "mProduct is null, return ！可能是ooap或者补单");
            return;
        }
        if (mProduct.mListener == null) {
            LogUtil.e(TAG, logHead + "mProduct mListener  is null, return ！");
            return;
        }

        if (successed) {
            LogUtil.d(TAG, logHead + "回调onPayment");
            // details may be null, for instance after a recovered purchase, and is converted as
            // is.
            mProduct.mListener.onPayment(BillingUtils.conversionSku(productDetails));
        } else {
            LogUtil.d(TAG, logHead + "回调onCancel");
            mProduct.mListener.onCancel();
        }
        LogUtil.d(TAG, logHead + "reset mProduct to null " + " mProductID: " + mProduct.mProductID + " mOrderId: " + mProduct.mOrderId);
        mProduct = null;
    }

    // 需要处理处理延迟任务
    private void initHandler() {
        LogUtil.d(TAG, "*** 初始Handler 用于接受补单命令 *** ");

        // Started once per instance in the constructor; it provides the looper for the remedy
        // handler below.
        myHandlerThread = new HandlerThread("handler-thread");
        myHandlerThread.start();

        // 这里myHandlerThread.getLooper()就是上面HandlerThread实例对象的looper，子线程的looper
        mHandler = new Handler(myHandlerThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                // 执行补单
                if (msg.what == WHAT_REMEDY)
                    remedy();
            }
        };
    }

    private void sendMessage() {
        // Schedules one remedy run. A logged-out user zeroes mTimes; otherwise, when both counters
        // are positive, a new thread sleeps interval seconds (20 gives 20000 ms) and then posts
        // WHAT_REMEDY to the handler.
        if (SP.getInt(mActivity, Constants.UID, 0) == 0) {
            LogUtil.d(TAG, "准备补单()>>  用户未登录");
            mTimes = 0;
        } else {
            // A new Message is made on each call, because a posted Message cannot be reused while
            // it is queued.
            final Message message = new Message();
            if (interval > 0 && mTimes > 0) {
                new Thread() {
                    public void run() {
                        LogUtil.d(TAG, "准备补单()>>  补单间隔: " + interval + "补单次数: " + mTimes);
                        try {
                            Thread.sleep(interval * 1000L);
                            message.what = WHAT_REMEDY;
                            mHandler.sendMessage(message);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }.start();
            } else {
                LogUtil.d(TAG, "准备补单()>>  补单次数已用完");
            }
        }
    }

    // CBT包获取订单方法
    public static void getOrderIDOnlyForCBT(final Activity context, final Product product) {
        // Static order request that uses the given context and product rather than the instance
        // state. It sends a fixed amount "1" and currency "tw", ignores "interval", stores the
        // order id, and then calls onPayment(null).
        LogUtil.d(TAG, "CBT包获取订单ID>> 开始从服务器获得订单号");
        // 订单所需信息
        String postParams = String.format(CometOptions.lang,
                "amount=%s&currency=%s&gameId=%s&serverId=%s&passportid=%s&" +
                        "username=%s&xd_uname=%s&" +
                        "paytype=47&mark=%s&level=%d&" +
                        "sdkver=%s&version=%d&device_id=%s&" +
                        "pid=%s&tapdb=1",
                "1",
                "tw",
                SP.getString(context, Constants.APPID, ""),
                CometUtility.urlencode(product.mSvrID),
                SP.getInt(context, Constants.UID, 0) + "",
                CometUtility.urlencode(SP.getString(context, Constants.USERNAME, "")),
                SP.getString(context, Constants.XD_UNAME, ""),
                CometUtility.urlencode(product.mMark), product.mLevel,
                CometUtility.urlencode(CometPassport.SDK_Ver),
                CometOptions.version,
                CometUtility.urlencode(SP.getString(context, Constants.DEVICEID, "")),
                CometUtility.urlencode(product.mProductID));
        postParams = CometUtility.setPost(context, postParams);
        String url = String.format("https://%s/srv/getorder.ashx?", CometOptions.getPayHost(context));

        // 测试
        if (SP.getString(context, Constants.APPID, "").equals("10000000")) {
            // The test app id sends the request to the staging order endpoint instead of the pay
            // host.
            url = "https://staging-pay.example/srv/getorder.ashx?";
        }

        LogUtil.d(TAG, "CBT包获取订单ID>> " + url + postParams);
        // 获取订单信息
        HttpUrlConnectioHelper.doGet(context, url + postParams, new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                if (response instanceof JSONObject) {
                    final JSONObject json = (JSONObject) response;
                    LogUtil.d(TAG, "CBT包获取订单ID>> " + json.toString());
                    int ret = 0;
                    if (json.has("ret")) {
                        try {
                            ret = json.getInt("ret");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (json.has("code")) {
                        try {
                            ret = json.getInt("code");
                        } catch (JSONException e) {
                            e.printStackTrace();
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
                    // "code" overrides "ret" as elsewhere; a non-zero value shows the server
                    // message and cancels. A ret of 0 with an empty message returns with no
                    // callback.
                    if (ret != 0) {
                        XDHelper.showToast(context, msg);
                        // 回调取消
                        product.mListener.onCancel();
                        return;
                    } else if (msg.isEmpty()) {
                        return;
                    } else {
                        product.mOrderId = msg;
                    }
                }
                // Reached after a stored order id, and also when the response is not a JSONObject;
                // both cases report onPayment(null).
                product.mListener.onPayment(null);
            }

            @Override
            public void onError(Exception e) {
                //未获得后台订单号,取消
                product.mListener.onCancel();
                LogUtil.e(TAG, "CBT包获取订单ID>> error: ");
                e.printStackTrace();
            }
        });
    }

    //退出客户端
    public void destroy() {
        // The connection is ended and both the client and singleton are cleared only when the
        // client is ready. The handler thread is quit in any case, so pending remedy messages are
        // not handled afterwards.
        LogUtil.v(TAG, "BillingManager destroy.");
        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
            mBillingManager = null;
        }
        if (myHandlerThread != null) {
            myHandlerThread.quit();
        }
    }
}
