/*
 * Resolves SDK settings: the passport domain, the API path segment and several service hosts. It
 * also keeps static state shared across the SDK: the locale, the version number and the current
 * sign-in and payment listeners. Each getter reads a setting through XDHelper.getThirdParty. When
 * that setting is empty, the getter falls back to a built-in default or to a string resource
 * looked up by name. The two pay-host getters check SharedPreferences before either of those.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.text.TextUtils;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import java.util.Locale;

public class CometOptions {

    private static final String TAG = "CometOptions";

    public static Locale lang;

    /**
     * Set to 8 by the static initializer when the class loads.
     */
    public static int version;

    static {
        version = 8;
    }

    /**
     * Static listener slots: one registration is visible to every caller and replaces any earlier
     * one.
     */
    public static SDKTxwyPassport.SignInDelegete m_signin_delegete;
    public static SDKTxwyPassport.PaymentListener m_payment_delegete;

    public static String getHost(Activity ctx) {
        String internatonalDomain = XDHelper.getThirdParty(ctx, "txwy_passport_domain");
        // isEmpty treats null and empty alike, so a missing setting falls back to the default
        // domain.
        if (!TextUtils.isEmpty(internatonalDomain)) {
            LogUtil.d(TAG, "域名：" + internatonalDomain);
        } else {
            LogUtil.d(TAG, "域名：p.example");
            return "p.example";
        }
        return internatonalDomain;
    }

    /**
     * 获取 api 版本
     */
    public static String getApi(Activity ctx) {
        String api = XDHelper.getThirdParty(ctx, "txwy_api");
        if (TextUtils.isEmpty(api)) {
            api = "api2";
        }
        return api;
    }

    /**
     * 获取忘记密码 URL
     */
    public static String getForgetPasswordHost(Activity ctx) {
        String url = XDHelper.getThirdParty(ctx, "txwysdk_forget_password_host");
        // This path needs getThirdParty to return a non-null string; an empty one selects the
        // resource named FORGET_PASSWORD_HOST.
        if (url.length() <= 0) {
            url = ctx.getResources().getString(XDHelper.getIdentifier(ctx, "FORGET_PASSWORD_HOST", "string"));
        }
        return url;
    }

    public static String getPayHost(Activity ctx) {
        // Lookup order is the value saved in SharedPreferences under PAY_HOST, then the configured
        // setting, then the PAY_HOST string resource; the first non-empty one wins.
        String url = SP.getString(ctx, Constants.PAY_HOST, "");
        if (url.length() <= 0) {
            String configUrl = XDHelper.getThirdParty(ctx, "txwysdk_pay_host");
            if (configUrl.length() > 0) {
                url = configUrl;
            } else {
                url = ctx.getResources().getString(XDHelper.getIdentifier(ctx, "PAY_HOST", "string"));
            }
        }
        return url;
    }

    public static String getThirdPayHost(Activity ctx) {
        // Same three-step order as getPayHost, using the third-pay keys and resource.
        String url = SP.getString(ctx, Constants.THIRD_PAY_HOST, "");
        if (url.length() <= 0) {
            String configUrl = XDHelper.getThirdParty(ctx, "txwysdk_third_pay_host");
            if (configUrl.length() > 0) {
                url = configUrl;
            } else {
                url = ctx.getResources().getString(XDHelper.getIdentifier(ctx, "THIRD_PAY_HOST", "string"));
            }
        }
        return url;
    }

    /**
     * 获取客服中心 URL
     */
    public static String getServiceCenterHost(Activity ctx) {
        String url = XDHelper.getThirdParty(ctx, "txwysdk_service_center_host");
        if (url.length() <= 0) {
            url = ctx.getResources().getString(XDHelper.getIdentifier(ctx, "SERVICE_CENTER_HOST", "string"));
        }
        return url;
    }

    public static String getUserCenterHost(Activity ctx) {
        String url = XDHelper.getThirdParty(ctx, "txwysdk_user_center_host");
        if (url.length() <= 0) {
            url = ctx.getResources().getString(XDHelper.getIdentifier(ctx, "USER_CENTER_HOST", "string"));
        }
        return url;
    }

    public static String getWegamesGameCode(Activity activity) {
        String gameCode = XDHelper.getThirdParty(activity, "wegames_game_code");
        // Null is normalized to an empty string, so callers always receive a non-null code.
        if (TextUtils.isEmpty(gameCode)) {
            gameCode = "";
        }
        return gameCode;
    }

    public static String getWegamesSecret(Activity activity) {
        String gameSecret = XDHelper.getThirdParty(activity, "wegames_secret");
        if (TextUtils.isEmpty(gameSecret)) {
            gameSecret = "";
        }
        return gameSecret;
    }

}
