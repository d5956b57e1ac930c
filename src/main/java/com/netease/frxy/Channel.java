/*
 * Bridges the native game engine and the SdkMgr SDK: calls from native code mostly forward to
 * SdkMgr.getInst(), and SDK callbacks forward their results to NativeInterface native methods. The
 * constructor runs SdkMgr.init and publishes the shared instance. initialize then starts an
 * asynchronous ntInit, and only a result code of 0 registers this object with the SDK's login,
 * order, share, download and Pharos listeners. Any other code shuts the app down. Shared state is
 * kept to init flags, two throttle timestamps, the launching package name and the latest download
 * progress, which native code polls through getOrbitProgress.
 */
package com.netease.frxy;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NativeActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.netease.download.downloader.DownloadProxy;
import com.netease.download.listener.DownloadListener;
import com.netease.neox.NativeInterface;
import com.netease.ntunisdk.base.AccountInfo;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OnCodeScannerListener;
import com.netease.ntunisdk.base.OnContinueListener;
import com.netease.ntunisdk.base.OnExitListener;
import com.netease.ntunisdk.base.OnExtendFuncListener;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OnLeaveSdkListener;
import com.netease.ntunisdk.base.OnLoginDoneListener;
import com.netease.ntunisdk.base.OnLogoutDoneListener;
import com.netease.ntunisdk.base.OnOrderCheckListener;
import com.netease.ntunisdk.base.OnShareListener;
import com.netease.ntunisdk.base.OnWebViewListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.QueryFriendListener;
import com.netease.ntunisdk.base.SDKPharos;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.StartupActivity;
import com.netease.pharos.PharosListener;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Channel implements OnWebViewListener, OnLoginDoneListener, OnLogoutDoneListener, OnOrderCheckListener, OnContinueListener, OnExitListener,
        OnExtendFuncListener, OnLeaveSdkListener, OnShareListener, OnCodeScannerListener, DownloadListener, QueryFriendListener {
    /**
     * Set by the constructor, so getInstance returns null until a Channel has been built and
     * returns the most recently built one after that.
     */
    private static Channel s_instance = null;

    /**
     * Must be an Activity: the constructor casts it to Activity, and exitApp and the failed-init
     * path cast it to NativeActivity.
     */
    private Context m_context;
    /**
     * True only after ntInit reported code 0. login checks it, so logins are ignored until then.
     */
    private boolean m_is_init = false;
    /**
     * Set when initialize starts ntInit and cleared in finishInit; together with m_is_init it
     * stops a second ntInit from starting.
     */
    private boolean m_is_initializing = false;
    /**
     * Time of the last ntLogin call, used by login to ignore calls that come less than a second
     * apart.
     */
    private long m_pre_login_time = 0L;
    /**
     * Time of the last loginDone that was forwarded to native code, not of the last one received.
     */
    private long m_pre_login_suc_time = 0L;
    /**
     * Latest download progress JSON from onProgress. downloadFile resets it to empty, so empty
     * means no progress has arrived since the last download started.
     */
    private String m_orbit_progress = "";
    /**
     * Taken from the launching intent's "fromPackage" extra; stays empty when that extra is
     * absent.
     */
    private String m_from_package = "";
    /**
     * Created on the first "bindSocketToNetWork" request in callExtendFunc and reused for later
     * ones.
     */
    private BindSocketRequest m_request = null;

    /**
     * Forwards each SDKPharos result to native code as JSON text; it is registered in finishInit,
     * and only after a successful init.
     */
    private PharosListener m_pharos_listener = new PharosListener() {

        public void onResult(JSONObject jsonObject) {
            String json = jsonObject.toString();
            Log.d("PharosListener onResult=====>>", json);
            NativeInterface.NativeonPharosResult(json);
        }

        public void onPharosPolicy(JSONObject jsonObject) {
            String json = jsonObject.toString();
            Log.d("PharosListener onPharosPolicy=====>>", json);
            NativeInterface.NativeonPharosPolicy(json);
        }

        public void onPharosQos(JSONObject jsonObject) {
            String json = jsonObject.toString();
            Log.d("PharosListener onPharosQos=====>>", json);
            NativeInterface.NativeonPharosQos(json);
        }

        public void onPharosServer(JSONObject jsonObject) {
            String json = jsonObject.toString();
            Log.d("PharosListener onPharosServer=====>>", json);
            NativeInterface.NativeonPharosServer(json);
        }
    };

    /**
     * SdkMgr.init runs before anything else here, and before any SdkMgr.getInst() call made by
     * other methods of this class.
     */
    public Channel(Context context) {
        this.m_context = context;
        SdkMgr.init(this.m_context);
        s_instance = this;
        // Throws ClassCastException if the context is not an Activity.
        Intent intent = ((Activity) this.m_context).getIntent();
        if (intent != null) {
            String fromPackage = intent.getStringExtra("fromPackage");
            if (fromPackage != null)
                this.m_from_package = fromPackage;
        }
        Log.d("Channel init from package====>>", this.m_from_package);
    }

    public static synchronized Channel getInstance() {
        return s_instance;
    }

    public boolean isInitialized() {
        return this.m_is_init;
    }

    public boolean isInitializing() {
        return this.m_is_initializing;
    }

    /**
     * Sets the SDK name, app name and guest-login properties before starting ntInit; the result
     * arrives later in finishInit.
     */
    public void initialize() {
        if (this.m_is_init || this.m_is_initializing)
            return;
        SdkMgr.getInst().setPropStr("SDK_NAME", SdkMgr.getInst().getChannel());
        SdkMgr.getInst().setPropStr("APP_NAME", this.m_context.getString(R.string.app_name));
        SdkMgr.getInst().setPropInt("ENABLE_EXLOGIN_GUEST", 0);
        SdkMgr.getInst().ntInit(new OnFinishInitListener() {
            // Native code learns the result code before the flags change. Code 0 registers this
            // object with the SDK listeners; any other code shuts the app down.
            public void finishInit(int code) {
                // On the "baidu" channel, the startup screen comes from
                // StartupActivity.popStartup, not from the private popStartup below.
                if (Channel.this.isChannel("baidu"))
                    StartupActivity.popStartup(Channel.this.m_context, null);
                NativeInterface.NativeOnInitSdk(code);
                Channel.this.m_is_init = (code == 0);
                Channel.this.m_is_initializing = false;
                if (code == 0) {
                    SdkMgr.getInst().setLoginListener(Channel.this, 1);
                    SdkMgr.getInst().setLogoutListener(Channel.this, 1);
                    SdkMgr.getInst().setOrderListener(Channel.this, 1);
                    SdkMgr.getInst().setContinueListener(Channel.this, 1);
                    SdkMgr.getInst().setExitListener(Channel.this, 1);
                    SdkMgr.getInst().setExtendFuncListener(Channel.this, 1);
                    SdkMgr.getInst().setWebViewListener(Channel.this, 1);
                    SdkMgr.getInst().setShareListener(Channel.this, 1);
                    SdkMgr.getInst().setCodeScannerListener(Channel.this, 1);
                    // Download results reach onProgress and onFinish below through this
                    // registration.
                    SdkMgr.getDLInst().setContext(Channel.this.m_context);
                    SdkMgr.getDLInst().setDownloadCallback(Channel.this);
                    SdkMgr.getInst().ntSetFloatBtnVisible(true);
                    SdkMgr.getInst().setQueryFriendListener(Channel.this, 1);
                    SDKPharos.getInstance().setContext(Channel.this.m_context);
                    SDKPharos.getInstance().setPharosListener(Channel.this.m_pharos_listener);
                    return;
                }
                // Shutdown order: native side first, then the SDK's exit, then finishing the
                // activity.
                NativeInterface.NativeOnExitApp();
                SdkMgr.getInst().exit();
                ((NativeActivity) Channel.this.m_context).finish();
            }
        });
        this.m_is_initializing = true;
    }

    /**
     * Shows a full-screen white dialog with the "sdk_startup_logo" drawable, waits 2000 ms, fades
     * it out over 3000 ms and then dismisses it, about 5 s in all.
     */
    private static void popStartup(Context context) {
        final Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        final ImageView imageView = new ImageView(context.getApplicationContext());
        imageView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        imageView.setBackgroundColor(Color.WHITE);
        // getIdentifier returns 0 when no such drawable exists, so in that case the dialog shows
        // only white.
        int logoId = context.getResources().getIdentifier("sdk_startup_logo", "drawable", context.getPackageName());
        if (logoId > 0)
            imageView.setImageResource(logoId);
        dialog.setContentView(imageView);
        dialog.show();
        final AlphaAnimation endAnimation = getAnimation(1.0F, 0.0F, 3000L);
        endAnimation.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                dialog.dismiss();
            }

            public void onAnimationRepeat(Animation animation) {
            }

            public void onAnimationStart(Animation animation) {
            }
        });
        Runnable runnable = new Runnable() {
            public void run() {
                imageView.startAnimation(endAnimation);
            }
        };
        // new Handler() binds to the calling thread's looper, so this must run on a thread that
        // has one, such as the UI thread.
        new Handler().postDelayed(runnable, 2000L);
    }

    private static AlphaAnimation getAnimation(float fromAlpha, float toAlpha, long duration) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setDuration(duration);
        return alphaAnimation;
    }

    public void regProduct(String productId, String productName, float price, int rate) {
        OrderInfo.regProduct(productId, productName, price, rate);
    }

    public void regProduct(String productId, String productName, float price, int rate, String[] extras) {
        // An empty array uses the overload that takes no extras map.
        if (extras.length == 0) {
            OrderInfo.regProduct(productId, productName, price, rate);
        } else {
            // extras holds key/value pairs one after another
            HashMap<String, String> hashMap = new HashMap<String, String>();
            // Pairs are read as extras[0] to extras[1], extras[2] to extras[3]. With an odd length
            // the last key is dropped: length 5 gives two pairs.
            for (int i = 0; i < extras.length / 2; i++)
                hashMap.put(extras[i * 2], extras[i * 2 + 1]);
            OrderInfo.regProduct(productId, productName, price, rate, hashMap);
        }
    }

    public boolean hasProduct(String productId) {
        return OrderInfo.hasProduct(productId);
    }

    /**
     * Ignored before a successful init, or when the last ntLogin was 1000 ms ago or less. Calls at
     * t=0 and t=800 ms start only one login.
     */
    public void login() {
        if (this.m_is_init && System.currentTimeMillis() - this.m_pre_login_time > 1000L) {
            this.m_pre_login_time = System.currentTimeMillis();
            SdkMgr.getInst().ntLogin();
        }
    }

    /**
     * Compares against the SDK's channel name; a null argument never matches.
     */
    private boolean isChannel(String channel) {
        return (channel != null && channel.equals(SdkMgr.getInst().getChannel()));
    }

    /**
     * Does nothing unless logged in. It prefers a real logout and falls back to switching
     * accounts; with neither feature, nothing happens.
     */
    public void logout() {
        if (hasLogin())
            if (SdkMgr.getInst().hasFeature("FEATURE_HAS_LOGOUT")) {
                SdkMgr.getInst().ntLogout();
            } else if (SdkMgr.getInst().hasFeature("FEATURE_HAS_SWITCH_ACCOUNT")) {
                SdkMgr.getInst().ntSwitchAccount();
            }
    }

    public boolean hasLogin() {
        return SdkMgr.getInst().hasLogin();
    }

    public String getName() {
        String channel = SdkMgr.getInst().getChannel();
        // Reports "lenovo_preinstall" in place of "lenovo_open" only when the APPID property
        // equals one fixed value.
        if (channel.equals("lenovo_open") && SdkMgr.getInst().getPropStr("APPID").equals("1409170819125.app.ln"))
            channel = "lenovo_preinstall";
        return channel;
    }

    /**
     * Returns false only when the OrderInfo constructor throws for productId. True means the order
     * was handed to ntCheckOrder, whose outcome arrives later through orderCheckDone.
     */
    public boolean orderProduct(String productId, String orderId, int count, String orderDesc, String orderEtc) {
        OrderInfo orderInfo;
        try {
            orderInfo = new OrderInfo(productId);
        } catch (Exception exception) {
            return false;
        }
        orderInfo.setOrderId(orderId);
        orderInfo.setOrderEtc(orderEtc);
        orderInfo.setOrderDesc(orderDesc);
        orderInfo.setCount(count);
        SdkMgr.getInst().ntCheckOrder(orderInfo);
        return true;
    }

    /**
     * Behaves like orderProduct; only the order of the parameters differs.
     */
    public boolean orderProductEx(String productId, String orderId, String orderEtc, int count, String orderDesc) {
        OrderInfo orderInfo;
        try {
            orderInfo = new OrderInfo(productId);
        } catch (Exception exception) {
            return false;
        }
        orderInfo.setOrderId(orderId);
        orderInfo.setOrderEtc(orderEtc);
        orderInfo.setOrderDesc(orderDesc);
        orderInfo.setCount(count);
        SdkMgr.getInst().ntCheckOrder(orderInfo);
        return true;
    }

    public int getPropInt(String key, int defaultValue) {
        return SdkMgr.getInst().getPropInt(key, defaultValue);
    }

    public void setPropInt(String key, int value) {
        SdkMgr.getInst().setPropInt(key, value);
    }

    /**
     * Never returns null, because a missing value becomes the empty string.
     */
    public String getPropStr(String key) {
        String result = "";
        String value;
        // "UID" is stored by the SDK under "UIN"
        if (key.equals("UID")) {
            value = SdkMgr.getInst().getPropStr("UIN");
        } else {
            value = SdkMgr.getInst().getPropStr(key);
        }
        if (value != null)
            result = value;
        return result;
    }

    /**
     * Mirrors getPropStr, so a value set under "UID" can be read back under "UID".
     */
    public void setPropStr(String key, String value) {
        if (key.equals("UID")) {
            SdkMgr.getInst().setPropStr("UIN", value);
        } else {
            SdkMgr.getInst().setPropStr(key, value);
        }
    }

    private void showProtocol(boolean show) {
        SdkMgr.getInst().ntShowCompactView(show);
    }

    public void setUserInfo(String key, String value) {
        // A null or empty key calls ntUpLoadUserInfo instead of storing a key/value pair.
        if (key == null || key.equals("")) {
            SdkMgr.getInst().ntUpLoadUserInfo();
        } else {
            SdkMgr.getInst().setUserInfo(key, value);
        }
    }

    public void openManager() {
        SdkMgr.getInst().ntOpenManager();
    }

    public void guestBind() {
        SdkMgr.getInst().ntGuestBind();
    }

    public void getAnnouncementInfo() {
        SdkMgr.getInst().ntGetAnnouncementInfo();
    }

    public void openWebView(String url) {
        SdkMgr.getInst().ntOpenWebView(url);
    }

    /**
     * Unlike logout, this does not check hasLogin first.
     */
    public void switchAccount() {
        if (SdkMgr.getInst().hasFeature("FEATURE_HAS_SWITCH_ACCOUNT"))
            SdkMgr.getInst().ntSwitchAccount();
    }

    public void OnWebViewNativeCall(String action, String data) {
        NativeInterface.NativeOnWebViewCallback(action, data);
    }

    public void leaveSdk(int code) {
        NativeInterface.NativeOnLeaveSdk(code);
    }

    public void logoutDone(int code) {
        NativeInterface.NativeOnLogout(code);
    }

    public void orderCheckDone(OrderInfo orderInfo) {
        // Passes the order id, status and error reason on to native code.
        NativeInterface.NativeOnOrderCheckDone(orderInfo.getOrderId(), orderInfo.getOrderStatus(), orderInfo.getOrderErrReason());
    }

    public void orderConsumeDone(OrderInfo orderInfo) {
    }

    public void loginDone(int code) {
        // Ignore repeated callbacks within one second
        if (System.currentTimeMillis() - this.m_pre_login_suc_time <= 1000L)
            return;
        // The timestamp moves only when a callback is forwarded. Callbacks at 0, 600 and 1200 ms
        // forward the first and third: 600 is within 1000 ms of 0, and 1200 is not.
        this.m_pre_login_suc_time = System.currentTimeMillis();
        NativeInterface.NativeOnLogin(code);
        SdkMgr.getInst().ntSetFloatBtnVisible(true);
    }

    public void continueGame() {
    }

    public void exitApp() {
        NativeInterface.NativeOnExitApp();
        // On "quicksdk" the SDK exit is skipped here. For that channel, the confirm button of
        // onOpenExitViewFailed calls SdkMgr exit instead of this method.
        if (!isChannel("quicksdk"))
            SdkMgr.getInst().exit();
        ((NativeActivity) this.m_context).finish();
    }

    public void onExtendFuncCall(String json) {
        NativeInterface.NativeonExtendFuncCall(json);
    }

    public void onOpenExitViewFailed() {
        // Fallback confirm dialog whose icon and button labels are resource ids looked up by name.
        // Choosing cancel only closes the dialog.
        int iconId = this.m_context.getResources().getIdentifier("ic_launcher", "drawable", this.m_context.getPackageName());
        (new AlertDialog.Builder(this.m_context))
                .setTitle("Exit Game")
                .setMessage("Confirm to exit?")
                .setIcon(iconId)
                .setCancelable(false)
                .setPositiveButton(this.m_context.getResources().getIdentifier("neox_confirm", "string", this.m_context.getPackageName()), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (Channel.this.isChannel("quicksdk")) {
                            SdkMgr.getInst().exit();
                            return;
                        }
                        Channel.this.exitApp();
                    }
                })
                .setNegativeButton(this.m_context.getResources().getIdentifier("neox_cancel", "string", this.m_context.getPackageName()), null)
                .create()
                .show();
    }

    /**
     * Returns true when exit is handled by the SDK's exit view, or, on "quicksdk" without that
     * feature, by the local dialog posted to the UI thread. False leaves exit to the caller.
     */
    public boolean tryExit() {
        if (SdkMgr.getInst().hasFeature("FEATURE_EXIT_VIEW") || isChannel("quicksdk")) {
            if (SdkMgr.getInst().hasFeature("FEATURE_EXIT_VIEW")) {
                SdkMgr.getInst().ntOpenExitView();
            } else {
                ((Activity) this.m_context).runOnUiThread(new Runnable() {
                    public void run() {
                        Channel.this.onOpenExitViewFailed();
                    }
                });
            }
            return true;
        }
        return false;
    }

    public int getAuthType() {
        return SdkMgr.getInst().getAuthType();
    }

    public void on_pause() {
        SdkMgr.getInst().handleOnPause();
        // Every pause also opens the SDK pause view.
        SdkMgr.getInst().ntOpenPauseView();
    }

    public void on_resume() {
        SdkMgr.getInst().handleOnResume();
    }

    public void on_destroy() {
        SdkMgr.destroyInst();
        // Ends the whole process right after the SDK instance is destroyed.
        System.exit(0);
    }

    public void on_activityResult(int requestCode, int resultCode, Intent intent) {
        SdkMgr.getInst().handleOnActivityResult(requestCode, resultCode, intent);
    }

    public void on_newIntent(Intent intent) {
        SdkMgr.getInst().handleOnNewIntent(intent);
    }

    public void on_saveInstanceState(Bundle bundle) {
        SdkMgr.getInst().handleOnSaveInstanceState(bundle);
    }

    public void on_backPressed() {
        SdkMgr.getInst().handleOnBackPressed();
    }

    public void on_configChanged(Configuration configuration) {
        SdkMgr.getInst().handleOnConfigurationChanged(configuration);
    }

    public void on_restart() {
        SdkMgr.getInst().handleOnRestart();
    }

    public void on_start() {
        SdkMgr.getInst().handleOnStart();
    }

    public void on_stop() {
        SdkMgr.getInst().handleOnStop();
    }

    public void on_requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        SdkMgr.getInst().handleOnRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void antiAddiction(String json) {
        SdkMgr.getInst().ntAntiAddiction(json);
    }

    public void updateRank(String rankName, double score) {
        // Looked up by reflection since not every SDK version has this method
        try {
            // A missing method or a failing call lands in the empty catch, so the update is
            // skipped without any error.
            Method method = GamerInterface.class.getMethod("ntUpdateRank", new Class[]{String.class, Double.TYPE});
            if (method == null)
                return;
            method.invoke(SdkMgr.getInst(), new Object[]{rankName, Double.valueOf(score)});
        } catch (Exception exception) {
        }
    }

    public void openPauseView() {
        SdkMgr.getInst().ntOpenPauseView();
    }

    public void showFloatButton(boolean visible) {
        SdkMgr.getInst().ntSetFloatBtnVisible(visible);
    }

    public void onEnterGame(String roleId, String serverId) {
    }

    public boolean hasFeature(String feature) {
        return SdkMgr.getInst().hasFeature(feature);
    }

    public int DRPF(String json) {
        return SdkMgr.getInst().DRPF(json);
    }

    public String getAvailablePayChannels() {
        String payChannel = SdkMgr.getInst().getPayChannel();
        // Falls back to the channel name from getName when the SDK gives no pay channel.
        if (payChannel == null || payChannel.isEmpty())
            payChannel = getName();
        return payChannel;
    }

    public String getDistributionChannel() {
        String appChannel = SdkMgr.getInst().getAppChannel();
        // Falls back to getName in the same way when the SDK gives no app channel.
        if (appChannel == null || appChannel.isEmpty())
            appChannel = getName();
        return appChannel;
    }

    public String getPayChannelByPid(String productId) {
        return SdkMgr.getInst().getPayChannelByPid(productId);
    }

    public void gameLoginSuccess() {
        SdkMgr.getInst().ntGameLoginSuccess();
    }

    public String getSDKVersion() {
        String channel = SdkMgr.getInst().getChannel();
        return SdkMgr.getInst().getSDKVersion(channel);
    }

    public String getUdid() {
        return SdkMgr.getInst().getUdid();
    }

    public String getPlatform() {
        return SdkMgr.getInst().getPlatform();
    }

    public void presentQRCodeScanner(String params, int type) {
        SdkMgr.getInst().ntPresentQRCodeScanner(params, type);
    }

    public void showCompactView(boolean show) {
        SdkMgr.getInst().ntShowCompactView(show);
    }

    public boolean checkAppInstalled(String packageName) {
        PackageManager packageManager = this.m_context.getPackageManager();
        try {
            // Throws NameNotFoundException when the package is not installed; the trace is printed
            // and false is returned.
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (android.content.pm.PackageManager.NameNotFoundException nameNotFoundException) {
            nameNotFoundException.printStackTrace();
            return false;
        }
    }

    public boolean hasPlatform(String platform) {
        // Facebook, Twitter and Instagram are checked by looking for their Android apps; any other
        // name is asked of the SDK. Matching is case-sensitive.
        if (platform.equals("Facebook"))
            return checkAppInstalled("com.facebook.katana");
        if (platform.equals("Twitter"))
            return checkAppInstalled("com.twitter.android");
        if (platform.equals("Instagram"))
            return checkAppInstalled("com.instagram.android");
        return SdkMgr.getInst().ntHasPlatform(platform);
    }

    /**
     * Always returns true; whether the share succeeded arrives later through onShareFinished.
     */
    public boolean ngShare(int shareChannel, String title, String text, String desc, String link, String image, String thumb, String type) {
        ShareInfo shareInfo = new ShareInfo();
        shareInfo.setShareChannel(shareChannel);
        // Channel 301 shares a mini program: text, desc and link carry user name, path and program type
        if (shareChannel == 301) {
            shareInfo.setUserName(text);
            shareInfo.setPath(desc);
            shareInfo.setMiniProgramType(link);
        } else {
            shareInfo.setTitle(title);
            shareInfo.setText(text);
            shareInfo.setDesc(desc);
            // The last rule that applies sets the type. An image starting with "http" is passed as
            // a URL, while any other non-empty image is also decoded from a file. A thumb gives
            // TYPE_IMAGE, a link gives TYPE_LINK, and a non-empty type overrides all of these, so
            // an image plus a link ends as TYPE_LINK.
            if (image.startsWith("http")) {
                shareInfo.setImage(image);
                shareInfo.setType("TYPE_IMAGE");
            } else if (!image.equals("")) {
                shareInfo.setShareBitmap(BitmapFactory.decodeFile(image));
                shareInfo.setImage(image);
                shareInfo.setType("TYPE_IMAGE");
            }
            if (!thumb.equals("")) {
                shareInfo.setShareThumb(BitmapFactory.decodeFile(thumb));
                shareInfo.setImage(image);
                shareInfo.setType("TYPE_IMAGE");
            }
            if (!link.equals("")) {
                shareInfo.setLink(link);
                shareInfo.setType("TYPE_LINK");
            }
            if (!type.equals(""))
                shareInfo.setType(type);
        }
        SdkMgr.getInst().ntShare(shareInfo);
        return true;
    }

    public void onShareFinished(boolean success) {
        NativeInterface.NativeOnShareFinished(success);
    }

    public void codeScannerFinish(int code, String result) {
        NativeInterface.NativeOnCodeScannerFinish(code, result);
    }

    public void queryProductPrice(String productIds) {
        // Ids are separated by single spaces, so "a b" gives 2 ids. Nothing is queried without
        // FEATURE_HAS_QUERYSKUDETAILS.
        List<String> list = Arrays.asList(productIds.split(" "));
        Log.d("Price", "query product price size() :" + list.size());
        if (SdkMgr.getInst().hasFeature("FEATURE_HAS_QUERYSKUDETAILS"))
            SdkMgr.getInst().ntQuerySkuDetails("inapp", list);
    }

    /**
     * Friend-query results are accepted and discarded, even though finishInit registers this
     * object for them.
     */
    public void onQueryFriendListFinished(List<AccountInfo> list) {
    }

    public void onApplyFriendFinished(boolean success) {
    }

    public void onQueryFriendListInGameFinished(List<AccountInfo> list) {
    }

    public void onQueryAvailablesInviteesFinished(List<AccountInfo> list) {
    }

    public void onInviteFriendListFinished(List<String> list) {
    }

    public void onQueryMyAccountFinished(AccountInfo accountInfo) {
    }

    public void onInviterListFinished(List<AccountInfo> list) {
    }

    public void callExtendFunc(String json) {
        // "bindSocketToNetWork" is handled locally; everything else goes to the SDK
        try {
            // Invalid JSON or a missing methodId throws JSONException. It is swallowed, so the
            // text still goes to ntExtendFunc.
            JSONObject jsonObject = new JSONObject(json);
            if (jsonObject.getString("methodId").equals("bindSocketToNetWork")) {
                if (this.m_request == null)
                    this.m_request = new BindSocketRequest(this.m_context);
                this.m_request.bindSocketToNetWork(jsonObject);
                return;
            }
        } catch (JSONException jsonException) {
        }
        SdkMgr.getInst().ntExtendFunc(json);
    }

    public void callPharosExtendFunc(String json) {
        SDKPharos.getInstance().extendFunc(json);
    }

    public void openEchoes() {
        SdkMgr.getInst().ntOpenEchoes();
    }

    public void showDaren() {
        SdkMgr.getInst().ntShowDaren();
    }

    public boolean isDarenUpdated() {
        return SdkMgr.getInst().ntHasNotification();
    }

    public void onIsDarenUpdated(boolean updated) {
        NativeInterface.NativeOnIsDarenUpdated(updated);
    }

    public void downloadFile(String json) {
        SdkMgr.getDLInst().extendFunc(json);
        // Clears the stored progress so getOrbitProgress returns empty until onProgress reports
        // for this download.
        this.m_orbit_progress = "";
    }

    public void onFinish(JSONObject result) {
        String json = result.toString();
        Log.d("download on finish=====>>", json);
        // Only the final result is pushed to native code; progress updates are kept for polling
        // instead.
        NativeInterface.NativeOnDownloadUpdate(json);
    }

    public void onProgress(JSONObject progress) {
        String json = progress.toString();
        Log.d("download on progress========>>", json);
        // Each update overwrites the last, so a poll sees only the newest progress.
        this.m_orbit_progress = json;
    }

    public String getOrbitProgress() {
        return this.m_orbit_progress;
    }

    public void setFromPackage(String fromPackage) {
        // Overrides the value read from the launching intent in the constructor.
        this.m_from_package = fromPackage;
    }

    public String getFromPackage() {
        return this.m_from_package;
    }

    public void setIsUseOkHttp(boolean isUse) {
        Log.d("setIsUseOkHttp isUse=====>>" + isUse, "");
        try {
            // Called by reflection. If DownloadProxy lacks setIsUseOkhttp or the call fails, only
            // "exception" is logged, and "done" is logged either way.
            DownloadProxy.class.getMethod("setIsUseOkhttp", new Class[]{boolean.class}).invoke(DownloadProxy.getInstance(), new Object[]{Boolean.valueOf(isUse)});
        } catch (Exception exception) {
            Log.d("setIsUseOkHttp execute=====>>", "exception");
        }
        Log.d("setIsUseOkHttp execute=====>>", "done");
    }

    public boolean checkPermissionGranted(String permission) {
        // True only when the permission is granted to this context at the time of the call.
        return ContextCompat.checkSelfPermission(this.m_context, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
