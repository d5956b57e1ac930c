/*
 * Gathers static helpers for the passport SDK: URL encoding, MD5 and HMAC-SHA1 request signatures,
 * device query parameters, fragment-hosted web pages for phone login and image verification codes,
 * a payment-choice dialog, OBB expansion file checks and analytics event forwarding. A signed page
 * is built in three steps: a query is assembled from values stored through SP, setPost appends
 * device and app fields, and getSig signs the result. The URL then goes to a WebViewsShow fragment
 * in the activity's fl_content container. setLanguage writes the locale that
 * passportShowPayOptions formats with, so it must run before that dialog is shown. The OBB checks
 * report through a listener: the size check does so synchronously, and the MD5 check does so from
 * a background thread.
 */
package com.soldevel.passport.xdsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.soldevel.passport.billing.BillingController;
import com.soldevel.passport.billing.BillingManager;
import com.soldevel.passport.billing.Product;
import com.soldevel.passport.xdsdk.fragment.XDWayLoginActivity;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.fragment.WebViewsShow;
import com.soldevel.passport.xdsdk.utils.ConfigInfoUtil;
import com.soldevel.passport.xdsdk.utils.LocaleConfigurationWrapper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.channels.FileChannel;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class CometUtility {

    /**
     * Last fallback in setLanguage, used when neither the argument nor the configured default
     * gives a language. It is public and mutable, so any caller can change the fallback.
     */
    public static String defaultLocale = "en";
    private static final String TAG = "CometUtility";
    /**
     * The phone number and code from the most recent cellphone callback in openPhoneNumberHtml are
     * stored here before sign-in starts. They stay until the next phone login overwrites them.
     */
    public static String tempPhoneNumber = "";
    public static String tempCode = "";

    /**
     * Returns "" for null or empty input. If UTF-8 is reported as unsupported, the input is
     * returned unencoded, and any other exception yields "". Example: "a b&c" becomes "a+b%26c",
     * because URLEncoder turns spaces into '+'.
     */
    public static String urlencode(String str) {
        String s = "";
        try {
            if (str != null && str.length() != 0) {
                s = URLEncoder.encode(str, "UTF-8");
            }
        } catch (UnsupportedEncodingException ex) {
            s = str;
        } catch (Exception ex) {
            s = "";
        }
        return s;
    }

    /**
     * Mirror of urlencode with the same fallbacks. A malformed escape such as "%zz" makes
     * URLDecoder throw IllegalArgumentException, which the generic catch turns into "". Example:
     * "a+b%26c" gives back "a b&c".
     */
    public static String urldecode(String str) {
        String s = "";
        try {
            if (str != null && str.length() != 0) {
                s = URLDecoder.decode(str, "UTF-8");
            }
        } catch (UnsupportedEncodingException ex) {
            s = str;
        } catch (Exception ex) {
            s = "";
        }
        return s;
    }

    /**
     * The fields are joined with "|", a fixed salt is appended, and the text is hashed. The hex
     * digest then has the decimal timestamp appended and is hashed again, so the result is always
     * 32 lowercase hex characters. Any null field is joined as the text "null".
     */
    public static String getBugReportSig(Context ctx, String svrId, String nickname, long timestamp, String appid, String uid, String uname) {
        String bugkey = appid + "|" + svrId + "|" + uid + "|" + uname + "|" + nickname + "|BUG_REPORT_SALT";
        bugkey = md5(md5(bugkey) + timestamp);

        return bugkey;
    }

    public static String getSig(long timestamp, String m_appid, String m_appKey) {
        // The fixed key order appid, time, ver is part of what gets signed. The fixed locale keeps
        // the %d output in ASCII digits whatever the device locale is.
        String query = String.format(Locale.CHINESE, "appid=%s&time=%d&ver=%d", m_appid, timestamp, CometOptions.version);

        String sig;
        try {

            // The HMAC runs over the URL-encoded form of the query, so the receiving side must
            // encode the query the same way to get the same signature.
            String uencode = URLEncoder.encode(query, "UTF-8");
            // The HMAC key is the UTF-8 bytes of a 32-character hex string, not raw digest bytes.
            // That string is the MD5 hex of the app key's MD5 hex followed by a fixed salt. An
            // empty app key still produces a key of that length.
            String appkey = md5(md5(m_appKey) + "APP_KEY_SALT");
            SecretKey key = new SecretKeySpec(appkey.getBytes("UTF-8"), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(key);
            // Base64.DEFAULT ends the output with a newline, which trim removes. URL-encoding then
            // turns '+', '/' and '=' into percent escapes so the value can sit inside a query
            // string.
            String tmp = Base64.encodeToString(mac.doFinal(uencode.getBytes("UTF-8")), Base64.DEFAULT);
            sig = URLEncoder.encode(tmp.trim(), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return "";
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        return sig;
    }

    /**
     * Hashes the UTF-8 bytes and returns 32 lowercase hex characters. Bytes below 0x10 get a
     * leading zero, so 0x0a is written as "0a" and the length stays fixed. A null argument throws
     * NullPointerException at getBytes.
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }

        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Unlike the timestamp overload, this one URL-decodes its input first, so the HMAC covers the
     * plain query text. openPhoneNumberHtml passes the full output of setPost, so an encoded value
     * such as "a%26b" is signed as "a&b". The key derivation and output encoding match the other
     * overload.
     */
    public static String getSig(String url, String m_appKey) {
        String sig;
        try {

            String uencode = URLDecoder.decode(url, "UTF-8");
            String appkey = md5(md5(m_appKey) + "APP_KEY_SALT");
            SecretKey key = new SecretKeySpec(appkey.getBytes("UTF-8"), "HmacSHA1");
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(key);
            String tmp = Base64.encodeToString(mac.doFinal(uencode.getBytes("UTF-8")), Base64.DEFAULT);
            sig = URLEncoder.encode(tmp.trim(), "UTF-8");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        } catch (InvalidKeyException e) {
            e.printStackTrace();
            return "";
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
        return sig;
    }


    /**
     * The secret is appended to the post text, the whole string is URL-decoded and hashed with
     * md5. The final URL-encoding leaves the 32 hex characters unchanged. An unsupported-encoding
     * failure returns "".
     */
    public static String getWegamesSig(String post, String secret) {
        String s2 = post + secret;

        try {
            String sign = md5(URLDecoder.decode(s2, "UTF-8"));
            s2 = URLEncoder.encode(sign.trim(), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            s2 = "";
        }
        return s2;
    }

    /**
     * Returns the package versionName for this app, or "" when the package manager cannot find it.
     */
    public static String getVersion(Activity ctx) {
        String ver = "";

        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            ver = pi.versionName;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return ver;
    }

    /**
     * Returns the package versionCode, or 0 on lookup failure. The OBB checks build the expected
     * file name from this value.
     */
    public static int getVersionCode(Activity ctx) {
        int code = 0;

        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            code = pi.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }

        return code;
    }

    /**
     * Reads the label of this app through the package manager. It returns "" when the package
     * cannot be found.
     */
    public static String getApplicationLabel(Activity activity) {
        String result = "";
        PackageInfo packageInfo;
        try {
            packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
            result = (String) activity.getPackageManager().getApplicationLabel(packageInfo.applicationInfo);
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Appends device, app and stored-preference fields to an existing query and returns the longer
     * query. Except men and language, each value is URL-encoded first. The result is what getSig
     * signs in openPhoneNumberHtml, so the key order and the encoding of each value are part of
     * the signed text.
     */
    @SuppressLint("DefaultLocale")
    public static String setPost(Activity ctx, String post) {
        String fbl = "";

        {
            DisplayMetrics dm = new DisplayMetrics();
            ctx.getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Screen size in pixels joined by an underscore. Example: a 1080 by 2340 display gives
            // "1080_2340".
            fbl = String.format(Locale.CHINESE, "%d_%d", dm.widthPixels, dm.heightPixels);
        }

        // Release string followed by the codename in parentheses, for example "13(REL)".
        String os = String.format(Locale.CHINESE, "%s(%s)", Build.VERSION.RELEASE, Build.VERSION.CODENAME);
        String dev = String.format(Locale.CHINESE, "%s", Build.MODEL);
        String cpu = String.format(Locale.CHINESE, "%s", Build.CPU_ABI);
        // Always sent as 0.
        int men = 0;
        String appver = String.format(Locale.CHINESE, "%s", getVersion(ctx));
        String buildnumber = String.format(Locale.CHINESE, "%s", getVersionCode(ctx));
        String advertising_id = SP.getString(ctx, Constants.ADVERTISING_ID, "");

        String platform = XDHelper.getThirdParty(ctx, "txwysdk_game_platform_name").toLowerCase();

        String language = urlencode(SP.getString(ctx, Constants.LANGUAGE, ""));
        String guid = SP.getString(ctx, Constants.CUSTOM_DEVICE_ID, "");

        // The key order is fixed here. Reordering keys or changing how a value is encoded changes
        // the signature that getSig produces over this string.
        return String.format(Locale.CHINESE, "%s&fbl=%s&os=%s&dev=%s&cpu=%s&men=%s&appver=%s&buildnumber=%s&sys=%s&adid=%s&platform=%s&l=%s&guid=%s"
                , post, urlencode(fbl), urlencode(os), urlencode(dev), urlencode(cpu), men, urlencode(appver), urlencode(buildnumber), urlencode("android"), urlencode(advertising_id), urlencode(platform), urldecode(language), urlencode(guid));
    }

    // 使用系统的浏览器打开网页
    public static void startBrower(Activity context, Uri uri) {
        // Opens the URI with ACTION_VIEW in a new task. URIs with a file scheme are sent
        // explicitly to the stock browser component. Other schemes, and URIs with no scheme,
        // resolve implicitly to any browsable activity.
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String scheme = uri.getScheme();
        boolean explicitMode;
        if (scheme != null && scheme.startsWith("file")) {
            explicitMode = true;
        } else {
            explicitMode = false;
        }
        if (explicitMode) {
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        } else {
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
        }
        // If no activity can handle the intent, nothing is started and nothing is reported. This
        // avoids ActivityNotFoundException.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /**
     * Returns the Base64 SHA hash of the app's first signing certificate.
     */
    public static final String getHashKey(Activity ctx) {
        // "SHA" selects SHA-1 in the Java security providers. The Base64 output is trimmed to drop
        // the trailing newline that Base64.DEFAULT adds.
        try {
            Log.i("bundleID", ctx.getPackageName());
            @SuppressLint("PackageManagerGetSignatures") PackageInfo info = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            // The loop body returns during its first pass, so only the first certificate is
            // hashed. An empty signatures array falls through to "", as do the two caught
            // exceptions.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                return Base64.encodeToString(md.digest(), Base64.DEFAULT).trim();
            }
        } catch (NameNotFoundException e) {
            Log.e("facebook", e.getLocalizedMessage());
        } catch (NoSuchAlgorithmException e) {
            Log.e("facebook", e.getLocalizedMessage());
        }
        return "";
    }

    /**
     * Returns the value stored under Constants.PUBKEY, or "" if nothing has been stored.
     */
    public static String getIABPubkey(Activity ctx) {
        return SP.getString(ctx, Constants.PUBKEY, "");
    }

    /**
     * Replaces whatever fragment is in the fl_content container with a new WebViewsShow that takes
     * the bundle as its arguments. The transaction is added to the back stack, so Back, or
     * popBackStack, returns to the previous fragment. commit is asynchronous, and calling it after
     * the activity has saved its state throws IllegalStateException.
     */
    public static void webView(FragmentActivity ctx, Bundle bundle) {
        FragmentManager fm = ctx.getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        WebViewsShow webShow = new WebViewsShow();
        webShow.setArguments(bundle);
        t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        t.replace(XDHelper.getIdentifier(ctx, "fl_content", "id"), webShow);
        t.addToBackStack(null);
        t.commit();
    }

    /**
     * Same transaction as the one-argument overload, but the justWebview flag is passed to the
     * fragment constructor.
     */
    public static void webView(FragmentActivity ctx, Bundle bundle, boolean justWebview) {
        FragmentManager fm = ctx.getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();
        WebViewsShow webShow = new WebViewsShow(justWebview);
        webShow.setArguments(bundle);
        t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        t.replace(XDHelper.getIdentifier(ctx, "fl_content", "id"), webShow);
        t.addToBackStack(null);
        t.commit();
    }

    /**
     * Same transaction with a login listener that receives events from the page. A null listener
     * falls back to the constructor that takes only the flag.
     */
    public static void webView(FragmentActivity ctx, Bundle bundle, boolean justWebview, IWebLoginListener listener) {
        FragmentManager fm = ctx.getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();

        WebViewsShow webShow;
        if (listener == null) webShow = new WebViewsShow(justWebview);
        else webShow = new WebViewsShow(justWebview, listener);
        webShow.setArguments(bundle);
        t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        t.replace(XDHelper.getIdentifier(ctx, "fl_content", "id"), webShow);
        t.addToBackStack(null);
        t.commit();
    }

    /**
     * Overload for verification-code pages. A null listener again falls back to the constructor
     * that takes only the flag.
     */
    public static void webView(FragmentActivity ctx, Bundle bundle, boolean justWebview, IVerifyListener verifycodeListener) {
        FragmentManager fm = ctx.getSupportFragmentManager();
        FragmentTransaction t = fm.beginTransaction();

        WebViewsShow webShow;
        if (verifycodeListener == null) webShow = new WebViewsShow(justWebview);
        else webShow = new WebViewsShow(justWebview, verifycodeListener);
        webShow.setArguments(bundle);
        t.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        t.replace(XDHelper.getIdentifier(ctx, "fl_content", "id"), webShow);
        t.addToBackStack(null);
        t.commit();
    }

    /**
     * The language is resolved in this order: the argument, then the configured default, then
     * defaultLocale. The value is stored under Constants.LANGUAGE, where setPost reads it back,
     * and is converted to CometOptions.lang. Example: an empty argument with a configured "ko"
     * stores "kr".
     */
    public static void setLanguage(Activity ctx, String langID) {
        LogUtil.d(TAG, "setLanguage-->langID: " + langID);
        if (TextUtils.isEmpty(langID)) {
            // query config language;
            String configLanguage = ConfigInfoUtil.getConfigDefaultLanguage(ctx);
            LogUtil.d(TAG, "default langId: " + langID);
            if (!TextUtils.isEmpty(configLanguage)) {
                langID = configLanguage;
            }
        }
        // The remapping runs after the config lookup, so a configured "ko" is also stored as "kr".
        if ("ko".equals(langID)) {
            langID = "kr";
        }
        if (TextUtils.isEmpty(langID)) {
            langID = CometUtility.defaultLocale;
        }
        SP.putString(ctx, Constants.LANGUAGE, langID);

        // passportShowPayOptions formats with this locale, so call setLanguage before showing the
        // dialog.
        CometOptions.lang = LocaleConfigurationWrapper.getLocale(langID);

    }

    /**
     * Offers two payment routes in a dialog. The positive button starts the store billing flow
     * with a Product built from the arguments. The neutral button opens XDWayLoginActivity in
     * thirdPay mode. Cancelling reports a null payment, and listener must not be null for that
     * call to work.
     */
    public static void passportShowPayOptions(final Activity ctx, final String productID, final String svrID, final String mark, final Integer level, final SDKTxwyPassport.PaymentListener listener) {
        // The template is formatted without arguments, so only escapes such as %% are resolved. A
        // bare %s in the localized text would throw MissingFormatArgumentException.
        String msg = String.format(CometOptions.lang, XDHelper.getStringByLocale(ctx, "MSG_PAY_OPTIONS"));
        Dialog alertDialog = new AlertDialog.Builder(ctx, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
                .setMessage(msg)
                .setPositiveButton(XDHelper.getStringByLocale(ctx, "MSG_PAY_GOOGLE"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // google支付
                        Product product = new Product(svrID, mark, productID, level, listener);
                        // A new BillingController is created on every click and handed to
                        // BillingManager.getInstance before the payment starts.
                        BillingController billingController = new BillingController(ctx);
                        BillingManager.getInstance(ctx, billingController).startPayment(product);
                    }
                })

                .setNeutralButton(XDHelper.getStringByLocale(ctx, "MSG_PAY_THIRD"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 第三方支付
                        CometOptions.m_payment_delegete = listener;
                        Intent intent = new Intent(ctx, XDWayLoginActivity.class);
                        intent.putExtra("type", "thirdPay");
                        intent.putExtra("productid", productID);
                        intent.putExtra("svrId", svrID);
                        intent.putExtra("mark", mark);
                        intent.putExtra("level", level);
                        // Request code 1 comes back to the calling activity's onActivityResult.
                        ctx.startActivityForResult(intent, 1);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // This runs only on cancel, such as Back or a touch outside the dialog.
                        // Clicking a button dismisses the dialog without calling it.
                        listener.onPayment(null);
                    }
                }).create();
        alertDialog.show();
    }

    /**
     * 检查是否有uname | password 信息
     */
    public static boolean verifyPassword(Activity ctx) {
        // Returns true only when both a stored user name and a stored password are non-empty.
        String uname = SP.getString(ctx, Constants.LOGIN_UNAME, "");
        if (uname.length() == 0) return false;
        String bind = SP.getString(ctx, Constants.LOGIN_PASSWORD, "");
        if (bind.length() == 0)
            return false;

        return true;
    }

    // 由sid计算绑定校验值
    public static String calcBind(String sid) {
        // Appends a fixed salt to the sid, hashes it and keeps the characters at indexes 3 to 12,
        // ten hex characters in all. Example: a digest starting "0123456789abcdef" yields
        // "3456789abc".
        return md5(String.format(Locale.CHINESE, "%sBIND_SALT", sid)).substring(3, 13);
    }

    /**
     * Builds a listener that turns each login event from the web page into a CometPassport call.
     * It then builds a signed query and opens the phone login page in a web-only fragment that
     * reports to that listener.
     */
    public static void openPhoneNumberHtml(FragmentActivity activity) {
        final IWebLoginListener listener = new IWebLoginListener() {

            @Override
            public void userLogin(String uname, String pwd) {
                // A password of 32 characters or more is already hashed and is sent unchanged.
                String password = pwd;
                // Shorter passwords are hashed as md5(appid + pwd). If no appid is stored, the
                // callback returns without signing in and reports nothing.
                if (!TextUtils.isEmpty(pwd) && pwd.length() < 32) {
                    String appid = SP.getString(activity, Constants.APPID, "");
                    if (TextUtils.isEmpty(appid)) return;
                    password = CometUtility.md5(appid + pwd);
                }

                if (!TextUtils.isEmpty(uname) && !TextUtils.isEmpty(password)) {
                    // 禁止掉 uname 为空的登录
                    CometPassport.model().signIn(activity, uname, password, "", "", 0, "1");
                }
            }

            @Override
            public void tokenLogin(int sid, String bind) {
                CometPassport.model().autoSignin(activity, "txwy", sid, bind);
            }

            @Override
            public void guestLogin() {
                // The verify listener is registered before the guest sign-in, so a request for a
                // code during that sign-in opens the verification page.
                setVerifycodeListener(activity);
                CometPassport.model().signWithGuest(activity, "", "");
            }

            @Override
            public void facebookLogin() {
                LogUtil.d(TAG, "Facebook 登录");
                // The static islogin flag is set before the login call starts.
                FacebookHelper.islogin = true;
                FacebookHelper.model().doLogin(activity);
            }

            @Override
            public void twitterLogin() {
                LogUtil.d(TAG, "Twitter 登录");
                TwitterHelper.getInstance().login(activity);
            }

            @Override
            public void googleLogin() {
                LogUtil.d(TAG, "Google 登录");
                // The login type is saved before the Google user lookup begins.
                SP.putString(activity, Constants.LOGIN_TYPE, "google");
                GoogleHelper.getUsername(activity);
            }

            @Override
            public void cellphone(String username, String vcode) {
                LogUtil.d(TAG, "手机号码：" + username);
                LogUtil.d_permission(TAG, "验证码：" + vcode);
                // Number and code are stored in the shared static fields before the sign-in call
                // that uses them.
                tempPhoneNumber = username;
                tempCode = vcode;
                CometPassport.model().signInWithPhoneNumber(activity, username, vcode);
            }
        };

        String m_appKey = SP.getString(activity, Constants.APPKEY, "");
        String m_appid = SP.getString(activity, Constants.APPID, "");
        String m_fuid = SP.getString(activity, Constants.FUID, "");
        String dev_id = SP.getString(activity, Constants.DEVICEID, "");
        // Unix time in seconds. getSig signs it and it is sent as the time field.
        long timestamp = System.currentTimeMillis() / 1000;

        String phone = SP.getString(activity, Constants.PHONENUMBER, "");
        String firebaseDev = XDHelper.getThirdParty(activity, "txwysdk_firebase");
        String firebaseToken = "";
        // The push token is fetched only when the config value is exactly "true"; otherwise an
        // empty device_token is sent.
        if (firebaseDev.equals("true")) {
            firebaseToken = CometPassport.getFirebaseToken(activity);
        }

        String isTap = XDHelper.getThirdParty(activity, "txwy_open_tap_loginview");

        String post = String.format(Locale.CHINESE, "appid=%s&ver=%d&time=%d&fuid=%s&device_id=%s&binding=1&phone=%s&gname=%s&device_token=%s&isTap=%s"
                , m_appid, CometOptions.version, timestamp, urlencode(m_fuid), urlencode(dev_id), urlencode(phone),
                urlencode(Utils.getAppName(activity)), urlencode(firebaseToken), urlencode(isTap));

        // Order matters here. setPost appends the device fields first, getSig then signs the whole
        // query, and sig is appended last, so it is not part of the signed text. Anything added
        // after signing would not be covered by the signature.
        post = CometUtility.setPost(activity, post);
        String sig = CometUtility.getSig(post, m_appKey);
        post += "&sig=" + sig;
        // The host comes from CometOptions.getHost, and the page path is fixed.
        String url = String.format(Locale.CHINESE, "https://%s/phone/open", CometOptions.getHost(activity));
        Bundle bundle = new Bundle();
        bundle.putString("url", url + "?" + post);
        webView(activity, bundle, true, listener);
    }

    /**
     * Opens the image verification-code page in a web-only fragment, which reports the entered
     * code to verifycodeListener. Unlike the phone page, this query is never signed and no sig
     * field is added.
     */
    public static void goToVerifycodePage(FragmentActivity activity, IVerifyListener verifycodeListener) {
        String m_appid = SP.getString(activity, Constants.APPID, "");
        String m_fuid = SP.getString(activity, Constants.FUID, "");
        String dev_id = SP.getString(activity, Constants.DEVICEID, "");
        long timestamp = System.currentTimeMillis() / 1000;
        String post = String.format(Locale.CHINESE, "appid=%s&time=%d&device_id=%s&fuid=%s"
                , urlencode(m_appid), timestamp, urlencode(dev_id), urlencode(m_fuid));
        post = CometUtility.setPost(activity, post);
        String url = String.format(Locale.CHINESE, "https://%s/%s/getggimage", CometOptions.getHost(activity), CometOptions.getApi(activity));
        Bundle bundle = new Bundle();
        bundle.putString("url", url + "?" + post);
        webView(activity, bundle, true, verifycodeListener);
    }

    /**
     * Registers an outer listener on CometPassport. When it is asked for a code, it opens the
     * verification page with an inner listener. The inner submit retries guest sign-in with a
     * non-empty code and always pops the back stack, which closes the page. An empty code just
     * closes it.
     */
    public static void setVerifycodeListener(final FragmentActivity activity) {
        CometPassport.model().setIVerifyListener(new IVerifyListener() {
            @Override
            public void requestVerifyCode(boolean isRequestVerifycode) {
                if (isRequestVerifycode) {
                    goToVerifycodePage(activity, new IVerifyListener() {
                        @Override
                        public void submit(String verifycode) {
                            LogUtil.d_permission(TAG, "获得的验证码2：" + verifycode);
                            if (!verifycode.isEmpty()) {
                                CometPassport.model().signWithGuest(activity, verifycode, "");
                            }
                            activity.getSupportFragmentManager().popBackStack();
                        }

                        @Override
                        public void requestVerifyCode(boolean isRequestVerifycode) {

                        }

                    });
                }
            }

            @Override
            public void submit(String verifycode) {
            }
        });

    }

    /**
     * Each code is appended to "Error Code:" or "Success " in the message given to
     * VerifyObbFileListener. The 9xxxx codes belong to the size check and the 8xxxx codes to the
     * MD5 check.
     */
    private static final String
            // Size check errors
            ERRO_CODE_NO_OBB_FILE = "90002",
            ERRO_CODE_INCONSISTENT_SIZE = "90006",
            ERRO_CODE_SD_OBB_FILE_SIZE_ERRO = "90003",

            // Size check successes within tolerance
            SUCCESS_CODE_INCOMING_SIZE_BIGER = "90004",
            SUCCESS_CODE_SD_OBB_SIZE_BIGER = "90005",

            // MD5 check errors
            MD5_ERRO_CODE_NO_OBB_FILE = "80002",
            MD5_ERRO_CODE_INCONSISTENT_MD5 = "80003",
            MD5_ERRO_CODE_GET_OBB_MD5_VALUE = "80004";


    /**
     * Public codes for an invalid value passed in by the caller: a non-positive size or an empty
     * MD5.
     */
    public static final String ERRO_CODE_INCOMING_SIZE = "90001", MD5_ERRO_CODE_INCOMING_VALUE = "80001";

    /**
     * 是否需要验证obb的相关配置
     */
    public static boolean isNeedVerifyObb(Activity activity) {
        // Returns the "first_verify_obb" preference. It is true when the preference has never been
        // written, so the size check runs by default.
        boolean result = true;
        LogUtil.d(TAG, "*** 是否需要验证obb ***");
        // 如果 first_verify_obb 为 true，则需要验证 obb 文件大小
        // 如果 first_verify_obb 为 false，则不需要验证 obb 文件
        boolean isVerifyObb = SP.getBoolean(activity, "first_verify_obb", true);
        if (isVerifyObb) {
            LogUtil.d(TAG, "需要验证Obb文件大小");
            result = true;
        } else {
            LogUtil.d(TAG, "不需要验证Obb文件大小");
            result = false;
        }
        return result;
    }

    /**
     * 验证obb文件大小
     *
     * @param size     obb文件大小
     * @param listener 回调
     */
    public static void verifyObbFileSize(Activity activity, long size, SDKTxwyPassport.VerifyObbFileListener listener) {
        // Runs synchronously on the caller's thread and calls the listener exactly once. The file
        // is main.<versionCode>.<package>.obb in the app's OBB directory. Sizes that differ by
        // less than 1 MiB (1048576 bytes) still pass. Example: an expected size of 100000000
        // against an actual 99500000 differs by 500000 and passes as
        // SUCCESS_CODE_INCOMING_SIZE_BIGER. A difference of exactly 1048576 fails.
        LogUtil.d(TAG, "*** verifyObbFileSize() ***");
        String tag = "verifyObbFileSize()-->  ";

        // A zero or negative expected size fails at once, before the file system is touched.
        if (size <= 0) {
            LogUtil.d(TAG, tag + "size is error!" + size);
            listener.onVerifyFinish(false, "Error Code:" + ERRO_CODE_INCOMING_SIZE);
            return;
        }
        String obbPath = activity.getObbDir().getAbsolutePath() + "/main." + getVersionCode(activity) + "." + activity.getPackageName() + ".obb";
        LogUtil.d(TAG, tag + "obbpath: " + obbPath);
        // getFile returns null for a missing file or for a path that is not a regular file, and
        // both cases report ERRO_CODE_NO_OBB_FILE.
        File file = getFile(obbPath);
        if (file == null) {
            LogUtil.d(TAG, tag + "file is null return empty!");
            listener.onVerifyFinish(false, "Error Code:" + ERRO_CODE_NO_OBB_FILE);
            return;
        } else {
            LogUtil.d(TAG, tag + "file exists");
        }

        long sdcardObbFileSize = getFileSize(file);
        // getFileSize returns -1 when it cannot read the size. The failure message carries file
        // details from getFileInfoStr.
        if (sdcardObbFileSize == -1) {
            listener.onVerifyFinish(false, "Error Code:" + ERRO_CODE_SD_OBB_FILE_SIZE_ERRO + getFileInfoStr(file, Long.toString(size)));
            LogUtil.d(TAG, tag + "Failed to get file size");
            return;
        }
        if (size == sdcardObbFileSize) {
            // Success
            listener.onVerifyFinish(true, "Success, Consistent file size！");
            LogUtil.d(TAG, tag + "Success, Consistent file size！");
        } else {
            long mb = 1024 * 1024;
            if (size > (sdcardObbFileSize) && ((size - sdcardObbFileSize) < mb)) {
                listener.onVerifyFinish(true, "Success " + SUCCESS_CODE_INCOMING_SIZE_BIGER);
                LogUtil.d(TAG, tag + "传来的大小 > 获取的sd卡中的obb大小，在1MB容差范围内，验证成功");
            } else if ((sdcardObbFileSize > size) && ((sdcardObbFileSize - size) < mb)) {
                listener.onVerifyFinish(true, "Success " + SUCCESS_CODE_SD_OBB_SIZE_BIGER);
                LogUtil.d(TAG, tag + "传来的大小 < 获取的sd卡中的obb大小，在1MB容差范围内，验证成功");
            } else {
                listener.onVerifyFinish(false, "Error Code:" + ERRO_CODE_INCONSISTENT_SIZE + getFileInfoStr(file, Long.toString(size)));
                return;
            }
        }
    }

    /**
     * 验证obb文件md5值
     *
     * @param md5      同步过来的obb的 md5值
     * @param listener 回调
     */
    public static void verfiyObbFileMd5(Activity activity, String md5, SDKTxwyPassport.VerifyObbFileListener listener) {
        // Early failures are reported on the caller's thread. The hash result is reported on a new
        // background thread, so the listener must be able to run off the main thread. Both hashes
        // are compared with exact string equality, and getFileMD5String produces lowercase hex, so
        // the expected value must also be lowercase.
        LogUtil.d(TAG, "*** verfiyObbFileMd5() ***");
        if (TextUtils.isEmpty(md5)) {
            LogUtil.d(TAG, "verfiyObbFileMd5()--> incomming obbMd5 is error!");
            listener.onVerifyFinish(false, "Error Code:" + MD5_ERRO_CODE_INCOMING_VALUE);
            return;
        }
        String obbPath = activity.getObbDir().getAbsolutePath() + "/main." + getVersionCode(activity) + "." + activity.getPackageName() + ".obb";
        LogUtil.d(TAG, "verfiyObbFileMd5()-->obbpath: " + obbPath);
        final File file = getFile(obbPath);
        if (file == null) {
            LogUtil.d(TAG, "verfiyObbFileMd5()-->file is null return empty!");
            listener.onVerifyFinish(false, "Error Code:" + MD5_ERRO_CODE_NO_OBB_FILE);
            return;
        } else {
            LogUtil.d(TAG, "verfiyObbFileMd5()-->file exists");
        }

        // Hashing a large OBB file can take a long time, so the work runs on its own unmanaged
        // thread and no handle to it is kept.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sdcardObbFileMd5 = getFileMD5String(file);
                // An empty hash means the file vanished or an IO or digest error happened while
                // reading it.
                if (TextUtils.isEmpty(sdcardObbFileMd5)) {
                    LogUtil.d(TAG, "verfiyObbFileMd5()--> sdcardObbFileMd5 is emty! ");
                    listener.onVerifyFinish(false, "Error Code:" + MD5_ERRO_CODE_GET_OBB_MD5_VALUE);
                    return;
                } else {
                    LogUtil.d(TAG, "verfiyObbFileMd5()--> sdcardObbFileMd5: " + sdcardObbFileMd5);
                }
                if (TextUtils.equals(sdcardObbFileMd5, md5)) {
                    LogUtil.d(TAG, "verfiyObbFileMd5()--> sdcardObbFileMd5 equals  obbMd5");
                    // Success
                    LogUtil.d(TAG, "verfiyObbFileMd5()--> Successful verification!");
                    listener.onVerifyFinish(true, "Successful verification!");
                } else {
                    LogUtil.d(TAG, "verfiyObbFileMd5()--> sdcardObbFileMd5 not equals  obbMd5");
                    // Error
                    LogUtil.d(TAG, "verfiyObbFileMd5()--> verification failed!");
                    listener.onVerifyFinish(false, "Error Code:" + MD5_ERRO_CODE_INCONSISTENT_MD5 + getFileInfoStr(file, md5));
                }
            }
        }).start();
    }

    /**
     * Builds diagnostic text that is appended to failure messages. It returns a one-line status
     * for a null file, a missing file or a path that is not a regular file. Otherwise it lists the
     * expected value, the size, readability and the last-modified time.
     */
    private static String getFileInfoStr(File file, String incomming) {
        //Can not find obb
        if (file == null) {
            return "file is null!";
        } else if (!file.exists()) {
            return "file not exists!";
        } else if (!file.isFile()) {
            return "file is no File!";
        }

        StringBuffer stringBuffer = new StringBuffer("");
        stringBuffer.append("\nIncomming value：" + incomming + "\n");
        stringBuffer.append("File size：" + getFileSize(file) + "\n");
        stringBuffer.append("Can read：" + file.canRead() + "\n");
        stringBuffer.append("File time：" + new Date(file.lastModified()));
        return stringBuffer.toString();
    }

    /**
     * Reads the size through a FileChannel. It returns -1 when the file is missing, is not a
     * regular file, or an IOException occurs, and callers treat -1 as failure.
     */
    private static long getFileSize(File file) {
        LogUtil.d(TAG, "*** getFileSize() ***");
        String tag = "getFileSize()--> ";
        LogUtil.d(TAG, tag + "开始获取文件大小");
        FileInputStream fileInputStream = null;
        FileChannel fileChannel = null;
        long fileSize = -1;
        try {
            if (file.exists() && file.isFile()) {
                fileInputStream = new FileInputStream(file);
                fileChannel = fileInputStream.getChannel();
                fileSize = fileChannel.size();
                LogUtil.d(TAG, tag + "SD中obb文件大小：" + fileSize);
                LogUtil.d(TAG, tag + "结束获取文件大小");
            } else {
                LogUtil.d(TAG, tag + "file doesn't exist or is not a file");
            }
        } catch (IOException e) {
            LogUtil.d(TAG, tag + "获得文件大小异常");
            e.printStackTrace();
        } finally {
            // The channel is closed in finally, so it is released even when size() throws.
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                    LogUtil.d(TAG, tag + "fileChannel close");
                } catch (IOException e) {
                    LogUtil.d(TAG, tag + "fileChannel close has exception!");
                    e.printStackTrace();
                }
            }
        }
        return fileSize;
    }

    /**
     * Returns a File only when the path is non-empty and names an existing regular file. Otherwise
     * it returns null, so callers need only a null check.
     */
    private static File getFile(String path) {
        LogUtil.d(TAG, "*** getFile() ***");
        File file = null;
        if (TextUtils.isEmpty(path)) {
            file = null;
            LogUtil.d(TAG, "getFile()-->文件路径是空值！");
            return file;
        } else {
            file = new File(path);
        }
        if (file.exists() && file.isFile()) {
            LogUtil.d(TAG, "getFile()-->文件存在");
        } else {
            LogUtil.d(TAG, "getFile()-->文件不存在！");
            LogUtil.d(TAG, "*** getFile() *** end");
            file = null;
            return file;
        }
        return file;
    }

    /**
     * Streams the file through MD5 in 1024-byte chunks and returns the digest as lowercase hex. It
     * returns "" when the file is null or missing, or when an IOException or
     * NoSuchAlgorithmException is caught.
     */
    private static String getFileMD5String(File file) {
        LogUtil.d(TAG, "*** getFileMD5String() ***");
        String result = "";
        if (file == null || !file.exists()) {
            LogUtil.d(TAG, "getFileMD5String()-->传递的file 不存在！");
            return result;
        } else {
            try {
                LogUtil.d(TAG, "getFileMD5String()--> 开始解析");
                MessageDigest mMessageDigest = MessageDigest.getInstance("MD5");
                InputStream fis = new FileInputStream(file);
                byte[] buffer = new byte[1024];
                int length = -1;
                // read returns -1 at end of file, which ends the loop. Each chunk's actual length
                // is passed to update, so a short final read is hashed correctly.
                while ((length = fis.read(buffer, 0, 1024)) > 0) {
                    mMessageDigest.update(buffer, 0, length);
                }
                fis.close();
                LogUtil.d(TAG, "getFileMD5String()--> 结束解析");
                return bytesToHexString(mMessageDigest.digest());
            } catch (IOException e) {
                LogUtil.d(TAG, "getFileMD5String()--> IOException e:");
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                LogUtil.d(TAG, "getFileMD5String()--> NoSuchAlgorithmException e:");
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Writes two lowercase hex digits per byte. Example: {0x0F, 0xA0} gives "0fa0". It returns
     * null, not "", for a null or empty array.
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        String hex = "";
        int v = 0;
        if (src != null && src.length > 0) {
            for (int i = 0; i < src.length; i++) {
                v = src[i] & 0xFF;
                hex = Integer.toHexString(v);
                if (hex.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hex);
            }
            return stringBuilder.toString();
        } else {
            return null;
        }
    }

    /**
     * 将游戏事件转换为 Facebook / AppsFlyer / Firebase 事件上报
     */
    public static Boolean eventTrackTransferred(Activity ctx, String event_name) {
        Boolean addStatus = false;
        if (!event_name.isEmpty()) {
            // Substring matching means any name containing this text, for example "stdspend_100",
            // takes this branch, and the raw name is forwarded as is.
            if (event_name.contains("stdspend")) {
                FacebookHelper.model().evtTrackTransferred(ctx, "Donate");
                FacebookHelper.model().evtTrackTransferred(ctx, event_name);
                CometUtility.evtTrackTransferredAppsFlyer(ctx, event_name);
                CometUtility.evtTrackTransferredFirebase(ctx, event_name);
                addStatus = true;
            } else if (event_name.contains("dupspend")) {
                FacebookHelper.model().evtTrackTransferred(ctx, "FindLocation");
                FacebookHelper.model().evtTrackTransferred(ctx, event_name);
                CometUtility.evtTrackTransferredAppsFlyer(ctx, event_name);
                CometUtility.evtTrackTransferredFirebase(ctx, event_name);
                addStatus = true;
            } else {
                switch (event_name) {
                    case "stdexhausted":
                        FacebookHelper.model().evtTrackTransferred(ctx, "fb_mobile_content_view");
                        CometUtility.evtTrackTransferredAppsFlyer(ctx, "af_content_view");
                        CometUtility.evtTrackTransferredFirebase(ctx, "select_content");
                        addStatus = true;
                        break;
                    case "stdrechargeprompt":
                        FacebookHelper.model().evtTrackTransferred(ctx, "fb_mobile_search");
                        CometUtility.evtTrackTransferredAppsFlyer(ctx, "af_search");
                        CometUtility.evtTrackTransferredFirebase(ctx, "search");
                        addStatus = true;
                        break;
                    case "stdstaminapurchase":
                        FacebookHelper.model().evtTrackTransferred(ctx, "fb_mobile_initiated_checkout");
                        CometUtility.evtTrackTransferredAppsFlyer(ctx, "af_initiated_checkout");
                        CometUtility.evtTrackTransferredFirebase(ctx, "select_promotion");
                        addStatus = true;
                        break;
                    case "stdlevel":
                        FacebookHelper.model().evtTrackTransferred(ctx, "fb_mobile_add_to_cart");
                        CometUtility.evtTrackTransferredAppsFlyer(ctx, "af_add_to_cart");
                        CometUtility.evtTrackTransferredFirebase(ctx, "add_to_cart");
                        addStatus = true;
                        break;
                    case "stdrate":
                        FacebookHelper.model().evtTrackTransferred(ctx, "fb_mobile_rate");
                        CometUtility.evtTrackTransferredAppsFlyer(ctx, "af_rate");
                        CometUtility.evtTrackTransferredFirebase(ctx, "post_score");
                        addStatus = true;
                        break;
                    case "stdrecharge":
                        FacebookHelper.model().evtTrackTransferred(ctx, "fb_mobile_spent_credits");
                        CometUtility.evtTrackTransferredAppsFlyer(ctx, "af_spent_credits");
                        CometUtility.evtTrackTransferredFirebase(ctx, "spend_virtual_currency");
                        addStatus = true;
                        break;
                    case "stdhour3":
                        FacebookHelper.model().evtTrackTransferred(ctx, "fb_mobile_add_to_wishlist");
                        CometUtility.evtTrackTransferredAppsFlyer(ctx, "af_add_to_wishlist");
                        CometUtility.evtTrackTransferredFirebase(ctx, "add_to_wishlist");
                        addStatus = true;
                        break;
                    case "stdmonthly":
                        FacebookHelper.model().evtTrackTransferred(ctx, "Subscribe");
                        CometUtility.evtTrackTransferredAppsFlyer(ctx, "af_share");
                        CometUtility.evtTrackTransferredFirebase(ctx, "share");
                        addStatus = true;
                        break;
                    case "stdhour1":
                        FacebookHelper.model().evtTrackTransferred(ctx, "fb_mobile_add_payment_info");
                        CometUtility.evtTrackTransferredAppsFlyer(ctx, "af_add_payment_info");
                        CometUtility.evtTrackTransferredFirebase(ctx, "add_payment_info");
                        addStatus = true;
                        break;
                    // This case sends nothing to AppsFlyer, only the Facebook and Firebase events.
                    case "stdtransaction":
                        FacebookHelper.model().evtTrackTransferred(ctx, "AdClick");
                        CometUtility.evtTrackTransferredFirebase(ctx, "view_item");
                        addStatus = true;
                        break;
                    case "stdlackofdiamonds":
                        FacebookHelper.model().evtTrackTransferred(ctx, "Schedule");
                        CometUtility.evtTrackTransferredAppsFlyer(ctx, "af_customer_segment");
                        CometUtility.evtTrackTransferredFirebase(ctx, "view_item_list");
                        addStatus = true;
                        break;
                    default:
                        break;
                }
            }
        }
        return addStatus;
    }

    /**
     * AppsFlyer 事件上报，已统计过的事件不再上报
     */
    public static void evtTrackTransferredAppsFlyer(Activity ctx, String evtName) {
        LogUtil.d(TAG, "evtTrackTransferredAppsFlyer:" + evtName);
        if (EventHelper.getInstance(ctx).trackedEvent(ctx, evtName)) {
            LogUtil.d(TAG, "evtTrackTransferredAppsFlyer>> 取消统计：" + evtName);
            return;
        }
        String AFDev = XDHelper.getThirdParty(ctx, "txwysdk_appflyer");
        if (AFDev.length() > 0) {
            LogUtil.d(TAG, "evtTrack AppsFlyer: " + evtName);
            Map<String, Object> eventValue = new HashMap<String, Object>();
            AppsFlyerLib.getInstance().logEvent(ctx, evtName, eventValue);
        }
    }

    /**
     * firebase evt统计，已统计过的事件不再上报
     */
    public static void evtTrackTransferredFirebase(Activity ctx, String evtName) {
        LogUtil.d(TAG, "evtTrackTransferredFirebase:" + evtName);
        if (EventHelper.getInstance(ctx).trackedEvent(ctx, evtName)) {
            LogUtil.d(TAG, "evtTrackTransferredFirebase>> 取消统计：" + evtName);
            return;
        }
        String firebaseDev = XDHelper.getThirdParty(ctx, "txwysdk_firebase");
        if (firebaseDev.equals("true")) {
            LogUtil.d(TAG, "evtTrack firebase: " + evtName);
            FirebaseAnalytics.getInstance(ctx).logEvent(evtName, null);
        }
    }

    /**
     * Runs the getprop shell command for one property name and returns only the first line of its
     * output. readLine gives null if the process writes nothing. Any exception yields "".
     */
    public static String readProp(String propItem) {
        String result;
        try {
            Process proc = Runtime.getRuntime().exec("getprop " + propItem);
            InputStreamReader ir = new InputStreamReader(proc.getInputStream());
            BufferedReader input = new BufferedReader(ir);
            result = input.readLine();
            input.close();
            proc.destroy();
        } catch (Exception e) {
            Log.d(TAG, "读取系统属性发生异常：");
            e.printStackTrace();
            result = "";
        }
        return result;
    }
}
