/*
 * Stand-in for the channel SDK's instance (NetEase UniSDK, a channel sign-in and billing SDK that
 * can't be had; there an interface, here the stand-in's one implementation). It keeps props, user
 * info and the game's listeners. Init answers through finishInit, posted to the main thread;
 * login, logout, account switch, orders, share, the QR scanner, the web view and extend calls
 * answer at once through the game's listeners. Features are a set that a test fills; the last share is kept. Every order
 * is answered unpaid, unless a test's own call sets buyerPays. It has no views: the exit view fails, so the game shows its own.
 */
package com.netease.ntunisdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class GamerInterface {
  private static final String TAG = "UniSdkStandIn";

  public final Set<String> features = new HashSet<String>();
  public ShareInfo lastShare;
  /** Set by a test's own call only: the buyer pays, and orders are answered paid. */
  public boolean buyerPays = false;

  private final Context context;
  private final HashMap<String, String> props = new HashMap<String, String>();
  private final HashMap<String, String> userInfo = new HashMap<String, String>();
  private boolean loggedIn = false;
  private OnLoginDoneListener loginListener;
  private OnLogoutDoneListener logoutListener;
  private OnOrderCheckListener orderListener;
  private OnExitListener exitListener;
  private OnExtendFuncListener extendFuncListener;
  private OnWebViewListener webViewListener;
  private OnShareListener shareListener;
  private OnCodeScannerListener codeScannerListener;

  GamerInterface(Context context) {
    this.context = context;
  }

  // props and channel info; the channel's names are the props CHANNEL, PAY_CHANNEL, APP_CHANNEL

  public void setPropStr(String key, String value) { props.put(key, value); }

  public String getPropStr(String key) { return props.get(key); }

  public void setPropInt(String key, int value) { props.put(key, String.valueOf(value)); }

  public int getPropInt(String key, int defaultValue) {
    String value = props.get(key);
    return value == null ? defaultValue : Integer.parseInt(value);
  }

  public String getChannel() {
    String channel = props.get("CHANNEL");
    return channel == null ? "" : channel;
  }

  public int getAuthType() { return getPropInt("AUTH_TYPE", 0); }

  public String getPayChannel() { return props.get("PAY_CHANNEL"); }

  public String getAppChannel() { return props.get("APP_CHANNEL"); }

  public String getPayChannelByPid(String productId) { return getPayChannel(); }

  public String getSDKVersion(String channel) { return props.get("SDK_VERSION"); }

  public String getUdid() {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  public String getPlatform() { return "android"; }

  public boolean hasFeature(String feature) { return features.contains(feature); }

  // listeners; the int (the thread to answer on) is not used

  public void setLoginListener(OnLoginDoneListener listener, int thread) { loginListener = listener; }

  public void setLogoutListener(OnLogoutDoneListener listener, int thread) { logoutListener = listener; }

  public void setOrderListener(OnOrderCheckListener listener, int thread) { orderListener = listener; }

  public void setContinueListener(OnContinueListener listener, int thread) {}

  public void setExitListener(OnExitListener listener, int thread) { exitListener = listener; }

  public void setExtendFuncListener(OnExtendFuncListener listener, int thread) { extendFuncListener = listener; }

  public void setWebViewListener(OnWebViewListener listener, int thread) { webViewListener = listener; }

  public void setShareListener(OnShareListener listener, int thread) { shareListener = listener; }

  public void setCodeScannerListener(OnCodeScannerListener listener, int thread) { codeScannerListener = listener; }

  public void setQueryFriendListener(QueryFriendListener listener, int thread) {}

  // account

  public void ntInit(final OnFinishInitListener listener) {
    new Handler(Looper.getMainLooper()).post(() -> listener.finishInit(0));
  }

  public void ntLogin() {
    loggedIn = true;
    loginListener.loginDone(0);
  }

  public void ntLogout() {
    loggedIn = false;
    logoutListener.logoutDone(0);
  }

  public void ntSwitchAccount() {
    ntLogout();
    ntLogin();
  }

  public boolean hasLogin() { return loggedIn; }

  public void ntGuestBind() {}

  public void ntGameLoginSuccess() {}

  public void setUserInfo(String key, String value) { userInfo.put(key, value); }

  public void ntUpLoadUserInfo() { Log.i(TAG, "user info " + userInfo); }

  public void exit() { loggedIn = false; }

  // orders

  public void ntCheckOrder(OrderInfo orderInfo) {
    if (buyerPays)
      orderInfo.setStatus(OrderInfo.ORDER_STATUS_CHECK_OK, "");
    else
      orderInfo.setStatus(OrderInfo.ORDER_STATUS_UNPAID, "not paid");
    orderListener.orderCheckDone(orderInfo);
  }

  /**
   * Answers through the extend-call listener with the registered prices of the ids asked for.
   */
  public void ntQuerySkuDetails(String skuType, List<String> productIds) {
    HashMap<String, Object> prices = new HashMap<String, Object>();
    for (String id : productIds)
      if (OrderInfo.hasProduct(id))
        prices.put(id, OrderInfo.s_prices.get(id));
    HashMap<String, Object> answer = new HashMap<String, Object>();
    answer.put("methodId", "querySkuDetails");
    answer.put("skuType", skuType);
    answer.put("prices", new JSONObject(prices));
    extendFuncListener.onExtendFuncCall(new JSONObject(answer).toString());
  }

  // views: the stand-in has none

  public void ntSetFloatBtnVisible(boolean visible) {}

  public void ntShowCompactView(boolean show) {}

  public void ntOpenManager() {}

  public void ntGetAnnouncementInfo() {}

  public void ntOpenWebView(String url) { webViewListener.OnWebViewNativeCall("close", url); }

  public void ntOpenExitView() { exitListener.onOpenExitViewFailed(); }

  public void ntOpenPauseView() {}

  public void ntOpenEchoes() {}

  public void ntShowDaren() {}

  public boolean ntHasNotification() { return false; }

  // the activity's lifecycle

  public void handleOnPause() {}

  public void handleOnResume() {}

  public void handleOnActivityResult(int requestCode, int resultCode, Intent intent) {}

  public void handleOnNewIntent(Intent intent) {}

  public void handleOnSaveInstanceState(Bundle bundle) {}

  public void handleOnBackPressed() {}

  public void handleOnConfigurationChanged(Configuration configuration) {}

  public void handleOnRestart() {}

  public void handleOnStart() {}

  public void handleOnStop() {}

  public void handleOnRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

  // other

  public void ntAntiAddiction(String json) {}

  public int DRPF(String json) {
    Log.i(TAG, "DRPF " + json);
    return 0;
  }

  public void ntPresentQRCodeScanner(String params, int type) { codeScannerListener.codeScannerFinish(-1, ""); }

  public boolean ntHasPlatform(String platform) { return false; }

  public void ntShare(ShareInfo shareInfo) {
    lastShare = shareInfo;
    shareListener.onShareFinished(true);
  }

  public void ntExtendFunc(String json) { extendFuncListener.onExtendFuncCall(json); }
}
