/*
 * Sends the SDK's analytics and attribution calls to TapDB, Firebase Analytics, AppsFlyer and a
 * Facebook helper, each switched on by a config value read through XDHelper.getThirdParty under
 * the CONFIG_ keys declared here. startUp initialises TapDB, sets Firebase consent and starts
 * AppsFlyer; the tracking methods later call those libraries without initialising them themselves.
 * didSignIn, trackAccount, paymentSuccess and the event methods report user actions, sharing state
 * kept in SP preferences (guid, uid, username, first-use time, guest and role flags). EventHelper
 * is consulted so an event already recorded is not sent again, and server payment replies reach
 * evtTrack through parsePaySuccessEvents.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tds.tapdb.sdk.TapDB;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//第三方接入
public class ThirdParty {

    private static final String TAG = "ThirdParty";

    /**
     * Firebase is used only when this config value equals the exact, case-sensitive string "true";
     * any other value, including "TRUE", leaves every Firebase call in this class skipped.
     */
    public final static String CONFIG_FIREBASE = "txwysdk_firebase";

    /**
     * A non-empty value here is the TapDB app ID; its length alone decides whether TapDB is
     * initialised and fed user, server and level data.
     */
    public final static String CONFIG_TYRANTDB_ID = "txwysdk_tyrant";
    /**
     * appflyer key;
     */
    public final static String CONFIG_APPSFLYER_ID = "txwysdk_appflyer";
    /**
     * google tracker
     */
    public final static String CONFIG_GOOGLE_TRACKER = "ga_trackingId";
    public final static String CONFIG_TXWY_APPID = "txwysdk_config_appid";
    public final static String CONFIG_TXWY_FUID = "txwysdk_config_fuid";
    public final static String CONFIG_PAYMENT_SK_KEY = "txwysdk_sk";

    public final static String CONFIG_TWITTER_PROVIDER_AUTHORITIES = "twitter_provider_authorities";
    public final static String CONFIG_KAKAO_APP_KEY = "kakao_app_key";

    public final static String CONFIG_FACEBOOK_APP_ID = "facebook_app_id";

    public final static String CONFIG_GOOGLE_LOGIN_WAY = "google_login_way";

    public final static String CONFIG_GOOGLE_SERVER_CLIENT_ID = "google_server_client_id";
    public final static String CONFIG_LYQM = "txwy_config_lyqm";
    public final static String CONFIG_TXWY_TERMS_DEFAULT_CHECKED_FIREBASE = "txwy_terms_default_checked_firebase";
    public final static String CONFIG_TXWY_SHOW_EUROPE_TERMS = "txwy_show_europe_terms";
    public final static String CONFIG_TXWY_IS_OPEN_TERMS = "txwy_is_open_terms";

    public final static String CONFIG_MAIN_CLOSE = "txwysdk_main_close";
    //是否显示退出的toast
    public final static String CONFIG_TXWY_TXWY_IS_SHOW_LOGOUT_TOAST = "txwy_is_show_logout_toast";
    public final static String CONFIG_TXWYSDK_HOST = "txwysdk_host";

    public final static String CONFIG_TXWYSDK_THIRD_PAY_HOST = "txwysdk_third_pay_host";

    public final static String CONFIG_TXWYSDK_SERVICE_CENTER_HOST = "txwysdk_service_center_host";

    public final static String CONFIG_TXWYSDK_USER_CENTER_HOST = "txwysdk_user_center_host";

    public final static String CONFIG_TXWYSDK_PAY_HOST = "txwysdk_pay_host";

    public final static String CONFIG_TXWYSDK_FORGET_PASSWORD_HOST = "txwysdk_forget_password_host";
    public final static String CONFIG_TXWY_PASSPORT_DOMIAN = "txwy_passport_domain";

    public final static String CONFIG_TXWY_TAPDB_DOMIAN = "txwy_tapdab_domain";
    public final static String CONFIG_API = "txwy_api";
    public final static String CONFIG_TXWY_OBB_FILE_MD5 = "txwy_obbfile_md5";
    public final static String CONFIG_TXWY_OBB_FILE_SIZE = "txwy_obbfile_size";
    public final static String CONFIG_TXWY_OPEN_TAP_LOGIN_VIEW = "txwy_open_tap_loginview";
    public final static String CONFIG_TXWY_GOOGLE_LOGIN_GAME = "txwy_google_login_use_game";
    public final static String CONFIG_TXWY_LOGIN_BACKPRESSED_NO_DIALOG = "txwy_login_backpressed_no_dialog";
    public final static String CONFIG_TXWY_LOGIN_TYPE = "txwy_login_facebook_or_twitter";
    public final static String CONFIG_TXWY_LOGIN_SHOW_FB_OR_TW_BY_LAN = "txwy_login_show_fb_or_tw_by_language";
    public final static String CONFIG_TXWY_SHOW_ACCOUNT_ENTRY = "txwy_show_account_entry";
    public final static String CONFIG_TXWY_LOGIN_V4_VIEW = "txwy_login_v4_view";
    public final static String CONFIG_TXWY_STORE_REVIEW_ALERT = "txwy_store_review_need_alert";
    public final static String CONFIG_TXWY_CBT_PAYMENT = "txwy_cbt_payment";
    public final static String CONFIG_TXWY_BACK_NEED_DID = "txwy_back_need_did";
    /**
     * Platform names are kept in lowercase because isPlatform lowercases the configured name but
     * compares it against the argument unchanged.
     */
    public static final String GAME_PLATFORM_NAME_TXWY = "txwy";
    public final static String CONFIG_GAME_PLATFORM_NAME = "txwysdk_game_platform_name";
    public final static String CONFIG_TXWY_OPEN_TAP_FOR_CHECK = "txwy_open_tap_for_check";
    public final static String GAME_PLATFORM_NAME_WEGAMES = "wegames";
    public final static String CONFIG_WEGAMES_GAME_CODE = "wegames_game_code";
    public final static String CONFIG_WEGAMES_GAME_SECRET = "wegames_secret";


    /**
     * Lowercases the configured platform name and compares it exactly with platName, so a caller
     * must pass a lowercase name such as GAME_PLATFORM_NAME_TXWY; passing "TXWY" would always
     * return false.
     */
    public static boolean isPlatform(Activity ctx, String platName) {
        String gamePlatformName = XDHelper.getThirdParty(ctx, ThirdParty.CONFIG_GAME_PLATFORM_NAME).toLowerCase();
        return gamePlatformName.equals(platName);
    }

    /**
     * Serves as the TapDB gate for didSignIn and trackAccount. The config result is dereferenced
     * directly, so getThirdParty is expected to return a non-null string.
     */
    public static boolean hasTyrantdbID(Activity ctx) {
        String tyrantID = XDHelper.getThirdParty(ctx, ThirdParty.CONFIG_TYRANTDB_ID);
        return tyrantID.length() > 0;
    }


    /**
     * Package-private start-up step, which takes the fuid passed on to TapDB.init. Each
     * integration is guarded separately, so a TapDB failure is logged and swallowed and Firebase
     * and AppsFlyer are still set up afterwards.
     */
    static void startUp(Activity ctx, String fuid) {
        //TapDB
        try {
            // TapDB is skipped entirely when no app ID is configured, so the host setting below is
            // never applied in that case.
            String tyrantID = XDHelper.getThirdParty(ctx, ThirdParty.CONFIG_TYRANTDB_ID);
            if (tyrantID.length() > 0) {
                LogUtil.d(TAG, "初始化TapDB");
                //设置TapDB HOST
                String tapdbDomin = XDHelper.getThirdParty(ctx, ThirdParty.CONFIG_TXWY_TAPDB_DOMIAN);
                // The host must be set before TapDB.init. A configured domain takes priority over
                // the built-in default.
                if (!TextUtils.isEmpty(tapdbDomin)) {
                    TapDB.setHost(tapdbDomin);
                } else {
                    //默认使用
                    TapDB.setHost("https://e-sg.tapdb.net/");
                }
                // The application context is passed rather than the Activity, so TapDB does not
                // hold on to a screen that may be destroyed.
                TapDB.init(ctx.getApplicationContext(), tyrantID, fuid, null);

            }
        }catch (Exception e){
            LogUtil.e(TAG,"初始化TapDB发生异常");
            e.printStackTrace();
        }

        String firebase = XDHelper.getThirdParty(ctx, CONFIG_FIREBASE);

        // Only the exact value "true" turns Firebase on here, matching every other Firebase check
        // in this class.
        if (firebase.equals("true")) {
            try {

                // Consent is granted for both analytics storage and ad storage on every start-up.
                // Throwable rather than Exception is caught, so even an Error from the Firebase
                // library does not stop AppsFlyer from starting.
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);

                // 合规处理
                Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentMap = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
                consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
                consentMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
                mFirebaseAnalytics.setConsent(consentMap);
            } catch (Throwable t) {
                LogUtil.d(TAG, "mFirebaseAnalytics.setConsent发生异常:");
                t.printStackTrace();
            }

        }

        // AppsFlyer
        initAppFlyer(ctx);

    }

    // AppsFlyer
    private static void initAppFlyer(Activity ctx) {
        // Returns early without touching AppsFlyerLib when the dev key is empty. Every later
        // AppsFlyer call in this class checks the same key first, so nothing reaches an
        // uninitialised AppsFlyer through these methods.
        LogUtil.d(TAG, "initAppFlyer()");
        String AFDev = XDHelper.getThirdParty(ctx, ThirdParty.CONFIG_APPSFLYER_ID);
        if (TextUtils.isEmpty(AFDev)) {
            LogUtil.e(TAG, "appflyer key is empty , initAppFlyer return! ");
            return;
        }

        // The key is written only through d_permission, not the ordinary debug log.
        LogUtil.d_permission(TAG, "AF_DEV_KEY: " + AFDev);
        // Each listener callback only logs what AppsFlyer reports. Conversion and deep-link
        // attribution data are written key by key, and failures are logged as messages; nothing is
        // stored or passed on.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    LogUtil.d(TAG, "AppsFlyer attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
                LogUtil.d(TAG, "AppsFlyer error getting conversion data: " + errorMessage);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
                for (String attrName : conversionData.keySet()) {
                    LogUtil.d(TAG, "AppsFlyer attribute: " + attrName + " = " + conversionData.get(attrName));
                }
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                LogUtil.d(TAG, "AppsFlyer error onAttributionFailure : " + errorMessage);
            }
        };
        // init must come before start, and both receive the application context. Debug logging is
        // switched on after start, and only when LogUtil.isOutLog is set.
        AppsFlyerLib.getInstance().init(AFDev, conversionListener, ctx.getApplicationContext());
        AppsFlyerLib.getInstance().start(ctx.getApplicationContext());
        //日志
        if (LogUtil.isOutLog) {
            LogUtil.d(TAG, "AppsFlyerLib setDebugLog true");
            AppsFlyerLib.getInstance().setDebugLog(true);
        } else {
            LogUtil.d(TAG, "AppsFlyerLib setDebugLog false");
        }


    }

    /**
     * Runs after a successful sign-in and reports it to TapDB (user ID and name), Facebook
     * (completed registration), AppsFlyer (af_complete_registration) and Firebase ("login"). It
     * then records the sign-in time bucket through trackLoginTime.
     */
    public static void didSignIn(Activity ctx) {
        LogUtil.d("SDK", "didSignIn");

        //TapDB
        if (hasTyrantdbID(ctx)) {
            // The TapDB user ID is taken from the saved guid. When the guid is empty, the numeric
            // uid is used instead, so with neither saved the user becomes "0", because SP.getInt
            // defaults to 0.
            String guid = SP.getString(ctx, Constants.GUID, "");
            LogUtil.d(TAG, "didSignIn()--> guid: " + guid);

            int uid = SP.getInt(ctx, Constants.UID, 0);
            LogUtil.d(TAG, "didSignIn()--> uid: " + uid);

            if (TextUtils.isEmpty(guid)) {
                guid = String.valueOf(uid);
                LogUtil.d(TAG, "didSignIn()--> guid is empty,use uid value! " + guid);
            }
            TapDB.setUser(guid);
            String username = SP.getString(ctx, Constants.USERNAME, "");
            TapDB.setName(username);
        }

        //FB
        FacebookHelper.model().completedRegistration(ctx);

        //AppsFlyer
        String AFDev = XDHelper.getThirdParty(ctx, ThirdParty.CONFIG_APPSFLYER_ID);
        if (AFDev.length() > 0) {
            Map<String, Object> eventValue = new HashMap<>();
            // The registration method is always sent as an empty string, because the sign-in type
            // is not known at this point.
            eventValue.put("af_registration_method", "");
            AppsFlyerLib.getInstance().logEvent(ctx, "af_complete_registration", eventValue);
        }

        //firebase
        String firebase = XDHelper.getThirdParty(ctx, CONFIG_FIREBASE);
        if (firebase.equals("true")) {
            FirebaseAnalytics.getInstance(ctx).logEvent("login", null);
        }

        //登录时间埋点
        trackLoginTime(ctx);
    }

    //登录时间埋点
    public static void trackLoginTime(Activity ctx) {
        // Buckets the seconds between the saved first-use time and now into one event. Examples:
        // 30000 s is at least eightHours (28800) but less than oneDays (86400), so "signin_8" is
        // sent; under twoHours (7200) nothing is sent. Each event goes through evtTrack with
        // deduplicate true, so a bucket already recorded in EventHelper is skipped.
        LogUtil.d(TAG, "trackLoginTime");
        //首次启动时间
        Long firstTime = SP.getLong(ctx, Constants.FIRST_USED_TIME, 0L);
        //当前时间
        Long currentTime = System.currentTimeMillis() / 1000L;
        //间隔时间
        Long spaceDate = currentTime - firstTime;
        LogUtil.d(TAG, "trackLoginTime spaceDate : " + spaceDate);

        final int twoHours = 2 * 60 * 60;
        final int fourHours = 4 * 60 * 60;
        final int eightHours = 8 * 60 * 60;
        final int oneDays = 24 * 60 * 60;
        final int twoDays = 2 * oneDays;
        final int threeDays = 3 * oneDays;
        // The test is strictly greater than, so exactly 259200 seconds still falls into
        // "signin_48". When no first-use time is stored, firstTime is 0 and spaceDate equals the
        // current epoch seconds, which always lands in this early return.
        if (spaceDate > threeDays) {
            //首次启动3天以外，不再统计登录时间
            LogUtil.d(TAG, "trackLoginTime spaceDate > threeDays , return!");
            return;
        } else if (spaceDate >= twoDays) {
            LogUtil.d(TAG, "trackLoginTime signin_48");
            evtTrack(ctx, "signin_48", true);
        } else if (spaceDate >= oneDays) {
            LogUtil.d(TAG, "trackLoginTime signin_24");
            evtTrack(ctx, "signin_24", true);
        } else if (spaceDate >= eightHours) {
            LogUtil.d(TAG, "trackLoginTime signin_8");
            evtTrack(ctx, "signin_8", true);
        } else if (spaceDate >= fourHours) {
            LogUtil.d(TAG, "trackLoginTime signin_4");
            evtTrack(ctx, "signin_4", true);
        } else if (spaceDate >= twoHours) {
            LogUtil.d(TAG, "trackLoginTime signin_2");
            evtTrack(ctx, "signin_2", true);
        }

    }


    /**
     * Pushes server and level to TapDB, logs af_level_achieved to AppsFlyer and forwards both to
     * the Facebook helper. For Firebase it sends "level_up", where level is unboxed into a long,
     * so a null level throws NullPointerException once Firebase is enabled.
     */
    public static void trackAccount(Activity ctx, String svrid, Integer level) {
        //TapDB
        if (hasTyrantdbID(ctx)) {
            TapDB.setServer(svrid);
            TapDB.setLevel(level);
        }
        //AppsFlyer
        String AFDev = XDHelper.getThirdParty(ctx, ThirdParty.CONFIG_APPSFLYER_ID);
        if (AFDev.length() > 0) {
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_level", level);
            AppsFlyerLib.getInstance().logEvent(ctx, "af_level_achieved", eventValue);
        }
        //Facebook
        FacebookHelper.model().trackAccount(ctx, svrid, level);
        //firebase
        String firebase = XDHelper.getThirdParty(ctx, CONFIG_FIREBASE);
        if (firebase.equals("true")) {
            Bundle bundle = new Bundle();
            //等级
            bundle.putLong("level", level);
            FirebaseAnalytics.getInstance(ctx).logEvent("level_up", bundle);
        }
        LogUtil.d("SDK", "set over");
    }

    /**
     * No-op hook; nothing is tracked before a payment.
     */
    static void willPayment(Context context, String productID) {
    }

    /**
     * SDK 内部计费成功统计
     *
     * @param ctx         上下文
     * @param productID   购买的商品ID
     * @param price       商品价格
     * @param orderid     订单号
     * @param productType 订单币种类型
     */
    public static void paymentSuccess(Activity ctx, String productID, Integer price, String orderid, String productType) {
        //记录是否还是游客账号
        if (SP.getBoolean(ctx, Constants.IS_GUEST_LOGIN, false)) {
            // A purchase made while signed in as a guest is flagged in SP, so IS_GUEST_RECHARGE
            // stays true after the guest session ends.
            SP.putBoolean(ctx, Constants.IS_GUEST_RECHARGE, true);
        }

        //AppsFlyer
        String AFDev = XDHelper.getThirdParty(ctx, CONFIG_APPSFLYER_ID);
        // The purchase is sent as af_purchase with af_revenue set to price and af_currency set to
        // productType. af_content_type is always "google", whatever store the payment came from.
        if (AFDev.length() > 0) {
            //可接受的登留信息： af_content_type , af_content_id , af_currency
            LogUtil.d("SDK", String.format(Locale.CHINA, "AppsFlyerLib.logEvent(PURCHASE ,%s, %d, %s, %s)", productID, price, orderid, productType));
            Map<String, Object> eventValue = new HashMap<>();
            //支付金额
            eventValue.put("af_revenue", price);

            //支付来源
            eventValue.put("af_content_type", "google");
            //商品ID
            eventValue.put("af_content_id", productID);
            //货币类型
            eventValue.put("af_currency", productType);
            AppsFlyerLib.getInstance().logEvent(ctx, "af_purchase", eventValue);
        }

        //Facebook / Firebase
        if (!TextUtils.isEmpty(productID)) {
            // replaceAll takes a regex, so the escaped dot matches literal dots only. For example,
            // "com.game.gem60" becomes the event name "pid_com_game_gem60", which suits event-name
            // rules that reject dots. An empty or null productID sends no Facebook or Firebase
            // event at all.
            String eventName = "pid_" + productID.replaceAll("\\.", "_");

            LogUtil.d(TAG, "paymentSuccess , eventName: " + eventName);

            //Facebook
            FacebookHelper.model().evtTrack(ctx, eventName);

            String firebase = XDHelper.getThirdParty(ctx, ThirdParty.CONFIG_FIREBASE);
            if (firebase.equals("true")) {

                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
                LogUtil.d(TAG, "paymentSuccess  FirebaseAnalytics tranckEnvent： " + eventName);
                mFirebaseAnalytics.logEvent(eventName, null);
            }
        }
    }

    /**
     * 事件跟踪，支付成功后 Event 累加数统计
     * 根据支付回来的信息执行打点（evt 为打点事件名称，n 为打点次数）
     *
     * @param activity Activity
     * @param json     服务器支付回来的json
     */
    public static void parsePaySuccessEvents(Activity activity, JSONObject json) {
        // Expects a reply shaped like {"events":[{"evt":"name","n":3}]} and calls evtTrack n times
        // for each entry. A missing "events" key or a null json does nothing.
        LogUtil.d(TAG, "parsePaySuccessEvents()");

        if ((json != null) && (json.has("events"))) {

            // The try wraps the whole loop, so one malformed entry (no "evt", or an "n" that is
            // not an integer) stops processing of it and of all later entries. Entries processed
            // before it have already been tracked.
            try {
                JSONArray jsonArray = json.getJSONArray("events");
                if (jsonArray != null && jsonArray.length() > 0) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String evt = jsonObject.getString("evt"); // 事件名称
                        int number = jsonObject.getInt("n"); // 打点次数

                        // Counts of zero or less are ignored. The repeats are sent with
                        // deduplicate true, so unless the name starts with "dup", or EventHelper
                        // does not report it as tracked, only the first of the n calls can get
                        // past the duplicate check.
                        if (number > 0) {
                            LogUtil.d(TAG, "event: " + evt + "  number: " + number);
                            for (int j = 0; j < number; j++) {
                                ThirdParty.evtTrack(activity, evt, true);
                            }
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Marks the tutorial as done in SP and always notifies Facebook. AppsFlyer and Firebase each
     * check EventHelper under their own event name, so each of them can be sent once or skipped
     * independently of the other.
     */
    public static void eventCompletedTutorial(Activity ctx) {
        //保存状态
        SP.putInt(ctx, Constants.ROLE_TUTORIAL, 1);

        //Facebook
        FacebookHelper.model().evtCompletedTutorial(ctx);

        //AppsFlyer
        String AFDev = XDHelper.getThirdParty(ctx, ThirdParty.CONFIG_APPSFLYER_ID);
        if (AFDev.length() > 0) {
            if (!EventHelper.getInstance(ctx).trackedEvent(ctx, "af_tutorial_completion")) {
                LogUtil.d(TAG, "eventCompletedTutorial>> 统计：af_tutorial_completion");
                Map<String, Object> eventValue = new HashMap<String, Object>();
                // The tutorial ID is sent as a fixed placeholder string, not a real tutorial
                // identifier.
                eventValue.put("af_tutorial_id", "TUTORIAL_ID");
                AppsFlyerLib.getInstance().logEvent(ctx, "af_tutorial_completion", eventValue);
            } else {
                LogUtil.d(TAG, "eventCompletedTutorial>> 取消统计: af_tutorial_completion");
            }

        }

        //Firebase
        String firebase = XDHelper.getThirdParty(ctx, ThirdParty.CONFIG_FIREBASE);
        if (firebase.equals("true")) {
            if (!EventHelper.getInstance(ctx).trackedEvent(ctx, "tutorial_complete")) {
                LogUtil.d(TAG, "eventCompletedTutorial>> 统计：tutorial_complete");
                FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
                mFirebaseAnalytics.logEvent("tutorial_complete", null);
            } else {
                LogUtil.d(TAG, "eventCompletedTutorial>> 取消统计：tutorial_complete");
            }
        }
    }

    /**
     * Follows the same pattern as eventCompletedTutorial: it stores ROLE_ACHIEVEMENT as 1, always
     * calls Facebook, and sends the AppsFlyer and Firebase achievement events only when
     * EventHelper has not reported them as tracked.
     */
    public static void eventUnlockedAchievement(Activity ctx) {
        //保存状态
        SP.putInt(ctx, Constants.ROLE_ACHIEVEMENT, 1);

        //Facebook
        FacebookHelper.model().evtUnlockedAchievement(ctx, "evtUnlockedAchievement");

        //AppsFlyer
        String AFDev = XDHelper.getThirdParty(ctx, ThirdParty.CONFIG_APPSFLYER_ID);
        if (AFDev.length() > 0) {
            if (!EventHelper.getInstance(ctx).trackedEvent(ctx, "af_achievement_unlocked")) {
                LogUtil.d(TAG, "eventUnlockedAchievement>> 统计：af_achievement_unlocked");
                Map<String, Object> eventValue = new HashMap<String, Object>();
                //成就 ID
                eventValue.put("af_achievement_id", "ACHIEVEMENT_ID");
                AppsFlyerLib.getInstance().logEvent(ctx, "af_achievement_unlocked", eventValue);
            } else {
                LogUtil.d(TAG, "eventUnlockedAchievement>> 取消统计：af_achievement_unlocked");
            }

        }

        //Firebase
        String firebase = XDHelper.getThirdParty(ctx, ThirdParty.CONFIG_FIREBASE);
        if (firebase.equals("true")) {
            if (!EventHelper.getInstance(ctx).trackedEvent(ctx, "unlock_achievement")) {
                LogUtil.d(TAG, "eventUnlockedAchievement>> 统计：unlock_achievement");
                Bundle bundle = new Bundle();
                bundle.putString("achievement_id", "ACHIEVEMENT_ID");
                FirebaseAnalytics.getInstance(ctx).logEvent("unlock_achievement", bundle);
            } else {
                LogUtil.d(TAG, "eventUnlockedAchievement>> 取消统计：unlock_achievement");
            }
        }
    }


    /**
     * 事件跟踪，统计 打点事件
     *
     * @param ctx         Context
     * @param evtName     打点事件名称
     * @param deduplicate 是否去重（已统计过的事件不再统计）
     */
    public static void evtTrack(Activity ctx, String evtName, boolean deduplicate) {
        // The order of checks matters. The "dup" prefix first turns deduplication off, then the
        // EventHelper duplicate check runs, then the Comet transfer check; only an event that
        // passes all of them is stored and sent to Facebook, AppsFlyer and Firebase.
        LogUtil.v(TAG, "--evtTrack()-- evtName: " + evtName);

        //dup 开头的不去重
        if (!evtName.isEmpty() && evtName.startsWith("dup")) {
            // Names starting with "dup" are always resent, even when the caller asked for
            // deduplication. This is how repeatable events get past parsePaySuccessEvents'
            // repeated calls.
            deduplicate = false;
        }

        if ((deduplicate) && EventHelper.getInstance(ctx).trackedEvent(ctx, evtName)) {
            LogUtil.d(TAG, "evtTrack>> 取消统计：" + evtName);
            return;
        }

        // COMET平台对应的点已经统计了，就忽略后续统计
        if (CometUtility.eventTrackTransferred(ctx, evtName)) {
            return;
        }

        //保存状态
        SP.putString(ctx, Constants.ROLE_ACHIEVEMENT, evtName);

        //Facebook
        FacebookHelper.model().evtUnlockedAchievement(ctx, evtName);

        //AppsFlyer
        String AFDev = XDHelper.getThirdParty(ctx, ThirdParty.CONFIG_APPSFLYER_ID);
        if (AFDev.length() > 0) {
            // AppsFlyer receives the event with an empty value map, so only the name is reported.
            Map<String, Object> eventValue = new HashMap<String, Object>();
            AppsFlyerLib.getInstance().logEvent(ctx, evtName, eventValue);
        }

        //Firebase
        String firebase = XDHelper.getThirdParty(ctx, CONFIG_FIREBASE);
        if (firebase.equals("true")) {
            LogUtil.d(TAG, "evtTrack firebase -start- " + evtName);
            Bundle bundle = new Bundle();
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
            mFirebaseAnalytics.logEvent(evtName, bundle);
            LogUtil.d(TAG, "evtTrack firebase -end- " + evtName);
        }
    }

    /**
     * Returns a fixed version string whether or not Firebase is configured, unlike getFirebaseVer.
     */
    public static String getFirebaseMessageVer() {
        LogUtil.v(TAG, "**--getFirebaseMessageVer()--**");
        String firebaseVersion = "23.1.2";
        LogUtil.d(TAG, "getFirebaseMessageVer: " + firebaseVersion);
        return firebaseVersion;
    }

    /**
     * Returns the fixed Firebase version only when the Firebase flag is exactly "true"; otherwise
     * it returns an empty string, so callers can tell that Firebase is not in use.
     */
    public static String getFirebaseVer(Activity activity) {
        String firebaseVersion = "";

        String firebase = XDHelper.getThirdParty(activity, CONFIG_FIREBASE);
        if (firebase.equals("true")) {
            firebaseVersion = "20.3.1";
        } else {
            LogUtil.i(TAG, "firebase not config , firebaseVersion is emtpy ! ");
        }

        return firebaseVersion;
    }

    /**
     * Reports the version from the AppsFlyer library itself, but only when a dev key is
     * configured; an empty key gives an empty string.
     */
    public static String getAppsflyerVer(Activity activity) {
        String appsflyerVersion = "";

        String AFDev = XDHelper.getThirdParty(activity, ThirdParty.CONFIG_APPSFLYER_ID);
        if (!TextUtils.isEmpty(AFDev)) {
            appsflyerVersion = AppsFlyerLib.getInstance().getSdkVersion();
        } else {
            LogUtil.i(TAG, "appflyer key is empty , appsflyerVersion is emtpy ! ");
        }
        return appsflyerVersion;
    }
}
