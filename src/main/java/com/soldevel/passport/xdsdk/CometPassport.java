package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Process;

import androidx.fragment.app.FragmentActivity;

import com.brirotix.SDKInfo;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import java.util.Locale;

/**
 * The account model behind SDKTxwyPassport: one instance (model()). Its members come in blocks:
 * sign-in and the account, then the web pages, then tracking.
 */
public class CometPassport {

    private static final String TAG = "CometPassport";

    /**
     * The passport SDK's version, sent to the passport and pay servers.
     */
    public static String SDK_Ver = "1.0.0";

    private static CometPassport instance;

    private IVerifyListener iVerifyListener;
    private ILoginEventListener iLoginEventListener;

    public static CometPassport model() {
        if (instance == null) {
            synchronized (CometPassport.class) {
                if (instance == null) {
                    instance = new CometPassport();
                }
            }
        }
        return instance;
    }

    /**
     * Where a sign-in's captcha request goes.
     */
    public void setIVerifyListener(IVerifyListener listener) {
        iVerifyListener = listener;
    }

    /**
     * Where a sign-in's stop-service message goes.
     */
    public void setILoginEventListener(ILoginEventListener listener) {
        iLoginEventListener = listener;
    }

    // ---------------------------------------------------------------------------------------
    // sign-in and the account (issue 5)
    // ---------------------------------------------------------------------------------------

    public void setAppInfo(Activity ctx, String appId, String apiKey, String fuid) {
        // TODO(issue 5): keep the app and device values, start the trackers, activate with the server.
    }

    public void showSignIn(Activity ctx, SDKTxwyPassport.SignInDelegete delegete, boolean reviewMode) {
        // TODO(issue 5): keep the delegate and open XDWayLoginActivity.
    }

    public void signIn(Activity ctx, String uname, String password, String verifycode, String bind, int sid, String web) {
        // TODO(issue 5)
    }

    public void autoSignin(Activity ctx, String inType, int uid, String token) {
        // TODO(issue 5)
    }

    public void signWithGuest(Activity ctx, String verifycode, String bind) {
        // TODO(issue 5)
    }

    public void signInWithPhoneNumber(Activity ctx, String number, String code) {
        // TODO(issue 5)
    }

    public void signWithFb(Activity ctx, String facebookId, String token) {
        // TODO(issue 5)
    }

    public void signWithGoogle(Activity ctx, String email) {
        // TODO(issue 5)
    }

    public void xinDong(Activity ctx, String openid, String username) {
        // TODO(issue 5)
    }

    public void testTokenSignin(Activity ctx, String token) {
        // TODO(issue 5)
    }

    public static void guestbinding(Activity ctx, String type) {
        // TODO(issue 5)
    }

    public void loginCallback(Activity ctx) {
        // TODO(issue 5)
    }

    public void loginSuccess(Activity ctx, String msg) {
        // TODO(issue 5)
    }

    public void signOut(Activity ctx) {
        // TODO(issue 5)
    }

    public static void initLogUtilClip(Activity ctx) {
        // TODO(issue 5)
    }

    public SDKTxwyPassportInfo getPassportInfo(Activity ctx) {
        return new SDKTxwyPassportInfo(SP.getInt(ctx, Constants.UID, 0), SP.getString(ctx, Constants.USERNAME, ""),
                SP.getString(ctx, Constants.TOKEN, ""), SP.getString(ctx, Constants.INTYPE, ""),
                SP.getString(ctx, Constants.GUID, ""));
    }

    public SDKInfo getPassportInfoCN(Activity ctx) {
        SDKTxwyPassportInfo info = getPassportInfo(ctx);
        return new SDKInfo(info.uid, info.username, info.token, info.inType, info.guid);
    }

    // ---------------------------------------------------------------------------------------
    // web pages (issue 7)
    // ---------------------------------------------------------------------------------------

    public void userCenter(Activity ctx, String svrId, String nickname, String version) {
        long timestamp = System.currentTimeMillis() / 1000;
        showPage(ctx, String.format(Locale.CHINESE, "https://%s/usercenter/?%s", CometOptions.getUserCenterHost(ctx),
                signed(ctx, pagePost(ctx, svrId, nickname, version, timestamp))));
    }

    /**
     * The help page, signed with the bug report's own sig over the account and the role.
     */
    public void bugReport(Activity ctx, String svrId, String nickname, String version) {
        long timestamp = System.currentTimeMillis() / 1000;
        String post = CometUtility.setPost(ctx, pagePost(ctx, svrId, nickname, version, timestamp));
        String sig = CometUtility.getBugReportSig(ctx, svrId, nickname, timestamp, SP.getString(ctx, Constants.APPID, ""),
                String.valueOf(SP.getInt(ctx, Constants.UID, 0)), SP.getString(ctx, Constants.USERNAME, ""));
        showPage(ctx, String.format(Locale.CHINESE, "https://%s/bugreport/?%s&sig=%s", CometOptions.getServiceCenterHost(ctx), post, sig));
    }

    public void navigate(Activity ctx, String url) {
        showPage(ctx, url);
    }

    /**
     * The third-pay page; its comet://sdk_payment_callback, close and back answer through
     * CometOptions.m_payment_delegete.
     */
    public void thirdPay(Activity ctx, String svrId, int amount, int price, String mark, int level, SDKTxwyPassport.PaymentListener listener) {
        CometOptions.m_payment_delegete = listener;
        long timestamp = System.currentTimeMillis() / 1000;
        String post = String.format(Locale.CHINESE, "%s&amount=%d&price=%d&mark=%s&level=%d",
                pagePost(ctx, svrId, "", "", timestamp), amount, price, CometUtility.urlencode(mark), level);
        showPage(ctx, String.format(Locale.CHINESE, "https://%s/thirdpay/?%s", CometOptions.getThirdPayHost(ctx), signed(ctx, post)));
    }

    /**
     * The "like" page of the game's server, opened in the sign-in screen as navigate opens a page.
     */
    public void iLikeWithSvrID(Activity ctx, String svrId, String ext) {
        long timestamp = System.currentTimeMillis() / 1000;
        String post = pagePost(ctx, svrId, "", "", timestamp) + "&ext=" + CometUtility.urlencode(ext);
        SDKTxwyPassport.navigate(ctx, String.format(Locale.CHINESE, "https://%s/like/?%s", CometOptions.getHost(ctx), signed(ctx, post)));
    }

    /**
     * comet://switch_cafe_widget: the community (Cafe) widget's switch. This build has no Cafe
     * widget SDK, so the switch is only logged.
     */
    public void userControllerGlink() {
        LogUtil.d(TAG, "userControllerGlink: no Cafe widget in this build");
    }

    public static void openTapTapForum(Activity ctx) {
        SDKTxwyPassport.navigate(ctx, String.format(Locale.CHINESE, "https://%s/taptap/forum?appid=%s",
                CometOptions.getHost(ctx), SP.getString(ctx, Constants.APPID, "")));
    }

    /**
     * comet://sdk_web_game_quit: the game quits (its process ends).
     */
    public static void exist() {
        LogUtil.d(TAG, "exist: the game quits");
        Process.killProcess(Process.myPid());
    }

    /**
     * The account, the role and the time: the first part of each page's query.
     */
    private static String pagePost(Activity ctx, String svrId, String nickname, String version, long timestamp) {
        return String.format(Locale.CHINESE, "appid=%s&uid=%d&uname=%s&token=%s&intype=%s&svrid=%s&nickname=%s&version=%s&sdkver=%s&ver=%d&time=%d&device_id=%s",
                SP.getString(ctx, Constants.APPID, ""), SP.getInt(ctx, Constants.UID, 0),
                CometUtility.urlencode(SP.getString(ctx, Constants.USERNAME, "")),
                CometUtility.urlencode(SP.getString(ctx, Constants.TOKEN, "")),
                CometUtility.urlencode(SP.getString(ctx, Constants.INTYPE, "")), CometUtility.urlencode(svrId),
                CometUtility.urlencode(nickname), CometUtility.urlencode(version), CometUtility.urlencode(SDK_Ver),
                CometOptions.version, timestamp, CometUtility.urlencode(SP.getString(ctx, Constants.DEVICEID, "")));
    }

    /**
     * post with the device's fields (setPost) and the app's sig, as the passport server's pages take it.
     */
    private static String signed(Activity ctx, String post) {
        post = CometUtility.setPost(ctx, post);
        return post + "&sig=" + CometUtility.getSig(post, SP.getString(ctx, Constants.APPKEY, ""));
    }

    /**
     * Shows url in WebViewsShow in the sign-in screen (ctx), over its content.
     */
    private static void showPage(Activity ctx, String url) {
        LogUtil.d_permission(TAG, "page: " + url);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        CometUtility.webView((FragmentActivity) ctx, bundle);
    }

    // ---------------------------------------------------------------------------------------
    // tracking (issue 8)
    // ---------------------------------------------------------------------------------------

    /**
     * The device's Firebase Cloud Messaging token, sent as device_token. Firebase Messaging is not
     * in this build (no registry here serves it), so the device has no token: "".
     */
    public static String getFirebaseToken(Activity ctx) {
        return "";
    }

    /**
     * Twitter sign-in with the account TwitterHelper.login got from Twitter (called from there).
     */
    public void signWithTwitter(Activity ctx, String twitterId, String token, String secret) {
        // TODO(issue 5): the Twitter sign-in, as signWithFb.
    }
}
