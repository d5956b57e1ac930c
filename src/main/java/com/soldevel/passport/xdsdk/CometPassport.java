/*
 * Every way of signing in builds its own query and passes it to signInWith. signInWith records the
 * way and the values to keep in signing, posts through post, and on RET_OK hands the reply to
 * loginSuccess. loginSuccess writes uid, token, the way and the kept values to SP, the preference
 * store that every other method reads back. setAppInfo has to run first, because post and signed
 * take the app id, key, fuid and device id from SP. The page methods build a signed query from the
 * same stored account and show it in a web view over the sign-in screen.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import androidx.fragment.app.FragmentActivity;

import com.brirotix.SDKInfo;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.SDKTxwyPassportInfo;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.HttpUrlConnectioHelper;
import com.soldevel.passport.xdsdk.httpUrlConnectionUtil.callback.HttpCallbackModelListener;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import org.json.JSONException;
import org.json.JSONObject;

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

    /**
     * The one instance made by model(). The sign-in state in signing and bindType lives on it, so
     * it is shared by the whole process rather than by one screen.
     */
    private static CometPassport instance;

    /**
     * Either listener may be null. signInWith then shows the error toast for RET_CAPTCHA or
     * RET_STOP_SERVICE instead.
     */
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

    /**
     * The passport server's answer codes ("ret"): signed in; a page to go through before the
     * sign-in is done (the page is kept while it shows); a captcha first; a queue page first;
     * the service is stopped. Any other code is an error, its msg shown.
     */
    public static final int RET_OK = 0, RET_WEB_STEP = 32208, RET_CAPTCHA = 32201, RET_QUEUE = 32202, RET_STOP_SERVICE = 32203;

    /**
     * The sign-in under way: its way (INTYPE), then the keys and values kept with its account.
     */
    private String[] signing = {""};
    /**
     * The way (facebook, google, twitter) a guest is binding, till its sign-in answer comes or the
     * sign-in screen opens.
     */
    private String bindType;

    public void setAppInfo(final Activity ctx, String appId, String apiKey, String fuid) {
        // Stored before anything is posted: post reads APPID, FUID and DEVICEID from SP, and
        // signed reads APPKEY.
        SP.putString(ctx, Constants.APPID, appId);
        SP.putString(ctx, Constants.APPKEY, apiKey);
        SP.putString(ctx, Constants.FUID, fuid);
        // Its return value is not used here; post later reads the device id from SP under
        // DEVICEID.
        DeviceHelper.getDeviceID(ctx);
        CustomDeviceIdHelper.saveCustomDeviceId(ctx);
        // Written only while no first-use time is stored, so it keeps the first call's time, in
        // whole seconds (milliseconds / 1000).
        if (SP.getLong(ctx, Constants.FIRST_USED_TIME, 0L) == 0L) {
            SP.putLong(ctx, Constants.FIRST_USED_TIME, System.currentTimeMillis() / 1000L);
        }
        ThirdParty.startUp(ctx, fuid);
        // The activation goes out on every setAppInfo call, with no parameters beyond the common
        // ones that post adds.
        post(ctx, "activate", "", new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                // A reply that is not a JSONObject is read as an empty one. Its missing ret gives
                // -1, so nothing is stored.
                JSONObject json = response instanceof JSONObject ? (JSONObject) response : new JSONObject();
                LogUtil.d(TAG, "activate: " + json);
                // On any failure, SP keeps the settings from the last successful activation.
                if (json.optInt("ret", -1) != RET_OK) {
                    return;
                }
                // The server's settings for this app: where payments go and which ways they take.
                SP.putInt(ctx, Constants.THIRD_PAY, json.optInt("third_pay"));
                SP.putInt(ctx, Constants.THIRD_PAY_LEVEL, json.optInt("third_pay_level"));
                SP.putInt(ctx, Constants.WEB_PAYMENT_LEVEL, json.optInt("web_payment_level"));
                SP.putString(ctx, Constants.PAY_HOST, json.optString("pay_host"));
                SP.putString(ctx, Constants.THIRD_PAY_HOST, json.optString("third_pay_host"));
                SP.putBoolean(ctx, Constants.STORE_REVIEW_SDK, json.optBoolean("store_review_sdk"));
                SP.putString(ctx, Constants.SHOW_TERMS_BY_SERVER, json.optString("show_terms_by_server"));
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "activate: " + e);
            }
        });
    }

    public void showSignIn(Activity ctx, SDKTxwyPassport.SignInDelegete delegete, boolean reviewMode) {
        CometOptions.m_signin_delegete = delegete;
        // A bind started by guestbinding is forgotten once the sign-in screen opens, so the next
        // social sign-in signs in rather than binds.
        bindType = null;
        Intent intent = new Intent(ctx, XDWayLoginActivity.class);
        // Auto sign-in is requested only when a past loginSuccess stored a way and signOut has not
        // set CANCLE_AUTO_LOGIN since.
        if (SP.getString(ctx, Constants.INTYPE, "").length() > 0 && !SP.getBoolean(ctx, Constants.CANCLE_AUTO_LOGIN, false)) {
            intent.putExtra("autologin", "true");
        }
        // Request code 1. Client passes the result to SDKApi.handleActivityResult along with every
        // other receiver.
        ctx.startActivityForResult(intent, 1);
    }

    public void signIn(Activity ctx, String uname, String password, String verifycode, String bind, int sid, String web) {
        // On success uname is kept under LOGIN_UNAME and the password under LOGIN_PASSWORD. sid is
        // formatted with %d, and web is inserted as given.
        signInWith(ctx, "signin", String.format(Locale.CHINESE, "&uname=%s&password=%s&verifycode=%s&bind=%s&sid=%d&web=%s",
                CometUtility.urlencode(uname), CometUtility.urlencode(password), CometUtility.urlencode(verifycode), CometUtility.urlencode(bind), sid, web),
                XDWayLoginActivity.LOGIN_TYPE_TXWY, Constants.LOGIN_UNAME, uname, Constants.LOGIN_PASSWORD, password);
    }

    public void autoSignin(Activity ctx, String inType, int uid, String token) {
        // The stored uid and token are sent back. inType becomes the way to keep, so a token
        // sign-in keeps the way of the sign-in it renews.
        signInWith(ctx, "token", String.format(Locale.CHINESE, "&uid=%d&token=%s", uid, CometUtility.urlencode(token)), inType);
    }

    public void signWithGuest(Activity ctx, String verifycode, String bind) {
        // Guest sign-ins keep no extra values. loginSuccess sets IS_GUEST_LOGIN from this way
        // alone.
        signInWith(ctx, "guest", String.format("&verifycode=%s&bind=%s", CometUtility.urlencode(verifycode), CometUtility.urlencode(bind)),
                XDWayLoginActivity.LOGIN_TYPE_GUEST);
    }

    public void signInWithPhoneNumber(Activity ctx, String number, String code) {
        // The number is kept under PHONENUMBER once the sign-in succeeds.
        signInWith(ctx, "phone", String.format("&phone=%s&code=%s", CometUtility.urlencode(number), CometUtility.urlencode(code)),
                XDWayLoginActivity.LOGIN_TYPE_PHONE_NUMBER, Constants.PHONENUMBER, number);
    }

    public void signWithFb(Activity ctx, String facebookId, String token) {
        // The api name is the way itself. That is what lets signInWith turn this call into a bind
        // when guestbinding set bindType to the same way; the same holds for Google and Twitter.
        signInWith(ctx, XDWayLoginActivity.LOGIN_TYPE_FACEBOOK, String.format("&facebook_id=%s&token=%s", CometUtility.urlencode(facebookId), CometUtility.urlencode(token)),
                XDWayLoginActivity.LOGIN_TYPE_FACEBOOK, Constants.FACEBOOK_ID, facebookId);
    }

    public void signWithGoogle(Activity ctx, String email) {
        // Only the url-encoded email is sent, and it is kept under EMAIL.
        signInWith(ctx, XDWayLoginActivity.LOGIN_TYPE_GOOGLE, "&email=" + CometUtility.urlencode(email),
                XDWayLoginActivity.LOGIN_TYPE_GOOGLE, Constants.EMAIL, email);
    }

    /**
     * Twitter sign-in with the account TwitterHelper.login got from Twitter (called from there).
     */
    public void signWithTwitter(Activity ctx, String twitterId, String token, String secret) {
        // Unlike Facebook and Google, Twitter keeps no extra values with the account.
        signInWith(ctx, XDWayLoginActivity.LOGIN_TYPE_TWITTER, String.format("&twitter_id=%s&token=%s&secret=%s", CometUtility.urlencode(twitterId),
                CometUtility.urlencode(token), CometUtility.urlencode(secret)), XDWayLoginActivity.LOGIN_TYPE_TWITTER);
    }

    public void xinDong(Activity ctx, String openid, String username) {
        // The username is kept twice, under LOGIN_UNAME and XD_UNAME. signOut clears XD_UNAME
        // only.
        signInWith(ctx, "xindong", String.format("&openid=%s&username=%s", CometUtility.urlencode(openid), CometUtility.urlencode(username)),
                "xindong", Constants.XD_OPENID, openid, Constants.LOGIN_UNAME, username, Constants.XD_UNAME, username);
    }

    public void testTokenSignin(Activity ctx, String token) {
        // Kept as a txwy sign-in, so after success INTYPE holds LOGIN_TYPE_TXWY rather than
        // testtoken.
        signInWith(ctx, "testtoken", "&token=" + CometUtility.urlencode(token), XDWayLoginActivity.LOGIN_TYPE_TXWY);
    }

    /**
     * Starts the facebook, google or twitter sign-in; its answer (signWithFb, signWithGoogle,
     * signWithTwitter) then binds that account to the signed-in guest instead of signing in with it.
     */
    public static void guestbinding(Activity ctx, String type) {
        // Set before the provider's sign-in starts, because its answer reaches signInWith, which
        // compares its api with bindType. Any type other than Facebook or Google starts the
        // Twitter sign-in.
        model().bindType = type;
        if (XDWayLoginActivity.LOGIN_TYPE_FACEBOOK.equals(type)) {
            FacebookHelper.islogin = true;
            FacebookHelper.model().doLogin(ctx);
        } else if (XDWayLoginActivity.LOGIN_TYPE_GOOGLE.equals(type)) {
            // The Google sign-in is recorded under LOGIN_TYPE before GoogleHelper asks for the
            // account.
            SP.putString(ctx, Constants.LOGIN_TYPE, "google");
            GoogleHelper.getUsername(ctx);
        } else {
            TwitterHelper.getInstance().login(ctx);
        }
    }

    /**
     * The web step of a sign-in is over: the answer kept for it (LOGIN_MSG) is used up.
     */
    public void loginCallback(Activity ctx) {
        // signOut clears LOGIN_MSG the same way, by writing "".
        SP.putString(ctx, Constants.LOGIN_MSG, "");
    }

    /**
     * Keeps the account of the sign-in answer msg, with the way it signed in, and tells the
     * trackers and the game; the sign-in screen closes.
     */
    public void loginSuccess(Activity ctx, String msg) {
        // uid and token are required. A reply without them is logged, and nothing is stored, not
        // even INTYPE; the game is not told.
        try {
            JSONObject json = new JSONObject(msg);
            SP.putInt(ctx, Constants.UID, json.getInt("uid"));
            SP.putInt(ctx, Constants.TOKEN_UID, json.getInt("uid"));
            SP.putString(ctx, Constants.TOKEN, json.getString("token"));
            SP.putString(ctx, Constants.USERNAME, json.optString("username"));
            SP.putString(ctx, Constants.GUID, json.optString("guid"));
        } catch (JSONException e) {
            LogUtil.e(TAG, "loginSuccess: " + e);
            return;
        }
        // signing[0] is the way passed to signInWith, for example LOGIN_TYPE_GUEST from
        // signWithGuest. So IS_GUEST_LOGIN is true for guest sign-ins only.
        SP.putString(ctx, Constants.INTYPE, signing[0]);
        SP.putBoolean(ctx, Constants.IS_GUEST_LOGIN, XDWayLoginActivity.LOGIN_TYPE_GUEST.equals(signing[0]));
        // The rest of signing is key and value pairs. For xinDong that is XD_OPENID=openid,
        // LOGIN_UNAME=username and XD_UNAME=username. The test i + 1 < length skips a final key
        // that has no value.
        for (int i = 1; i + 1 < signing.length; i += 2) {
            SP.putString(ctx, signing[i], signing[i + 1]);
        }
        // Clearing the opt-out lets showSignIn request auto sign-in next time.
        SP.putBoolean(ctx, Constants.CANCLE_AUTO_LOGIN, false);
        ThirdParty.didSignIn(ctx);
        if (CometOptions.m_signin_delegete != null) {
            CometOptions.m_signin_delegete.txwyDidPassport();
        }
        // Only the sign-in screen is closed; a call made from another activity leaves that
        // activity open.
        if (ctx instanceof XDWayLoginActivity) {
            ctx.finish();
        }
    }

    public void signOut(Activity ctx) {
        // INTYPE is left as it was, so getPassportInfo after sign-out still reports the last way,
        // with uid 0.
        SP.putInt(ctx, Constants.UID, 0);
        SP.putString(ctx, Constants.TOKEN, "");
        SP.putString(ctx, Constants.USERNAME, "");
        SP.putString(ctx, Constants.GUID, "");
        SP.putString(ctx, Constants.XD_UNAME, "");
        SP.putString(ctx, Constants.LOGIN_MSG, "");
        SP.putBoolean(ctx, Constants.CANCLE_AUTO_LOGIN, true);
    }

    /**
     * With the log on, a tap on the logo puts the ids a support request needs on the clipboard.
     */
    public static void initLogUtilClip(Activity ctx) {
        if (LogUtil.isOutLog) {
            String ids = String.format(Locale.CHINESE, "appid=%s fuid=%s device_id=%s uid=%d sdkver=%s",
                    SP.getString(ctx, Constants.APPID, ""), SP.getString(ctx, Constants.FUID, ""),
                    SP.getString(ctx, Constants.DEVICEID, ""), SP.getInt(ctx, Constants.UID, 0), SDK_Ver);
            ((ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("log", ids));
        }
    }

    /**
     * One way of signing in: keep is the way (INTYPE, sent as intype) and the values to keep with
     * the account. A guest binding this way sends the guest's uid and token to bind instead.
     */
    private void signInWith(final Activity ctx, String api, String params, String... keep) {
        // A bind happens only when this way equals bindType. The guest's stored uid and token are
        // appended, with type naming the provider, and the call goes to the bind api instead. For
        // example, signWithFb after guestbinding with LOGIN_TYPE_FACEBOOK posts to bind.
        if (api.equals(bindType)) {
            // Cleared at once, so only the first matching sign-in is turned into a bind.
            bindType = null;
            params += String.format(Locale.CHINESE, "&type=%s&uid=%d&token=%s", api, SP.getInt(ctx, Constants.UID, 0),
                    CometUtility.urlencode(SP.getString(ctx, Constants.TOKEN, "")));
            api = "bind";
        }
        // Recorded before the post so that loginSuccess, run from the reply, knows which way and
        // values to keep.
        signing = keep;
        // intype is keep[0], so every caller must pass at least the way; an empty keep throws
        // here.
        post(ctx, api, params + "&intype=" + keep[0], new HttpCallbackModelListener() {
            @Override
            public void onFinish(Object response) {
                JSONObject json = response instanceof JSONObject ? (JSONObject) response : new JSONObject();
                int ret = json.optInt("ret", -1);
                LogUtil.d(TAG, "sign-in answer: " + ret);
                if (ret == RET_OK) {
                    loginSuccess(ctx, json.toString());
                } else if (ret == RET_WEB_STEP || ret == RET_QUEUE) {
                    if (ret == RET_WEB_STEP) {
                        SP.putString(ctx, Constants.LOGIN_MSG, json.toString());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("url", json.optString("url"));
                    bundle.putInt("ret", ret);
                    // The cast requires ctx to be a FragmentActivity.
                    CometUtility.webView((FragmentActivity) ctx, bundle, true);
                } else if (ret == RET_CAPTCHA && iVerifyListener != null) {
                    iVerifyListener.requestVerifyCode(true);
                } else if (ret == RET_STOP_SERVICE && iLoginEventListener != null) {
                    iLoginEventListener.stopService(json.optString("msg"));
                } else {
                    // Also reached for RET_CAPTCHA or RET_STOP_SERVICE when their listener is
                    // null. The server's msg is shown when present, otherwise the localized
                    // network error.
                    XDHelper.showToast(ctx, json.optString("msg", XDHelper.getStringByLocale(ctx, "ERROR_NETWORK")));
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(TAG, "sign-in: " + e);
                // A failed request, as distinct from an error answer, stores nothing and shows the
                // localized network error.
                XDHelper.showToastByLocale(ctx, "ERROR_NETWORK");
            }
        });
    }

    /**
     * A call to the passport server: the app's and device's values, then params, signed with the
     * app's key.
     */
    private static void post(Activity ctx, String api, String params, HttpCallbackModelListener listener) {
        // The common fields come first, then params, which already begin with '&'. Locale.CHINESE
        // keeps %d in ASCII digits whatever the device locale, and time is in seconds.
        String post = String.format(Locale.CHINESE, "appid=%s&ver=%d&time=%d&fuid=%s&device_id=%s&sdkver=%s%s",
                CometUtility.urlencode(SP.getString(ctx, Constants.APPID, "")), CometOptions.version, System.currentTimeMillis() / 1000L,
                CometUtility.urlencode(SP.getString(ctx, Constants.FUID, "")), CometUtility.urlencode(SP.getString(ctx, Constants.DEVICEID, "")),
                CometUtility.urlencode(SDK_Ver), params);
        // Host and api path are read from CometOptions on every call; api names the endpoint, for
        // example guest or bind.
        String url = String.format("https://%s/%s/%s", CometOptions.getHost(ctx), CometOptions.getApi(ctx), api);
        // signed runs setPost before computing the sig, so the sig also covers the fields setPost
        // adds.
        HttpUrlConnectioHelper.doPost(ctx, url, signed(ctx, post), listener);
    }

    public SDKTxwyPassportInfo getPassportInfo(Activity ctx) {
        // Read from SP on every call. With no sign-in, or after signOut, uid is 0 and username,
        // token and guid are empty.
        return new SDKTxwyPassportInfo(SP.getInt(ctx, Constants.UID, 0), SP.getString(ctx, Constants.USERNAME, ""),
                SP.getString(ctx, Constants.TOKEN, ""), SP.getString(ctx, Constants.INTYPE, ""),
                SP.getString(ctx, Constants.GUID, ""));
    }

    public SDKInfo getPassportInfoCN(Activity ctx) {
        SDKTxwyPassportInfo info = getPassportInfo(ctx);
        // The same values as getPassportInfo, in the subclass that SDKApi hands out.
        return new SDKInfo(info.uid, info.username, info.token, info.inType, info.guid);
    }

    // ---------------------------------------------------------------------------------------
    // web pages (issue 7)
    // ---------------------------------------------------------------------------------------

    public void userCenter(Activity ctx, String svrId, String nickname, String version) {
        // In seconds, as post also uses.
        long timestamp = System.currentTimeMillis() / 1000;
        showPage(ctx, String.format(Locale.CHINESE, "https://%s/usercenter/?%s", CometOptions.getUserCenterHost(ctx),
                signed(ctx, pagePost(ctx, svrId, nickname, version, timestamp))));
    }

    /**
     * The help page, signed with the bug report's own sig over the account and the role.
     */
    public void bugReport(Activity ctx, String svrId, String nickname, String version) {
        long timestamp = System.currentTimeMillis() / 1000;
        // This query does not go through signed. setPost runs here by hand, and the sig comes from
        // getBugReportSig instead of getSig.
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
        // Stored before the page opens, because the page's callbacks reach the listener only
        // through CometOptions; a later thirdPay replaces it.
        CometOptions.m_payment_delegete = listener;
        long timestamp = System.currentTimeMillis() / 1000;
        // nickname and version are empty for this page. amount, price and level are inserted as
        // integers, and only mark is url-encoded.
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
        // killProcess ends the process at once, so no further Client lifecycle callback runs.
        Process.killProcess(Process.myPid());
    }

    /**
     * The account, the role and the time: the first part of each page's query.
     */
    private static String pagePost(Activity ctx, String svrId, String nickname, String version, long timestamp) {
        // Each page appends its own fields after this part. signed or setPost then adds the
        // device's fields after those.
        return String.format(Locale.CHINESE, "appid=%s&uid=%d&uname=%s&token=%s&intype=%s&svrid=%s&nickname=%s&version=%s&sdkver=%s&ver=%d&time=%d&device_id=%s",
                SP.getString(ctx, Constants.APPID, ""), SP.getInt(ctx, Constants.UID, 0),
                CometUtility.urlencode(SP.getString(ctx, Constants.USERNAME, "")),
                CometUtility.urlencode(SP.getString(ctx, Constants.TOKEN, "")),
                CometUtility.urlencode(SP.getString(ctx, Constants.INTYPE, "")), CometUtility.urlencode(svrId),
                CometUtility.urlencode(nickname), CometUtility.urlencode(version), CometUtility.urlencode(SDK_Ver),
                CometOptions.version, timestamp, CometUtility.urlencode(SP.getString(ctx, Constants.DEVICEID, "")));
    }

    /**
     * post with the device's fields (setPost) and the app's sig, as the passport server takes it.
     */
    private static String signed(Activity ctx, String post) {
        // The sig is computed over the query after setPost, so the string sent is the string
        // signed, with the sig last.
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
        // As in signInWith, ctx must be a FragmentActivity.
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
}
