/*
 * Static entry points that host game code calls for sign-in, purchases, product queries,
 * store-review prompts, social sharing, event tracking, permission requests and expansion-file
 * checks. Most methods log the call and then either forward to a helper singleton such as
 * CometPassport, FacebookHelper, BillingManager or ThirdParty, or start XDWayLoginActivity with a
 * "type" extra that picks its screen, always with request code 1. The payment and inventory routes
 * depend on the THIRD_PAY and THIRD_PAY_LEVEL values read through SP, falling back to the Play
 * Billing client when no third-party route applies. Web payment results come back through the
 * static CometOptions.m_payment_delegete, so it must be set before the activity starts. Several
 * methods stop without calling their listener when the UID read through SP is 0.
 */
package com.soldevel.passport.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.soldevel.passport.billing.BillingController;
import com.soldevel.passport.billing.BillingManager;
import com.soldevel.passport.billing.BillingUtils;
import com.soldevel.passport.billing.IPurchaseResponseListener;
import com.soldevel.passport.billing.Product;
import com.soldevel.passport.billing.util.Inventory;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.CustomDeviceIdHelper;
import com.soldevel.passport.xdsdk.FacebookHelper;
import com.soldevel.passport.xdsdk.StoreReviewHelper;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.permission.PermissionsActivity;
import com.soldevel.passport.xdsdk.permission.PermissionsChecker;
import com.soldevel.passport.xdsdk.share.ShareHelper;
import com.soldevel.passport.xdsdk.share.kakao.KakaoHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.Utils;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SDKTxwyPassport {
    public final static String TAG = "SDKTxwyPassport";
    /**
     * Epoch seconds of the last accepted throttled call. payWithProductID and the feed and share
     * methods all read and write this one static, so an accepted call to any of them blocks all of
     * them for about three seconds. It starts at 0, so the first call always passes.
     */
    public static long lastClick = 0;

    /**
     * 验证 Obb 文件大小回调
     */
    public interface VerifyObbFileListener {
        /**
         * The checks below call this with isSuccess false and an error-code string in Msg when no
         * expected value can be found.
         */
        void onVerifyFinish(boolean isSuccess,String Msg);
    }

    /**
     * 分享回调
     */
    public interface feedDelegete {
        void txwyDidFeed(String s);
    }

    /**
     * 付款委托
     */
    public interface PaymentListener {
        /**
         * payWithProductID's THIRD_PAY 3 route calls this with null, so implementations must
         * accept a null skuDetail.
         */
        void onPayment(SkuDetails skuDetail);

        void onCancel();
    }

    /**
     * 支付委托
     */
    public interface PassportPayDelegete {
        void txwyWillPay(String svrID, Number price, String currency, Number mark);

        void txwyDidPay(String svrID, Number price, String currency, Number mark, String payResult);

        void txwyDidBindAdExchange(String svrID, Number price, String currency, Number mark);

        /**
         * 用户取消支付
         *
         * @param mark reserve
         */
        void txwyPayCancelled(String mark);
    }

    /**
     * 客单查询委托
     */
    public interface InventoryDelegete {
        /**
         * googleInventory calls this overload only when the query returned at least one product.
         */
        void txwyDidInventory(List<SkuDetails> details);

        /**
         * googleInventory calls this no-argument form when the product query comes back empty.
         */
        void txwyDidInventory();
    }

    /**
     * 产品信息回调
     */
    public interface ProductQueringListener {
        void onQuery(List<SkuDetails> details);
    }

    public interface QueryListener {
        /**
         * OOAPQuery passes an empty sku and a null Inventory when nothing can be redeemed, and
         * otherwise passes the first product id with a one-purchase Inventory.
         */
        void onPurcharing(String sku, Inventory Purchases);
    }

    /**
     * 登录回调
     */
    public interface SignInDelegete {
        void txwyDidPassport();
    }

    /**
     * 激活app
     *
     * @param ctx      上下文本
     * @param AppId    appid
     * @param apiKey   AppKey
     * @param math_key fuid
     */
    @Deprecated
    public static void setAppInfo(final Activity ctx, final String AppId, final String apiKey, final String math_key) {
        LogUtil.d_out(TAG, String.format(Locale.CHINA, "setAppInfo(%s, %s, %s)", AppId, apiKey, math_key));
        CometPassport.model().setAppInfo(ctx, AppId, apiKey, math_key);
    }

    /**
     * 激活app
     *
     * @param ctx      上下文本
     * @param AppId    appid
     * @param apiKey   AppKey
     * @param math_key fuid
     * @param lan      语言
     */
    public static void setAppInfo(final Activity ctx, @NonNull final String AppId, @NonNull final String apiKey, @NonNull final String math_key, @NonNull final String lan) {
        LogUtil.d_out(TAG, String.format(Locale.CHINA, "setAppInfo(%s, %s, %s , %s)", AppId, apiKey, math_key, lan));
        // The language is applied before the app info reaches CometPassport. The deprecated
        // overload above sets no language.
        setLanguage(ctx, lan);
        CometPassport.model().setAppInfo(ctx, AppId, apiKey, math_key);
    }

    public static void onRequestPermissionsResult(Activity ctx, int requestCode, String[] permissions, int[] grantResults) {
        LogUtil.d_out(TAG, "onRequestPermissionsResult()," + "权限回调！");
        // The request code, permissions and grant results are not read. Any permission result only
        // triggers saving the custom device id.
        CustomDeviceIdHelper.saveCustomDeviceId(ctx);
    }

    /**
     * 弃用，请删除
     *
     * @param ctx
     */
    @Deprecated
    public static void onResume(final Activity ctx) {
    }

    /**
     * 弃用，请删除
     *
     * @param ctx
     */
    @Deprecated
    public static void onStop(final Activity ctx) {
    }

    /**
     * 开启登录界面
     */
    public static void signIn(final Activity ctx, SignInDelegete delegete) {
        LogUtil.d_out(TAG, "signIn()");
        CometPassport.model().showSignIn(ctx, delegete, false);
    }

    public static void signInWithReviewMode(final Activity ctx, SignInDelegete delegete) {
        LogUtil.d_out(TAG, "signIn()");
        // The only difference from signIn is the true review-mode flag passed to showSignIn. The
        // log line also reads signIn().
        CometPassport.model().showSignIn(ctx, delegete, true);
    }

    public static void signOut(final Activity ctx) {
        LogUtil.d_out(TAG, "signOut()");
        CometPassport.model().signOut(ctx);
    }

    /**
     * 获取个人信息
     */
    public static SDKTxwyPassportInfo getPassportInfo(final Activity ctx) {
        LogUtil.d_out(TAG, "getPassportInfo()");
        return CometPassport.model().getPassportInfo(ctx);
    }

    /**
     * 处理第三方返回的跳转结果
     * @return true 表示跳转结果被处理，false表示未被处理
     */
    public static boolean handleActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.d_out(TAG, "handleActivityResult()");
        // If FacebookHelper consumes the result, the method returns at once and KakaoHelper never
        // sees it.
        if (FacebookHelper.model().onActivityResult(activity, requestCode, resultCode, data)) {
            LogUtil.d_out(TAG, "handleActivityResult : facebook return true");
            return true;
        }
        // KakaoHelper is consulted only when a kakao_app_key value is configured. Any Throwable it
        // raises is printed and swallowed, so errors there never reach the caller.
        String app_key = XDHelper.getThirdParty(activity, "kakao_app_key");
        if (!TextUtils.isEmpty(app_key)) {
            try {
                KakaoHelper.onActivityResult(activity, requestCode, resultCode, data);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        // Reached even when KakaoHelper handled the result, so true only ever means FacebookHelper
        // consumed it.
        return false;
    }

    /**
     * Google 评论接口
     */
    public interface storeReviewListener {
        void onClickRefuse();
        void onClickReview();
        void onClickWait();
    }

    public static void openStoreReview(final Activity activity, storeReviewListener l) {
        LogUtil.d_out(TAG, "openStoreReview()");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The listener is registered before the alert opens, so the alert's choices report
                // to l. Both steps run on the UI thread because they show UI.
                XDHelper.setStoreReviewListener(l);
                XDHelper.openReviewAlert(activity);
            }
        });
    }

    public static void storeReviewInApp(Activity activity) {
        LogUtil.d_out(TAG, "storeReviewInApp");
        StoreReviewHelper.openStoreReview(activity);
    }

    /**
     * 商店评价
     *
     * @param activity 上下文本
     * @param l        评论结果回调
     */
    public static void storeReview(final Activity activity, storeReviewListener l) {
        LogUtil.d_out(TAG, "storeReview()");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Unlike openStoreReview, this path first checks the config: a value of exactly
                // "false" skips the prompt and opens the store directly. Any other value,
                // including a missing one, goes on to the stored STORE_REVIEW checks.
                String need_alert = XDHelper.getThirdParty(activity, "txwy_store_review_need_alert");

                if (TextUtils.equals("false", need_alert)) {
                    LogUtil.d_out(TAG, "do not need alert,open google paly store!");
                    goStoreReview(activity);
                    return;
                }

                LogUtil.d_out(TAG, "ui_storeReview");
                // A STORE_REVIEW value of 2 suppresses the prompt entirely and l is never called.
                if (SP.getInt(activity, Constants.STORE_REVIEW, 0) == 2) {
                    LogUtil.d_out(TAG, "Don't open!!!");
                } else {
                    // When STORE_REVIEW_SDK is true, the prompt shows only if STORE_REVIEW is 3.
                    // For example, SDK flag true with STORE_REVIEW 0 returns here, while SDK flag
                    // false with STORE_REVIEW 0 shows the alert.
                    if (SP.getBoolean(activity, Constants.STORE_REVIEW_SDK, false)) {

                        if (SP.getInt(activity, Constants.STORE_REVIEW, 0) == 3) {

                        } else {
                            LogUtil.d_out(TAG, "SDK Don't open!!!");
                            return;
                        }
                    }

                    //弹出评价
                    XDHelper.setStoreReviewListener(l);
                    XDHelper.showReviewAlert(activity, true);
                }
            }
        });
    }

    public static void goStoreReview(Activity activity) {
        LogUtil.d_out(TAG, "goStoreReview()");
        try {
            // The rating event is logged before any launch, so it is recorded even when the
            // browser fallback below is used.
            FacebookHelper.model().appEventNameRated(activity);
            Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // setPackage pins the intent to the store app. If that package is absent,
            // startActivity throws ActivityNotFoundException and the catch opens the same listing
            // over https instead.
            intent.setPackage("com.android.vending");
            activity.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            activity.startActivity(intent);
        }
    }

    /**
     * 支付接口
     *
     * @param ctx       上下文
     * @param productid 商品id
     * @param svrId     服务器id
     * @param ext       扩展参数
     * @param vdmoney   等级
     * @param listener  付款委托
     */
    public static void payWithProductID(final Activity ctx, final String productid, final String svrId, String ext, final int vdmoney, final PaymentListener listener) {
        // Whole seconds are compared. With lastClick 100, a call at ts 102 is dropped and one at
        // ts 103 proceeds. Because of truncation, 100.9 s and 103.0 s count as 3 apart even though
        // only 2.1 s passed.
        long ts = System.currentTimeMillis() / 1000;
        if (ts - lastClick < 3) {
            LogUtil.d_out(TAG, "支付接口 点击间隔小于3秒！");
            return;
        }

        // The timestamp is recorded before the routing runs on the UI thread, so a call counts
        // toward the throttle whichever route it later takes.
        lastClick = ts;

        ctx.runOnUiThread(new Runnable() {
            public void run() {
                LogUtil.d_out(TAG, String.format(Locale.CHINESE, "payWithProductID(%s, %s, %s, %s, %d) With Google", ctx.toString(), productid, svrId, ext, vdmoney));

                // THIRD_PAY 2 always uses the in-app web payment screen, whatever vdmoney is. The
                // result comes back through the static listener set on the next line.
                if (SP.getInt(ctx, Constants.THIRD_PAY, 0) == 2) {
                    CometOptions.m_payment_delegete = listener;
                    Intent i = new Intent(ctx, XDWayLoginActivity.class);
                    i.putExtra("type", "thirdPay");
                    i.putExtra("productid", productid);
                    i.putExtra("svrId", svrId);
                    i.putExtra("mark", ext);
                    i.putExtra("level", vdmoney);
                    ctx.startActivityForResult(i, 1);
                } else if (SP.getInt(ctx, Constants.THIRD_PAY, 0) == 1
                        && vdmoney > SP.getInt(ctx, Constants.THIRD_PAY_LEVEL, 0)) {
                    // Reached only when THIRD_PAY is 1 and vdmoney is strictly above
                    // THIRD_PAY_LEVEL. With level 10, a vdmoney of 10 falls through to Play
                    // Billing and 11 shows the options.
                    CometUtility.passportShowPayOptions(ctx, productid, svrId, ext, vdmoney, listener);
                } else if (SP.getInt(ctx, Constants.THIRD_PAY, 0) == 3
                        && vdmoney > SP.getInt(ctx, Constants.THIRD_PAY_LEVEL, 0)) {
                    // The THIRD_PAY 3 route reuses payWithWeb and adapts its delegate back to the
                    // PaymentListener. A completed web payment becomes onPayment(null) and a
                    // cancel becomes onCancel, while the other two callbacks are ignored.
                    payWithWeb(ctx, svrId, ext, vdmoney, new PassportPayDelegete() {
                        @Override
                        public void txwyWillPay(String svrID, Number price, String currency, Number mark) {

                        }

                        @Override
                        public void txwyDidPay(String svrID, Number price, String currency, Number mark, String payResult) {
                            listener.onPayment(null);
                        }

                        @Override
                        public void txwyDidBindAdExchange(String svrID, Number price, String currency, Number mark) {

                        }

                        @Override
                        public void txwyPayCancelled(String mark) {
                            listener.onCancel();
                        }
                    });
                } else {
                    // Default route: every THIRD_PAY value not matched above, or a level at or
                    // below the threshold, ends here.
                    LogUtil.d_out(TAG, "BillingManager，Begin Purchasing...");
                    Product product = new Product(svrId, ext, productid, vdmoney, listener);

                    // 是否CBT包，如果是，只请求getOrder
                    String free_Payment = XDHelper.getThirdParty(ctx, "txwy_cbt_payment");
                    // Only the exact config string "true" selects the order-only request. A
                    // missing or any other value starts a full billing purchase.
                    if (TextUtils.equals(free_Payment, "true")) {
                        LogUtil.d_out(TAG, "cbt包: 只请求getOrder");
                        BillingManager.getOrderIDOnlyForCBT(ctx, product);
                    } else {
                        //请求支付
                        BillingController billingController = new BillingController(ctx);
                        BillingManager.getInstance(ctx, billingController).startPayment(product);
                    }
                }
            }
        });
    }

    /**
     * 根据商品ID查询商品信息
     *
     * @param context  上下文本
     * @param products 产品集合
     * @param delegete 产品信息回调
     */
    public static void queryWithProducts(final Activity context, List<String> products, final ProductQueringListener delegete) {
        LogUtil.d_out(TAG, String.format(Locale.CHINA, "queryWithProducts(%s)", products));

        // With THIRD_PAY 2, the products argument is not used. Inventory comes from ProductQuery
        // keyed by the APPID value, which defaults to an empty string.
        if (SP.getInt(context, Constants.THIRD_PAY, 0) == 2) {
            //第三方计费
            LogUtil.d("SDK", "getThirdInventory");
            ProductQuery.getThirdInventory(context, SP.getString(context, Constants.APPID, ""), delegete);
        } else {
            //GP计费
            BillingController billingController = new BillingController(context);
            // Each ProductDetails is converted one by one with BillingUtils.conversionSku. An
            // empty response still calls onQuery, with an empty list.
            BillingManager.getInstance(context, billingController).queryProductDetailsAsync(products, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(@NonNull BillingResult billingResult, @NonNull List<ProductDetails> list) {
                    List<SkuDetails> details = new ArrayList<>();

                    for (ProductDetails productDetails : list) {
                        details.add(BillingUtils.conversionSku(productDetails));
                    }

                    delegete.onQuery(details);
                }
            });
        }

    }

    /**
     * @param activiy 上下文本
     * @param svrId   服务器id
     */
    public static void payWithWeb(final Activity activiy, final String svrId) {
        LogUtil.d_out(TAG, String.format(Locale.CHINA, "payWithWeb(%s)", svrId));
        // This opens the same thirdPay screen as payWithProductID but with no productid extra, an
        // empty mark and a fixed level of 1.
        Intent i = new Intent(activiy, XDWayLoginActivity.class);
        i.putExtra("type", "thirdPay");
        i.putExtra("svrId", svrId);
        i.putExtra("mark", "");
        i.putExtra("level", 1);
        activiy.startActivityForResult(i, 1);
    }


    /**
     * web渠道是否支持网页付款
     *
     * @param ctx
     * @param price 付款的金额
     * @return true 支持 , false 不支持
     */
    public static boolean isSupportWebPayment(final Activity ctx, final Integer price) {
        LogUtil.d_out(TAG, String.format(Locale.CHINA, "isSupportWebPayment(%d)", price));
        // The check is inclusive. With WEB_PAYMENT_LEVEL 50, a price of 50 returns true and 49
        // returns false. When no level is stored, the default 0 makes any non-negative price
        // supported.
        if (price >= SP.getInt(ctx, Constants.WEB_PAYMENT_LEVEL, 0)) {
            return true;
        }

        return false;
    }

    /**
     * 创建帐户
     *
     * @param ctx
     */
    public static void evtCreateRole(final Activity ctx) {
    }

    /**
     * 账号追踪
     */
    public static void trackAccount(final Activity ctx, final String account, final Integer gender) {
        LogUtil.d_out(TAG, String.format(Locale.CHINA, "trackAccount(%s, %s)", account, gender));
        // ROLE_LEVEL is reset to 1 on every trackAccount call before the account goes to
        // ThirdParty.
        SP.putInt(ctx, Constants.ROLE_LEVEL, 1);
        ThirdParty.trackAccount(ctx, account, gender);
    }

    /**
     * 完成教程
     */
    public static void evtCompletedTutorial(final Activity ctx) {
        LogUtil.d_out(TAG, "evtCompletedTutorial()");
        ThirdParty.eventCompletedTutorial(ctx);
    }

    /**
     * 解锁成就
     */
    public static void evtUnlockedAchievement(final Activity ctx) {
        LogUtil.d_out(TAG, "evtUnlockedAchievement()");
        ThirdParty.eventUnlockedAchievement(ctx);
    }

    public static void evtTrack(final Activity ctx, final String eventName) {
        LogUtil.d_out(TAG, String.format(Locale.CHINA, "evtTrack(%s)", eventName));
        // The trailing flag to ThirdParty.evtTrack is always true from this entry point.
        ThirdParty.evtTrack(ctx, eventName, true);
    }

    /**
     * 设置语言
     *
     * @param langName 语言名 如 "en" "zh" "vi"
     */
    public static void setLanguage(final Activity ctx, final String langName) {
        LogUtil.d_out(TAG, String.format(Locale.CHINA, "setLanguage(%s)", langName));
        CometUtility.setLanguage(ctx, langName);
    }

    public static void bugReport(final Activity ctx, final String svrId, final String roleName, final String vip) {
        LogUtil.d_out(TAG, String.format(Locale.CHINA, "bugReport(%s, %s, %s)", svrId, roleName, vip));
        Intent i = new Intent(ctx, XDWayLoginActivity.class);
        i.putExtra("type", "bugReport");
        // The role name travels as the "nickname" extra and vip as the "version" extra. userCenter
        // uses the same mapping.
        i.putExtra("svrId", svrId);
        i.putExtra("nickname", roleName);
        i.putExtra("version", vip);
        ctx.startActivityForResult(i, 1);
    }

    public static void userCenter(final Activity ctx, final String svrId, final String roleName, final String vip) {
        LogUtil.d_out(TAG, String.format(Locale.CHINA, "userCenter(%s, %s, %s)", svrId, roleName, vip));
        // A UID of 0 shows a localized not-logged-in toast and opens nothing.
        if (SP.getInt(ctx, Constants.UID, 0) == 0) {
            XDHelper.showToastByLocale(ctx, "USER_NOT_LOGIN");
            return;
        }
        Intent i = new Intent(ctx, XDWayLoginActivity.class);
        i.putExtra("type", "userCenter");
        i.putExtra("svrId", svrId);
        i.putExtra("nickname", roleName);
        i.putExtra("version", vip);
        ctx.startActivityForResult(i, 1);
    }

    public static void iLikeWithSvrID(final Activity ctx, final String svrId, final String ext) {
        LogUtil.d_out(TAG, String.format(Locale.CHINA, "iLikeWithSvrID(%s,%s)", svrId, ext));
        CometPassport.model().iLikeWithSvrID(ctx, svrId, ext);
    }


    public static void shareImageToLine(final Activity activity, Bitmap imageBitmap) {
        LogUtil.d_out(TAG, "shareImageToLine()");
        // The share is sent to one fixed component in another app's package rather than to any app
        // that accepts images.
        ComponentName cn = new ComponentName("jp.naver.line.android", "com.linecorp.line.share.common.view.FullPickerLaunchActivity");

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);

        Uri imageUri = null;
        try {
            // An IOException while building the image Uri leaves imageUri null, which the check
            // below turns into a logged error with no share started.
            imageUri = ShareHelper.getImgUri(activity, imageBitmap);
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (imageUri == null) {
            LogUtil.e(TAG, "shareImageToLine failed : imageUri == null");
        } else {
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            shareIntent.setType("image/jpeg");
            shareIntent.setComponent(cn);
            //调用android系统的接口
            activity.startActivity(Intent.createChooser(shareIntent, ""));
            LogUtil.d_out(TAG, "向Line分享图片 - end");
        }
    }

    public static void feedWithLink(Activity ctx, String link, feedDelegete delegete) {
        LogUtil.d_out(TAG, String.format(Locale.CHINA, "feedWithLink(%s)", link));

        // This shares the lastClick throttle with payment, so a feed within three seconds of an
        // accepted pay call is silently dropped, with no delegate callback. This overload sends an
        // empty message.
        long ts = System.currentTimeMillis() / 1000;
        if (ts - lastClick < 3) {
            return;
        }
        lastClick = ts;
        FacebookHelper.model().feedWithLink(ctx, "", link, delegete);
    }

    public static void feedWithLink(Activity ctx, String message, String link, feedDelegete delegete) {
        LogUtil.d_out(TAG, String.format(Locale.CHINA, "feedWithLink(%s,%s)", message, link));

        long ts = System.currentTimeMillis() / 1000;
        if (ts - lastClick < 3) {
            return;
        }
        lastClick = ts;
        FacebookHelper.model().feedWithLink(ctx, message, link, delegete);
    }

    @Deprecated
    public static void feedWithImage(Activity ctx, URL link, String message, Bitmap loadImage, feedDelegete delegete) {
        LogUtil.d_out(TAG, "feedWithImage-onclick");
        long ts = System.currentTimeMillis() / 1000;
        if (ts - lastClick < 3) {
            return;
        }
        lastClick = ts;
        // The link and message arguments of this deprecated overload are never used; only the
        // bitmap and delegate are forwarded.
        FacebookHelper.model().feedWithImage(ctx, loadImage, delegete);

    }

    public static void feedWithImage(Activity ctx, Bitmap loadImage, feedDelegete delegete) {
        LogUtil.d_out(TAG, "Facebook分享图片");
        long ts = System.currentTimeMillis() / 1000;
        if (ts - lastClick < 3) {
            return;
        }
        lastClick = ts;
        FacebookHelper.model().feedWithImage(ctx, loadImage, delegete);
    }

    public static void shareWithInstagram(Activity ctx, Bitmap loadImage) {
        LogUtil.d_out(TAG, "Instagram分享图片");
        long ts = System.currentTimeMillis() / 1000;
        if (ts - lastClick < 3) {
            return;
        }
        lastClick = ts;
        FacebookHelper.instagramFeed(ctx, loadImage);
    }

    public static void twitterFeed(final Activity act, String msg, URL toURL, Bitmap loadImage) {
        LogUtil.v_out(TAG, "twitter分享");
        // A link whose text contains the #FEED_WITH_FACEBOOK marker after its first character goes
        // to the FacebookHelper link feed instead of ShareHelper, and the callback result is
        // ignored. A null URL skips this branch.
        if (toURL != null && toURL.toString().indexOf("#FEED_WITH_FACEBOOK") > 0) {
            FacebookHelper.model().feedWithLink(act, msg, toURL.toString(), new feedDelegete() {
                @Override
                public void txwyDidFeed(String s) {
                    if (s.equals("success")) {
                    }
                }
            });

        } else if (Utils.isInstalled(act, "com.twitter.android")) {
            LogUtil.d_out(TAG, "twitterFeed");
            // Reached only when the com.android.twitter package is reported installed; otherwise
            // the user sees a localized share-error toast.
            ShareHelper.shareToTwitter(act, msg, toURL, loadImage);
        } else {
            LogUtil.d_out(TAG, "twitter no installed");
            XDHelper.showToastByLocale(act, "MSG_SHARED_ERROR");
        }
    }

    public static void payWithProductIDv2(final Activity ctx, final String productid, final String svrId, String ext, final int vdmoney, final PassportPayDelegete delegete) {
        LogUtil.d_out(TAG, String.format(Locale.CHINESE, "payWithProductIDv2(%s, %s, %s, %d) With Google", productid, svrId, ext, vdmoney));

        // This wraps payWithProductID, so the same throttle, routing and UI-thread rules apply.
        payWithProductID(ctx, productid, svrId, ext, vdmoney, new PaymentListener() {
            @Override
            public void onPayment(SkuDetails skuDetail) {
                if (skuDetail != null) {
                    // SkuDetails fields are mapped into the delegate's slots: the sku goes in the
                    // svrID position, amount as price, getCur as currency, a fixed mark of 1, and
                    // ext as payResult. A null skuDetail, which the THIRD_PAY 3 route sends,
                    // produces no delegate call.
                    delegete.txwyDidPay(skuDetail.getSku(), skuDetail.getAmount(), skuDetail.getCur(), 1, ext);
                }
            }

            @Override
            public void onCancel() {
                delegete.txwyPayCancelled(ext);
            }
        });
    }

    public static void googleInventory(final Activity ctx, final String svrId, List<String> products, String ext, final InventoryDelegete delegete) {
        LogUtil.d_out(TAG, String.format(Locale.CHINESE, "googleInventory(%s, %s, %s) With Google", svrId, products, ext));
        queryWithProducts(ctx, products, new ProductQueringListener() {
            @Override
            public void onQuery(List<SkuDetails> details) {
                // An empty result, including the third-party route returning no products, goes to
                // the no-argument txwyDidInventory.
                if (details.isEmpty()) {
                    delegete.txwyDidInventory();
                } else {
                    delegete.txwyDidInventory(details);
                }
            }
        });
    }

    public static void payWithWeb(final Activity ctx, final String svrID, final String ext, final Integer level, final PassportPayDelegete delegete) {
        LogUtil.d_out(TAG, String.format(Locale.CHINA, "payWithWeb(%s,%s)", svrID, ext));
        // This replaces any listener stored by an earlier call; the web screen reports through
        // whichever listener is stored when it finishes. Success is reported with an empty id,
        // price 0, empty currency, mark 1 and ext as payResult.
        CometOptions.m_payment_delegete = new PaymentListener() {
            @Override
            public void onPayment(SkuDetails skuDetail) {
                delegete.txwyDidPay("", 0, "", 1, ext);
            }

            @Override
            public void onCancel() {
                delegete.txwyPayCancelled(ext);
            }
        };
        // The level argument is not passed on. The two-argument payWithWeb always sends level 1.
        payWithWeb(ctx, svrID);
    }

    public static void kakaoFeed(Activity ctx, String test, Bitmap loadImage) {
    }

    public static void chatroom(Activity ctx) {
    }

    @Deprecated
    public static void startPermissionsAlert(Activity ctx, int requestCode, boolean necessaryPermisson) {
        LogUtil.d_out(TAG, "startPermissionsAlert");

        // Below API 23 the method does nothing, since runtime permissions do not exist there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionsChecker permissionsChecker = new PermissionsChecker(ctx);
            // The alert is skipped once HAS_SHOW_PERMISSIONS_ALERT is true. It is also skipped
            // when nothing from GetPermissionsList is missing.
            boolean hasShowPermissionsAlert = SP.getBoolean(ctx, Constants.HAS_SHOW_PERMISSIONS_ALERT, false);
            String[] permisson = permissionsChecker.GetPermissionsList();
            if (!hasShowPermissionsAlert && permissionsChecker.lacksPermissions(permisson)) {
                PermissionsActivity.startActivityForResult(ctx, true, necessaryPermisson, requestCode, permisson);
            }
        }
    }

    public static void requstPermissionForResult(Activity ctx, String permissonName, int requestCode, boolean necessaryPermisson) {
        LogUtil.d_out(TAG, String.format(Locale.CHINA, "requstPermissionForResult(%s,%d,%b)", permissonName, requestCode, necessaryPermisson));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PermissionsChecker permissionsChecker = new PermissionsChecker(ctx);
            String[] permissons = {permissonName};
            // PermissionsActivity is started only when the single named permission is missing.
            // Otherwise, no result arrives for requestCode.
            if (permissionsChecker.lacksPermissions(permissons)) {
                PermissionsActivity.startActivityForResult(ctx, false, necessaryPermisson, requestCode, permissons);
            }
        }
    }

    public static void firebaseMessageSwitch(Activity ctx, boolean open) {
        LogUtil.d_out(TAG, String.format(Locale.CHINA, "firebaseMessageSwitch(%b)", open));
        // Once written, this value overrides the config-derived default used by
        // isFirbaseMessageSwitchOpen.
        SP.putBoolean(ctx, Constants.FIREBASE_MESSAGE_SWITCH, open);
    }

    public static boolean getFirbaseMessageSwitchState(Activity ctx) {
        return isFirbaseMessageSwitchOpen(ctx);
    }


    /**
     * 由于登陆界面FirebaseMessage开关默认打开，需要记录打开状态默认SDK保存默认登陆界面一致的状态
     */
    public static boolean isFirbaseMessageSwitchOpen(Activity ctx) {
        LogUtil.d_out(TAG, "isFirbaseMessageSwitchOpen()");
        String defaultChecked = XDHelper.getThirdParty(ctx, "txwy_terms_default_checked_firebase");
        boolean isDefaultShowOpen = true;
        // The default is on unless the config is exactly "false", so a missing config counts as
        // on. A value stored by firebaseMessageSwitch always wins over this default.
        if (TextUtils.equals(defaultChecked, "false")) {
            isDefaultShowOpen = false;
        }
        return SP.getBoolean(ctx, Constants.FIREBASE_MESSAGE_SWITCH, isDefaultShowOpen);
    }

    /**
     * 跳转到指定网页
     *
     * @param activity 跳转的起始页面
     * @param URl      跳转的网站的URL地址
     */
    public static void navigate(Activity activity, String URl) {
        LogUtil.d_out(TAG, String.format(Locale.CHINA, "navigate(%s)", URl));
        Intent i = new Intent(activity, XDWayLoginActivity.class);
        // The target URL is handed to XDWayLoginActivity in the "url" extra rather than opened in
        // a browser here.
        i.putExtra("type", "navigate");
        i.putExtra("url", URl);
        activity.startActivityForResult(i, 1);
    }

    /**
     * 查询未消费的商品项
     *
     * @param activity      上下文本
     * @param queryListener 查询信息回调
     */
    public static void OOAPQuery(final Activity activity, QueryListener queryListener) {
        LogUtil.d_out(TAG, "OOAPQuery()");

        // This early return and the UID check below both leave without calling queryListener, so
        // callers get no callback in these cases.
        if (activity == null) {
            LogUtil.e_out(TAG, "查询未消费的商品项>>  activity is null , return!");
            return;
        }

        if (SP.getInt(activity, Constants.UID, 0) == 0) {
            LogUtil.d_out(TAG, "查询未消费的商品项>>  用户没登录, return");
            return;
        }

        BillingController billingController = new BillingController(activity);

        //查询未消费的购买项
        BillingManager.getInstance(activity, billingController).queryPurchases(false, new IPurchaseResponseListener() {
            @Override
            public void onPurchaseResponse(List<Purchase> purchaseList) {

                if (purchaseList != null && purchaseList.size() > 0) {
                    LogUtil.d_out(TAG, "查询未消费的商品项>>  查询到需要消费的商品项：" + purchaseList.size());

                    Purchase returnPurchase = null;
                    // Each matching purchase overwrites returnPurchase, so when several purchases
                    // lack a profile id, the last one in the list is the one returned.
                    for (Purchase purchase1 : purchaseList) {
                        LogUtil.d_out(TAG, "查询未消费的商品项>>  掉单项 或者 兑换项: " + purchase1.getProducts());

                        // Purchases with null account identifiers are never selected, and neither
                        // are those that carry a profile id.
                        if (purchase1.getAccountIdentifiers() != null) {
                            String payload = purchase1.getAccountIdentifiers().getObfuscatedProfileId();
                            LogUtil.d_out(TAG, "查询未消费的商品项>>  有效负载：" + payload);

                            // 没有有效负载的视为兑换项
                            if (TextUtils.isEmpty(payload)) {
                                LogUtil.d(TAG, "查询未消费的商品项>>  查询到兑换项 , end");
                                returnPurchase = purchase1;
                            }
                        }
                    }

                    if (returnPurchase == null) {
                        queryListener.onPurcharing("", null);
                        return;
                    }

                    // Only the selected purchase goes into the Inventory, converted with the
                    // "inapp" type.
                    Inventory myPurchases = new Inventory();
                    myPurchases.addPurchase(BillingUtils.conversionPurchase(returnPurchase, "inapp"));

                    String inventorySku = "";
                    // Only the first product id is reported. A purchase with an empty product list
                    // leaves inventorySku empty and falls through to the empty reply below.
                    if (returnPurchase.getProducts().size() > 0) {
                        inventorySku = returnPurchase.getProducts().get(0);
                    }

                    if (!TextUtils.isEmpty(inventorySku)) {
                        queryListener.onPurcharing(inventorySku, myPurchases);
                        return;
                    }

                }

                // Reached for a null or empty purchase list and for a selected purchase without a
                // product id; both report an empty sku and a null Inventory.
                queryListener.onPurcharing("", null);
            }
        });
    }

    /***
     * 兑换商品
     * @param activity 上下文本
     * @param sku 商品id
     * @param svrID 角色服务器id
     * @param appid 扩展参数
     * @param myInventory 购买对象
     * @param listener 付款委托
     */
    public static void OOAPPurchase(final Activity activity, final String sku, final String svrID, String appid, Inventory myInventory, final PaymentListener listener) {
        LogUtil.d_out(TAG, String.format(Locale.CHINA, "OOAPPurchase(%s,%s,%s,%s)", activity.toString(), sku, svrID, appid));

        String LOG_TAG = "兑换流程>>  ";

        // With UID 0 the method returns without calling listener, so neither onPayment nor
        // onCancel fires.
        if (SP.getInt(activity, Constants.UID, 0) == 0) {
            LogUtil.d_out(TAG, LOG_TAG + "用户没登录, return");
            return;
        }

        LogUtil.d_out(TAG, LOG_TAG + "开始...");

        BillingController billingController = new BillingController(activity);
        // The redemption itself, including any listener callback, is handled inside
        // BillingManager.OOAPPurchase.
        BillingManager.getInstance(activity, billingController).OOAPPurchase(sku, svrID, appid, myInventory, listener);

        LogUtil.d_out(TAG, LOG_TAG + "结束。");
    }

    /**
     * 检测obb文件的md5
     *
     * @param activity {Activity}
     * @param file_md5 {String} md5字符串，为空时使用配置中的md5
     * @param checkObbFileListener
     */
    public static void verifyObbFileMd5(Activity activity, String file_md5, VerifyObbFileListener checkObbFileListener) {

        LogUtil.d_out(TAG, "*** verifyObbFileMd5() ***");

        // An empty md5 falls back to the configured value. If that is also empty, the listener
        // gets failure code 80001 and no check runs.
        if (file_md5.isEmpty()) {
            String config_md5 = XDHelper.getThirdParty(activity, "txwy_obbfile_md5");
            if (TextUtils.isEmpty(config_md5)) {
                LogUtil.d_out(TAG, "verifyObbFileMd5()--> obbMd5 is empty, config md5 is null yet!");
                checkObbFileListener.onVerifyFinish(false, "Error Code:80001");
                return;
            } else {
                file_md5 = config_md5;
                LogUtil.d_out(TAG, "verifyObbFileMd5()--> obbMd5 is empty,use config md5");
            }
        }

        CometUtility.verfiyObbFileMd5(activity, file_md5, checkObbFileListener);
    }

    /**
     * 验证 obb 文件大小
     *
     * @param activity           Activity
     * @param file_size          {long} 可以填 -1
     * @param checkObbFileListener VerifyObbFileListener 验证结果回调，
     */
    public static void verifyObbFileSize(Activity activity, long file_size, VerifyObbFileListener checkObbFileListener) {
        LogUtil.d_out(TAG, "*** verifyObbFileSize() ***");

        // Any size of 0 or less falls back to the configured size. For example, -1 with a
        // configured "2048" checks against 2048, while a positive file_size is used as given.
        if (file_size <= 0) {
            String config_size = XDHelper.getThirdParty(activity, "txwy_obbfile_size");
            // When no size is configured, the method returns without calling checkObbFileListener
            // at all, so callers cannot tell this case from a pending check.
            if (config_size.isEmpty()) {
                LogUtil.d_out(TAG, "verifyObbFileSize()--> 没有配置大小，默认不需要验证");
                return;
            } else {
                long size = Long.parseLong(config_size);
                LogUtil.d(TAG, "verifyObbFileSize()--> Incoming size:"+file_size);
                // A configured size of 0 or less is reported to the listener as failure code 90001
                // instead of being checked.
                if (size > 0) {
                    file_size = size;
                    LogUtil.d(TAG, "verifyObbFileSize()--> obbSize is error,use config size:" + config_size);
                }else{
                    LogUtil.d(TAG, "verifyObbFileSize()--> obbSize is error, config size is error yet!");
                    checkObbFileListener.onVerifyFinish(false, "Error Code:90001");
                    return;
                }

            }
        }
        // Results reach checkObbFileListener through CometUtility, not from this method.
        CometUtility.verifyObbFileSize(activity, file_size, checkObbFileListener);
    }

    /**
     * 打开TapTap 论坛界面
     *
     * @param acticity
     */
    public static void openTapTapForum(final Activity acticity) {
        LogUtil.d_out(TAG, "openTapTapForum");
        // This only forwards to the static CometPassport.openTapTapForum.
        CometPassport.openTapTapForum(acticity);
    }

}
