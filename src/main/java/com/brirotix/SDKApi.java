package com.brirotix;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.utils.LogUtil;

/**
 * Static facade. Every method forwards its arguments unchanged to SDKTxwyPassport, except
 * getPassportInfo, which goes to CometPassport.
 */
public class SDKApi {

    public final static String TAG = "SDKTxwyPassport";

    /**
     * Copies the long value once, when the class initializes. Later changes to
     * SDKTxwyPassport.lastClick are not reflected here.
     */
    public static long lastClick = SDKTxwyPassport.lastClick;

    /**
     * The app implements this interface instead of the SDK's own delegate type.
     */
    public interface SignInDelegete {
        public void didPassport();
    }

    public static final void setAppInfo(Activity ctx, @NonNull String appId, @NonNull String AppKey, @NonNull String fuid, @NonNull String lan) {
        SDKTxwyPassport.setAppInfo(ctx, appId, AppKey, fuid, lan);
    }

    /**
     * onRequestPermissionsResult
     * <p>
     * 需要在Activity的onRequestPermissionsResult回调里调用本方法 (via App)
     *
     * @param ctx
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public static final void onRequestPermissionsResult(Activity ctx, int requestCode, String[] permissions, int[] grantResults) {
        // Must be called from the Activity's onRequestPermissionsResult, or the SDK never sees the
        // grant results.
        SDKTxwyPassport.onRequestPermissionsResult(ctx, requestCode, permissions, grantResults);
    }


    /**
     * 需要在Activity的Resume回调里调用本方法 (via App)
     *
     * @param ctx
     */
    public static final void onResume(Activity ctx) {
        SDKTxwyPassport.onResume(ctx);
    }


    /**
     * 需要在Activity的Stop回调里调用本方法
     *
     * @param ctx
     */
    public static final void onStop(Activity ctx) {
        SDKTxwyPassport.onStop(ctx);
    }

    /**
     * SignIn
     * <p>
     * to signIn.
     *
     * @param ctx
     * @param delegete
     */
    public static final void signIn(Activity ctx, SignInDelegete delegete) {
        // Adapts the SDK delegate to the app's delegate. A null delegete only throws once sign-in
        // completes and txwyDidPassport fires.
        SDKTxwyPassport.signIn(ctx, new SDKTxwyPassport.SignInDelegete() {
            @Override
            public void txwyDidPassport() {
                delegete.didPassport();
            }
        });
    }

    /**
     * SignOut
     * <p>
     * to logout.
     *
     * @param ctx
     */
    public static final void signOut(Activity ctx) {
        SDKTxwyPassport.signOut(ctx);
    }


    /**
     * level is a boxed Integer and is passed through as is, including null.
     */
    public static final boolean isSupportWebPayment(Activity context, Integer level) {
        return SDKTxwyPassport.isSupportWebPayment(context, level);
    }

    /**
     * 返回登录信息， 需要在登录成功后调用此方法
     *
     * @return
     */
    public static final SDKInfo getPassportInfo(Activity ctx) {
        LogUtil.d(TAG, "getPassportInfoCN");
        // Reads the CometPassport model, not SDKTxwyPassport, and is meant to be called only after
        // a successful sign-in.
        return CometPassport.model().getPassportInfoCN(ctx);
    }

    /**
     * 处理OnActivityResult
     *
     * @param activity
     * @param requestCode
     * @param resultCode
     * @param data
     * @return
     */
    public static final boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
	// Returns exactly what SDKTxwyPassport reports for this activity result.
	return SDKTxwyPassport.handleActivityResult(activity, requestCode, resultCode, data);
    }

    /**
     * payWithWeb
     * <p>
     * 调支付接口 via web
     *
     * @param activity
     * @param svrID
     */
    public static final void payWithWeb(Activity activity, String svrID) {
        SDKTxwyPassport.payWithWeb(activity, svrID);
    }

    /**
     * 记录玩家账号和服务器
     *
     * @param ctx   当前Activity
     * @param svrId 服务器ID
     * @param level 玩家等级
     */
    public static void trackAccount(Activity ctx, String svrId, Integer level) {
        SDKTxwyPassport.trackAccount(ctx, svrId, level);
    }

    /**
     * trackTutorialFinish
     * <p>
     * 追踪游戏事件,新手完成本事件
     *
     * @param ctx
     */
    public static void evtCompletedTutorial(Activity ctx) {
        SDKTxwyPassport.evtCompletedTutorial(ctx);
    }

    /**
     * trackUnlockAchievement
     * <p>
     * 追踪游戏事件, 解锁成就本事件
     *
     * @param ctx
     */
    public static void evtUnlockedAchievement(Activity ctx) {
        SDKTxwyPassport.evtUnlockedAchievement(ctx);
    }

    /**
     * 追踪游戏事件
     *
     * @param ctx    当前Activity
     * @param evtName 事件名称
     */
    public static void evtTrack(Activity ctx, String evtName) {
        SDKTxwyPassport.evtTrack(ctx, evtName);
    }

    /**
     * 设置游戏调用语言接口
     *
     * @param ctx
     * @param langID
     */
    public static void setLanguage(Activity ctx, String langID) {
        SDKTxwyPassport.setLanguage(ctx, langID);
    }

    /**
     * userCenter
     * <p>
     * 用户中心
     *
     * @param ctx
     * @param uid
     * @param roleName
     * @param lv
     */
    public static final void userCenter(Activity ctx, String uid, String roleName, String lv) {
        SDKTxwyPassport.userCenter(ctx, uid, roleName, lv);
    }

	/**
	 * bugReport
	 * <p>
	 * bug report
	 *
	 * @param ctx
	 * @param uid
	 * @param roleName
	 * @param lv
	 */
    public static final void bugReport(Activity ctx, String uid, String roleName, String lv) {
        SDKTxwyPassport.bugReport(ctx, uid, roleName, lv);
    }

    /**
     * requstPermissionForResult
     * <p>
     * 权限请求 (via App)
     *
     * @param activity
     * @param permission
     * @param requestCode
     * @param necessaryPermisson
     */
    public static void requstPermissionForResult(Activity activity, String permission, int requestCode, boolean necessaryPermisson) {
        SDKTxwyPassport.requstPermissionForResult(activity, permission, requestCode, necessaryPermisson);
    }

}
