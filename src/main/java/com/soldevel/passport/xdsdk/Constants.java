/*
 * Holds the string keys under which the SDK reads and writes its persisted values through SP,
 * grouped by activation, device, signed-in account and payment, review and tracking. What gets
 * stored is the string value, not the constant's name. Changing a value loses access to whatever
 * was saved under the old string, while renaming a constant is harmless.
 */
package com.soldevel.passport.xdsdk;

/**
 * Keys of the SDK's stored values (SP).
 */
public class Constants {

    // activation (CometPassport.setAppInfo and the passport server's answer)
    public static final String APPID = "appid";
    public static final String APPKEY = "appkey";
    public static final String FUID = "fuid";
    public static final String FIRST_USED_TIME = "first_used_time";
    public static final String THIRD_PAY = "third_pay";
    public static final String THIRD_PAY_LEVEL = "third_pay_level";
    public static final String WEB_PAYMENT_LEVEL = "web_payment_level";
    public static final String PAY_HOST = "pay_host";
    public static final String THIRD_PAY_HOST = "third_pay_host";
    public static final String STORE_REVIEW_SDK = "store_review_sdk";
    public static final String SHOW_TERMS_BY_SERVER = "show_terms_by_server";
    public static final String PUBKEY = "pubkey";
    /**
     * Read by LocaleChangeReceiver with "" as the default and turned into CometOptions.lang. That
     * is the language XDHelper.getStringByLocale resolves strings in.
     */
    public static final String LANGUAGE = "language";

    // device
    public static final String DEVICEID = "deviceid";
    /**
     * Written once by CustomDeviceIdHelper and never replaced while it is non-empty. It is
     * separate from DEVICEID, which prefers the Android id and falls back to a random UUID.
     */
    public static final String CUSTOM_DEVICE_ID = "custom_device_id";
    public static final String ADVERTISING_ID = "advertising_id";

    // the signed-in account
    public static final String UID = "uid";
    public static final String TOKEN = "token";
    public static final String TOKEN_UID = "token_uid";
    public static final String USERNAME = "username";
    public static final String GUID = "guid";
    public static final String XD_UNAME = "xd_uname";
    public static final String XD_OPENID = "xd_openid";
    public static final String INTYPE = "intype";
    /**
     * GoogleHelper compares this to "guest". That value turns a picked Google account into a guest
     * sign-in.
     */
    public static final String LOGIN_TYPE = "login_type";
    public static final String LOGIN_UNAME = "login_uname";
    public static final String LOGIN_PASSWORD = "login_password";
    public static final String LOGIN_PASSWORD_TEXT = "login_password_text";
    public static final String LOGIN_MSG = "login_msg";
    public static final String PHONENUMBER = "phonenumber";
    public static final String FACEBOOK_ID = "facebook_id";
    public static final String EMAIL = "email";
    public static final String IS_GUEST_LOGIN = "is_guest_login";
    public static final String IS_GUEST_RECHARGE = "is_guest_recharge";
    public static final String CANCLE_AUTO_LOGIN = "cancle_auto_login";
    public static final String WEGAMES_PLATFORM_UID = "wegames_platform_uid";

    // payment, review, permissions, tracking
    public static final String CAN_REPAYMENT = "can_repayment";
    /**
     * XDHelper's review alert stores 2 after rate or never and 3 after later. The value alone
     * can't tell rate from never.
     */
    public static final String STORE_REVIEW = "store_review";
    public static final String HAS_SHOW_PERMISSIONS_ALERT = "has_show_permissions_alert";
    public static final String FIREBASE_MESSAGE_SWITCH = "firebase_message_switch";
    public static final String ROLE_LEVEL = "role_level";
    public static final String ROLE_TUTORIAL = "role_tutorial";
    public static final String ROLE_ACHIEVEMENT = "role_achievement";
}
