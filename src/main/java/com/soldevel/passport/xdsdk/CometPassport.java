package com.soldevel.passport.xdsdk;

import android.app.Activity;

import com.brirotix.SDKInfo;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;
import com.soldevel.passport.xdsdk.utils.SP;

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
        // TODO(issue 7)
    }

    public void bugReport(Activity ctx, String svrId, String nickname, String version) {
        // TODO(issue 7)
    }

    public void navigate(Activity ctx, String url) {
        // TODO(issue 7)
    }

    public void thirdPay(Activity ctx, String svrId, int amount, int price, String mark, int level, SDKTxwyPassport.PaymentListener listener) {
        // TODO(issue 7)
    }

    public void iLikeWithSvrID(Activity ctx, String svrId, String ext) {
        // TODO(issue 7)
    }

    public void userControllerGlink() {
        // TODO(issue 7)
    }

    public static void openTapTapForum(Activity ctx) {
        // TODO(issue 7)
    }

    public static void exist() {
        // TODO(issue 7)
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
