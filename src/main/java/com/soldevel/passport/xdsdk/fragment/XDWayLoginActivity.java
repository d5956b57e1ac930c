/*
 * Runs the login screen. It picks a layout and wires the login buttons. When the intent names a
 * one-off action it runs that action; otherwise it may show terms, and on each resume it may
 * attempt automatic sign-in from saved preferences. Clicks go through onClick to the Google,
 * Facebook, Twitter, guest or account helpers, or swap fragments into the fl_content container,
 * and provider results come back through onActivityResult. A queue sign-in broadcast, heard only
 * between onResume and onPause, reaches triggerClick, which replays the remembered clickView or
 * re-runs the resume sign-in. Shared state includes clickView, the static isFromQueue flag, the
 * intent's autologin extra and stored preferences such as the login type.
 */
package com.soldevel.passport.xdsdk.fragment;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.FacebookSdk;
import com.soldevel.passport.billing.BillingController;
import com.soldevel.passport.billing.BillingManager;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.DeviceHelper;
import com.soldevel.passport.xdsdk.FacebookHelper;
import com.soldevel.passport.xdsdk.GoogleHelper;
import com.soldevel.passport.xdsdk.ILoginEventListener;
import com.soldevel.passport.xdsdk.LocaleChangeReceiver;
import com.soldevel.passport.xdsdk.ThirdParty;
import com.soldevel.passport.xdsdk.TwitterHelper;
import com.soldevel.passport.xdsdk.ViewFactory;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.ui.BaseLayout;
import com.soldevel.passport.xdsdk.ui.TxwyStopServiceLayout;
import com.soldevel.passport.xdsdk.utils.ConfigInfoUtil;
import com.soldevel.passport.xdsdk.utils.LocaleConfigurationWrapper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.utils.TxwyLayout;
import com.soldevel.passport.xdsdk.utils.Utils;

import java.util.Locale;

/**
 * 总的登录注册界面
 */

public class XDWayLoginActivity extends FragmentActivity implements View.OnClickListener, View.OnTouchListener {
    static final String TAG = "XDWayLoginActivity";

    RelativeLayout main;
    /**
     * Each of these views is looked up by resource name and is null when the chosen layout lacks
     * that id, which is why every use checks for null first; autoLoginInitClickView may still copy
     * a null one into clickView.
     */
    ImageView twitterLogin, fblogin, gglogin, xdlogin, yklogin;
    /**
     * The guest and account layout views are alternatives to the guest and account image buttons,
     * and onClick handles each pair in the same branch.
     */
    View accountBtnLayoutView, guestBtnLayoutView;

    RelativeLayout close;
    ImageView logo;
    /**
     * 登录提示文本
     */
    TextView loginTips, forgetPwd, tvPolicyTerms;

    /**
     * 内容显示区域
     */
    RelativeLayout contentLayout;
    /**
     * Assigned in gotoLogin in the same call that registers the back-stack listener, which reads
     * it to decide whether the content area is hidden.
     */
    XDLoginFragment xdloginfragment;
    /**
     * Reused by openTerms and gotoLogin, each of which begins a fresh transaction before using it;
     * the terms entry in onClick uses a local transaction instead.
     */
    FragmentTransaction transaction;

    /**
     * These six values are the login types that onResume sends to token sign-in and that
     * triggerClick and autoLoginInitClickView match against the stored login type.
     */
    public static final String LOGIN_TYPE_TXWY = "txwy";
    public static final String LOGIN_TYPE_FACEBOOK = "facebook";
    public static final String LOGIN_TYPE_GOOGLE = "google";
    public static final String LOGIN_TYPE_TWITTER = "twitter";
    public static final String LOGIN_TYPE_GUEST = "guest";
    public static final String LOGIN_TYPE_PHONE_NUMBER = "phonenumber";

    public static long splashLineClick = 0;

    /**
     * Static, so it is shared by every instance of this screen. onResume clears it and skips one
     * auto sign-in pass when it is set, triggerClick clears it before re-running onResume, and the
     * guest click reads it to skip the bind prompt.
     */
    public static boolean isFromQueue = false;

    /**
     * Full-screen overlay added over the layout in initView; it is shown by the stopService
     * callback and hidden by a tap on it or by the back key.
     */
    private TxwyStopServiceLayout txwyStopServiceLayout;


    /**
     * The login view last clicked or chosen by autoLoginInitClickView; triggerClick calls
     * performClick on it to repeat that login when the queue broadcast arrives.
     */
    private View clickView;
    /**
     * Created in onCreate and handed to BillingManager for the remedy step that follows the
     * bugReport and userCenter actions.
     */
    private BillingController billingController;


    /**
     * The filters and receivers are built once in onCreate, registered in onResume and
     * unregistered in onPause; receiversRegistered records whether they are currently registered.
     */
    private IntentFilter intentFilter;
    private IntentFilter localeChangeFilter;
    private BroadcastReceiver mQueueBroadcastReceiver;
    private LocaleChangeReceiver mLocaleChangeReceiver;
    private boolean receiversRegistered;
    /**
     * Kept so gotoLogin can remove the listener from an earlier opening before adding a new one.
     */
    private FragmentManager.OnBackStackChangedListener loginBackStackListener;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The stored language is read here, before the activity has its own resources, and the
        // base context is wrapped with that locale so every string and layout resolves in it; an
        // empty string is passed to getLocale when nothing is saved.
        String language = SP.getString(newBase, Constants.LANGUAGE, "");
        LogUtil.d(TAG, "++++language------: " + language);
        super.attachBaseContext(LocaleConfigurationWrapper.wrapLocale(newBase, LocaleConfigurationWrapper.getLocale(language)));
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "--XDWayLoginActivity  onCreate--");
        Intent intent = getIntent();
        if (intent != null) {
            String dataString = intent.getDataString();
            LogUtil.d(TAG, "--dataString--: " + dataString);
            Uri uri = intent.getData();
            if (uri != null) {
                String scheme = uri.getScheme();
                String host = uri.getHost();
                LogUtil.d(TAG, "--scheme--: " + scheme);
                LogUtil.d(TAG, "--host--: " + host);
                // A link with scheme "xdg", or a link whose scheme contains "fb" and whose host is
                // "cometid", restarts the app through its launcher intent and finishes every
                // activity in this task's affinity. onCreate returns here, so no layout,
                // listeners, receivers or billing controller are created.
                if (TextUtils.equals(scheme, "xdg") || isFbDeepLink(scheme, host)) {
                    PackageManager pm = getPackageManager();
                    Intent launchIntent = pm.getLaunchIntentForPackage(getPackageName());
                    startActivity(launchIntent);
                    finishAffinity();
                    return;
                }
            }
        }
        TxwyLayout.init(this);//初始化
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //保持屏幕常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Here the fallback language is "en", while attachBaseContext falls back to an empty
        // string, so with nothing saved the two calls receive different values.
        CometUtility.setLanguage(this, (SP.getString(this, Constants.LANGUAGE, "en")));
        //键盘弹出时调整界面大小，设置成了adjustResize
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Two layouts are chosen by the platform check and the configured default language "jp",
        // and a generic content view is used otherwise. contentLayout is used below without a null
        // check, so each of these layouts needs an rl_main view.
        if (ThirdParty.isPlatform(this, "wegames")) {
            String defaultLanguage = ConfigInfoUtil.getConfigDefaultLanguage(this);
            if (TextUtils.equals("jp", defaultLanguage)) {
                setContentView(ViewFactory.getLoginLayout(this, ViewFactory.TypeView.JP_RO_LOGIN));
            } else {
                setContentView(ViewFactory.getLoginLayout(this, ViewFactory.TypeView.MAIN_LOGIN));
            }
        } else {
            setContentView(BaseLayout.getContentView(this, "third"));
        }
        // The order matters: initView fills the view fields that initClickListener reads, and both
        // receivers must exist before onResume registers them.
        initView();
        initLoginEventListener();
        initClickListener();
        initSigninWitehQueueReceiver();
        initLocaleChangeReceiver();
        billingController = new BillingController(this);
        Bundle bundle = intent.getExtras();
        // bundle中带有type时，隐藏内容区域并执行对应的操作
        if (bundle != null && bundle.getString("type", "").length() > 0) {
            contentLayout.setVisibility(View.GONE);
            String type = bundle.getString("type", "");
            if (type.equals("bugReport")) {
                CometPassport.model().bugReport(this, bundle.getString("svrId"), bundle.getString("nickname"), bundle.getString("version"));
                LogUtil.d(TAG, "问题咨询 , 开始执行补单 --start--");
                BillingManager.getInstance(this, billingController).startConnectionToRemedy();
                LogUtil.d(TAG, "问题咨询 , 开始执行补单 --end--");
            }
            if (type.equals("userCenter")) {
                CometPassport.model().userCenter(this, bundle.getString("svrId"), bundle.getString("nickname"), bundle.getString("version"));
                LogUtil.d(TAG, "用户中心 , 开始执行补单 --start--");
                BillingManager.getInstance(this, billingController).startConnectionToRemedy();
                LogUtil.d(TAG, "用户中心 , 开始执行补单 --end--");
            }
            if (type.equals("navigate")) {
                String url = bundle.getString("url");
                CometPassport.model().navigate(this, url);
            }
            if (type.equals("thirdPay")) {
                CometPassport.model().thirdPay(this, bundle.getString("svrId"), 0, 0, bundle.getString("mark"), bundle.getInt("level"), CometOptions.m_payment_delegete);
            }
        } else {
            // Terms are pushed only when Utils.isNeedTerms is true and isSpecialId is false; for
            // special ids the terms are skipped so the resume sign-in can run.
            if (Utils.isNeedTerms(this)) {//isNeedTerms:控制主界面是否显示条款提示
                if (!isSpecialId(bundle)) {//isSpecialId()：特殊ID使用自动登录不弹协议弹窗
                    LogUtil.d(TAG, "普通ID，打开条款");
                    openTerms();//显示协议弹窗UI界面
                }
            }

            Utils.setHideVirtualKey(getWindow());//隐藏虚拟按键

            if (true) {
                SP.putBoolean(this, "first_verify_obb", false);
            }

            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // isBackgroundRestricted exists from API 28, so the value is only read and logged on
            // those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                boolean backgroundRestricted = activityManager.isBackgroundRestricted();
                LogUtil.d(TAG, "XDWayLoginActivity onCreate: activityManager.isBackgroundRestricted() = " + backgroundRestricted);
            }
        }
    }

    /**
     * 协议弹窗界面
     */
    private void openTerms() {
        // Replaces whatever is in fl_content with the terms fragment and adds the change to the
        // back stack, so one back press pops it. No arguments are set, unlike the terms opened
        // from the policy link in onClick.
        XDTermsFragment terms = new XDTermsFragment();//协议弹窗界面创建
        //将Fragment的代码加入到Activity中
        FragmentManager fm = getSupportFragmentManager();//调用getSupportFragmentManager()方法得到FragmentManager
        transaction = fm.beginTransaction();//再调用beginTransaction()方法开启一个事务
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);//.设置改变fragment时使用的动画
        transaction.replace(XDHelper.getIdentifier(this, "fl_content", "id"), terms);//替换掉之前的Fragment
        transaction.addToBackStack(null);//并添加到回退栈
        //最后再调用commit()方法来完成这次事务的提交
        transaction.commit();

        // commit only schedules the transaction, so this preference is emptied before the fragment
        // may actually appear.
        SP.putString(this, Constants.SHOW_TERMS_BY_SERVER, "");
    }

    /**
     * True only when a login type is stored, the intent's autologin extra equals "true" and the
     * stored app id equals one of the three listed values. For example, type "guest", autologin
     * "true" and app id "163815" give true, while the same values without the autologin extra give
     * false. onCreate uses it to skip terms and onResume to allow sign-in despite terms.
     */
    private boolean isSpecialId(Bundle bundle) {
        LogUtil.d(TAG,"isSpecialId ");
        String inType = SP.getString(this, Constants.INTYPE, "");//登录类型
        String autologin = "";
        if (bundle != null && bundle.getString("autologin", "").length() > 0) {
            autologin = bundle.getString("autologin", "");
        }
        String m_appid = SP.getString(this, Constants.APPID, "");
        boolean isSpecial = false;
        //有登录类型，且已经选择自动登录，并且游戏id是"163814","163815","10000000"三个其中的一个，则为特殊ID
        if (!TextUtils.isEmpty(inType) && autologin.equals("true") && (m_appid.equals("163814") || m_appid.equals("163815") || m_appid.equals("10000000"))) {
            isSpecial = true;
        } else {
            LogUtil.d(TAG, "isSpecialId == false");
        }
        return isSpecial;
    }

    private boolean isFbDeepLink(String scheme, String host) {
        return !TextUtils.isEmpty(scheme) &&
                !TextUtils.isEmpty(host) &&
                TextUtils.equals(host, "cometid") &&
                scheme.contains("fb");
    }

    /**
     * 监听"SIGNIN_WITH_QUEUE"广播
     */
    private void initSigninWitehQueueReceiver() {
        // Built here but registered only in onResume. Each broadcast passes its inType extra to
        // triggerClick, which does nothing when the extra is absent.
        intentFilter = new IntentFilter("SIGNIN_WITH_QUEUE");
        mQueueBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String inType = intent.getStringExtra("inType");
                triggerClick(inType);
            }
        };
    }

    private void initLocaleChangeReceiver() {
        localeChangeFilter = new IntentFilter(Intent.ACTION_LOCALE_CHANGED);
        mLocaleChangeReceiver = new LocaleChangeReceiver();
    }

    /**
     * Repeats a login when the queue broadcast arrives. Facebook and Google first try stored
     * credentials; if those are empty they fall through to replaying clickView. For example,
     * "facebook" with an empty FACEBOOK_ID and clickView set to fblogin calls performClick, which
     * reaches the Facebook branch of onClick. The account and phone types either act on visible
     * input or re-run the resume sign-in.
     */
    private void triggerClick(String inType) {
        if (inType != null) {
            LogUtil.d(TAG, "---triggerClick---" + inType);
            if (inType.equals("facebook")) {
                LogUtil.d(TAG, "triggerClick-->facebook已经取得授权，直接登录");
                String facebookId = SP.getString(XDWayLoginActivity.this, Constants.FACEBOOK_ID, "");
                if (!TextUtils.isEmpty(facebookId)) {
                    // The return stops the fall-through, so a stored id never also replays
                    // clickView.
                    CometPassport.model().signWithFb(XDWayLoginActivity.this, facebookId, "");
                    return;
                }
            }
            if (inType.equals("google")) {
                LogUtil.d(TAG, "triggerClick-->google已经取得授权，直接登录");
                String mEmail = SP.getString(XDWayLoginActivity.this, Constants.EMAIL, "");
                if (!TextUtils.isEmpty(mEmail)) {
                    CometPassport.model().signWithGoogle(XDWayLoginActivity.this, mEmail);
                    return;
                }
            }
            if (inType.equals("guest") || inType.equals("google") || inType.equals("facebook") || inType.equals("twitter")) {
                if (clickView != null) {
                    LogUtil.d(TAG, "+++clickView,trigger submit click");
                    clickView.performClick();
                }
            }
            // When the account fragment is in fl_content its submit button is pressed so the
            // entered input is sent again. Otherwise the intent is marked for auto sign-in, the
            // type is stored and isFromQueue is cleared so the onResume call does not skip the
            // sign-in pass.
            if (inType.equals("txwy")) {
                Fragment fragment = getSupportFragmentManager().findFragmentById(XDHelper.getIdentifier(XDWayLoginActivity.this, "fl_content", "id"));
                if (fragment != null && fragment instanceof XDLoginFragment) {
                    LogUtil.d(TAG, "+++txwy account login,trigger submit click");
                    ((XDLoginFragment) (fragment)).btnSubmit.performClick();
                } else {
                    LogUtil.d(TAG, "triggerClick-->txwy-->use token login");
                    getIntent().putExtra("autologin", "true");
                    SP.putString(this, Constants.INTYPE, inType);
                    isFromQueue = false;
                    onResume();
                }
            }

            if (inType.equals("phonenumber")) {
                // Both temporary values are read with isEmpty, so they must be non-null strings.
                // When either is empty the token path is used, as for the account type.
                String number = CometUtility.tempPhoneNumber;
                String code = CometUtility.tempCode;
                if (number.isEmpty() || code.isEmpty()) {
                    LogUtil.d(TAG, "triggerClick-->phonenumeber-->use token login");
                    getIntent().putExtra("autologin", "true");
                    SP.putString(this, Constants.INTYPE, inType);
                    isFromQueue = false;
                    onResume();
                } else {
                    LogUtil.d(TAG, "number:" + number);
                    CometPassport.model().signInWithPhoneNumber(this, number, code);
                    // Clearing both values after use sends a later broadcast down the token path
                    // instead of reusing the same number and code.
                    CometUtility.tempPhoneNumber = "";
                    CometUtility.tempCode = "";
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String loginTypeEntry = XDHelper.getFacebookOrTwitter(this, "txwy_login_facebook_or_twitter");

        LogUtil.d(TAG, "loginTypeEntry: " + loginTypeEntry);
        if (TextUtils.equals(loginTypeEntry, LOGIN_TYPE_TWITTER) &&
                (requestCode == TwitterHelper.getInstance().getTwitterAuthClient().getRequestCode())) {
            TwitterHelper.getInstance().getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
        } else if (!FacebookHelper.model().onActivityResult(this, requestCode, resultCode, data)) {
            GoogleHelper.onActivityResult(this, requestCode, resultCode, data);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (!XDHelper.isDoubleClick()) {
            if (id == XDHelper.getIdentifier(this, "iv_login", "id") || id == XDHelper.getIdentifier(this, "login_account_btn_layout_id", "id")) {
                gotoLogin();

            } else if (id == XDHelper.getIdentifier(this, "iv_guest_login", "id") || id == XDHelper.getIdentifier(this, "login_guest_btn_layout_id", "id")) {
                LogUtil.d(TAG, "点击游客登录");
                // With "has_guest" set to "true" the guest login stores type "guest" and goes
                // through GoogleHelper.getUsername, the same call the Google button makes, and
                // clickView is not recorded in this branch.
                if (XDHelper.getThirdParty(XDWayLoginActivity.this, "has_guest").equals("true")) {
                    SP.putString(XDWayLoginActivity.this, Constants.LOGIN_TYPE, "guest");
                    GoogleHelper.getUsername(XDWayLoginActivity.this);
                } else {
                    boolean isAlert = Utils.alertGuest(XDWayLoginActivity.this);
                    CometUtility.setVerifycodeListener(this);
                    // The bind prompt appears only when Utils.alertGuest asks for it and the click
                    // did not come from the queue. A queue-driven click signs in as guest straight
                    // away.
                    if (isAlert && !isFromQueue) {//isFromQueue：判断当前游戏是否是排队启动游戏的
                        LogUtil.d(TAG, "提示用户绑定");
                        alertDialog(this);
                    } else {
                        LogUtil.d(TAG, "不提示用户绑定");
                        CometPassport.model().signWithGuest(XDWayLoginActivity.this, "", "");
                    }
                    clickView = v;
                }
            } else if (id == XDHelper.getIdentifier(this, "iv_gg_login", "id")) {
                SP.putString(XDWayLoginActivity.this, Constants.LOGIN_TYPE, "google");
                GoogleHelper.getUsername(XDWayLoginActivity.this);
                clickView = v;
            } else if (id == XDHelper.getIdentifier(this, "iv_fb_login", "id")) {
                FacebookHelper.islogin = true;

                FacebookHelper.model().doLogin(XDWayLoginActivity.this);
                clickView = v;
            } else if (id == XDHelper.getIdentifier(this, "iv_twitter_login", "id")) {
                TwitterHelper.getInstance().login(this);
                clickView = v;
            } else if (id == XDHelper.getIdentifier(this, "btn_close", "id")) {
                // The sign-in delegate, if one is set, is told before the screen finishes.
                if (CometOptions.m_signin_delegete != null) {
                    LogUtil.d("XDWayLoginActivity", "sdk txwyDidPassport start");
                    CometOptions.m_signin_delegete.txwyDidPassport();
                    LogUtil.d("XDWayLoginActivity", "sdk txwyDidPassport end");
                }
                finish();
            } else if (id == XDHelper.getIdentifier(this, "tv_forget_password", "id")) {
                goToWebShow();
            } else if (id == XDHelper.getIdentifier(this, "button_twitter_login", "id")) {

            } else if (logo != null && id == logo.getId() || loginTips != null && id == loginTips.getId()) {
                LogUtil.d(TAG, "点击登录提示");
                splashClick();

                // SDK_INT greater than P means API 29 and above; on older versions the tap only
                // runs splashClick.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    LogUtil.d(TAG, "initLogUtilClip");
                    CometPassport.initLogUtilClip(XDWayLoginActivity.this);
                }
            } else if (id == XDHelper.getIdentifier(this, "tv_policy_terms", "id")) {
                LogUtil.d(TAG, "点击政策&条款入口");
                XDTermsFragment terms = new XDTermsFragment();//创建fragment对象

                // 传递参数
                Bundle bundle = new Bundle();
                // Unlike openTerms, this terms fragment gets isUserCenter set to true.
                bundle.putBoolean("isUserCenter", true);
                terms.setArguments(bundle);

                // 将Fragment的代码加入到Activity中
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.replace(XDHelper.getIdentifier(this, "fl_content", "id"), terms);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        }
    }

    /**
     * The positive button signs in as guest and the negative one only dismisses. Outside touches
     * do not close the dialog, but the back key still cancels it. The context is cast to Activity,
     * so callers must pass an activity, as onClick does.
     */
    private void alertDialog(Context mContext) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        builder.setTitle(mContext.getString(getIdentifier("GUEST_FIRST_LOGON_INFO", "string")))
                .setMessage(mContext.getString(getIdentifier("GUEST_FIRST_LOGON_TEXT", "string")))
                .setPositiveButton(mContext.getString(getIdentifier("GUEST_FIRST_LOGON_LOGIN", "string")), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        CometPassport.model().signWithGuest((Activity) mContext, "", "");
                    }
                })
                .setNegativeButton(mContext.getString(getIdentifier("GUEST_FIRST_LOGON_CANEL", "string")), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();
    }

    /**
     * Looks the name up in this package's resources; a missing name returns 0, and getString then
     * throws Resources.NotFoundException.
     */
    private int getIdentifier(String name, String defType) {
        return getApplicationContext().getResources().getIdentifier(name, defType, getPackageName());
    }

    /**
     * 进入登录界面
     */
    private void gotoLogin() {
        // When the config opens the login page as HTML, no fragment or listener is set up.
        if (ConfigInfoUtil.isOpenLoginHtml(this)) {
            CometUtility.openPhoneNumberHtml(this);
        } else {
            final FragmentManager mFragmentManager = getSupportFragmentManager();
            // One listener for the screen: the one added by an earlier opening is removed first.
            mFragmentManager.removeOnBackStackChangedListener(loginBackStackListener);
            mFragmentManager.addOnBackStackChangedListener(loginBackStackListener = new FragmentManager.OnBackStackChangedListener() {

                @Override
                public void onBackStackChanged() {
                    // While the login fragment is visible the content area is made INVISIBLE,
                    // which keeps its space in the layout. It becomes VISIBLE again only once the
                    // back stack is empty. For example, opening the login gives count 1 and hides
                    // it, and one back press gives count 0 and shows it.
                    int count = mFragmentManager.getBackStackEntryCount();//BackStackEntry计数
                    if (xdloginfragment.isVisible()) {
                        contentLayout.setVisibility(View.INVISIBLE);
                    } else if (count == 0) {
                        contentLayout.setVisibility(View.VISIBLE);
                    }
                }
            });
            transaction = mFragmentManager.beginTransaction();
            xdloginfragment = new XDLoginFragment();//初始化一个fragment对象
            transaction.setTransition(FragmentTransaction.TRANSIT_NONE);//设置无动画
            transaction.replace(XDHelper.getIdentifier(this, "fl_content", "id"), xdloginfragment);//替换fragment
            // Adding to the back stack lets the back key pop the login fragment and fires the
            // listener above.
            transaction.addToBackStack(null);//将变化添加到本地事务（通过FragmentManager中的addOnBackStackChangedListener监听事物变化，可以实现返回键的监听）
            transaction.commit();
        }
    }

    /***
     * 初始化参数
     */
    private void initView() {
        main = (RelativeLayout) findViewById(XDHelper.getIdentifier(this, "main", "id"));//找到id为main的RelativeLayout
        contentLayout = (RelativeLayout) findViewById(XDHelper.getIdentifier(this, "rl_main", "id"));//找到id为rl_main的RelativeLayout
        twitterLogin = (ImageView) findViewById(XDHelper.getIdentifier(this, "iv_twitter_login", "id"));
        fblogin = (ImageView) findViewById(XDHelper.getIdentifier(this, "iv_fb_login", "id"));
        gglogin = (ImageView) findViewById(XDHelper.getIdentifier(this, "iv_gg_login", "id"));
        yklogin = (ImageView) findViewById(XDHelper.getIdentifier(this, "iv_guest_login", "id"));

        xdlogin = (ImageView) findViewById(XDHelper.getIdentifier(this, "iv_login", "id"));
        guestBtnLayoutView = findViewById(XDHelper.getIdentifier(this, "login_guest_btn_layout_id", "id"));
        accountBtnLayoutView = findViewById(XDHelper.getIdentifier(this, "login_account_btn_layout_id", "id"));

        close = (RelativeLayout) findViewById(XDHelper.getIdentifier(this, "btn_close", "id"));
        logo = (ImageView) findViewById(XDHelper.getIdentifier(this, "iv_logo", "id"));
        loginTips = (TextView) findViewById(XDHelper.getIdentifier(this, "login_tips", "id"));
        forgetPwd = (TextView) findViewById(XDHelper.getIdentifier(this, "tv_forget_password", "id"));
        tvPolicyTerms = (TextView) findViewById(XDHelper.getIdentifier(this, "tv_policy_terms", "id"));
        // The close button stays visible only when "txwysdk_main_close" is configured as "true";
        // any other value hides it.
        if (!(XDHelper.getThirdParty(XDWayLoginActivity.this, "txwysdk_main_close").equals("true"))) {//接收主界面关闭页面配置
            if (close != null) {
                close.setVisibility(View.GONE);
            }
        }


        // The overlay is added on top of the content at full size and starts hidden; a tap
        // anywhere on it hides it again.
        txwyStopServiceLayout = new TxwyStopServiceLayout(this);
        txwyStopServiceLayout.setVisibility(View.GONE);
        txwyStopServiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txwyStopServiceLayout.setVisibility(View.GONE);
            }
        });
        addContentView(txwyStopServiceLayout, new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT));

    }

    /**
     * Returns the clipboard text only when it starts with the fixed "LoginXDOauth" prefix, and an
     * empty string otherwise. For example, "LoginXDOauthABC" is kept and "hello" gives "".
     */
    private String getTestToken() {
        String clipboardContent = Utils.getClipboardContent(this);
        if (TextUtils.isEmpty(clipboardContent) || !clipboardContent.startsWith("LoginXDOauth")) {
            clipboardContent = "";
        }
        return clipboardContent;
    }

    /**
     * Has two modes. A clipboard token turns on log output and signs in with that token. Without a
     * token, the app-check page opens only if log output is already on; otherwise the tap does
     * nothing. So a first tap with a token enables logging, and later taps without one open the
     * check page.
     */
    private void splashClick() {
        LogUtil.d(TAG, "splashClick");
        String testToken = getTestToken();
        if (!TextUtils.isEmpty(testToken)) {//剪贴板中有测试token时，直接用token登录
            LogUtil.isOutLog = true;
            CometPassport.model().testTokenSignin(this, testToken);
        } else if (LogUtil.isOutLog) {
            String m_appid = SP.getString(this, Constants.APPID, "");//游戏id
            String m_fuid = SP.getString(this, Constants.FUID, "");//fuid
            String m_fackbook_app_id = XDHelper.getThirdParty(this, "facebook_app_id");//facebook登录id
            int ver = CometOptions.version;//游戏版本号
            String tapjoy_id = "";
            String trackid = XDHelper.getThirdParty(this, "ga_trackingId");//ga_trackingId
            String ChartboostID = "";
            String dev_id = DeviceHelper.getDeviceID(this);//设备id
            String AFDev = XDHelper.getThirdParty(this, "txwysdk_appflyer");//游戏的AF_key
            String tyrantID = XDHelper.getThirdParty(this, "txwysdk_tyrant");//gameid Tyrant_id
            String metapsID = "";
            String kakao_appKey = XDHelper.getThirdParty(this, "kakao_app_key");//kakao_app_key:kakao登录key
            String cafe_id = XDHelper.getThirdParty(this, "cafe_id");//cafe_id:cafe登录id
            String wegames_game_code = XDHelper.getThirdParty(this, "wegames_game_code");//wegames_game_code：wegames分配的gamecode.
            String twitter_id = XDHelper.getThirdParty(this, "com.twitter.sdk.android.CONSUMER_KEY");//com.twitter.sdk.android.CONSUMER_KEY:twitter登录id
            String line_channel_id = XDHelper.getThirdParty(this, "line_channel_id");//line_channel_id:line登录id
            String facebookSdkVersion = FacebookSdk.getSdkVersion();//获取facebook 版本号
            String firebaseMessageVersion = ThirdParty.getFirebaseMessageVer();//获取firebaseMessage 版本号
            String firebaseVerson = ThirdParty.getFirebaseVer(this);//获取firebase 版本号
            String appsflyerVerson = ThirdParty.getAppsflyerVer(this);//获取appsflyer 版本号
            String deviceToken = CometPassport.getFirebaseToken(this);//firebase token
            // Locale.CHINESE fixes the formatting locale, and ver fills the only %d. The
            // talkingdata slot always receives an empty string. Only the package name, tracking
            // id, SDK version, device id, tapjoy, Chartboost, AF key, tyrant, metaps, Facebook SDK
            // version, message version and device token are URL-encoded; the other values are
            // inserted as read.
            String get = String.format(Locale.CHINESE, "appid=%s&facebookappid=%s&ver=%d&talkingdata=%s&fuid=%s&packagename=%s&gatrackerid=%s&sdkver=%s&device_id=%s&tapjoy=%s&InternalAD=Support&ChartboostID=%s&appsflyerid=%s&ShortCut=Support&tyrant=%s&metaps=%s&kakao_appKey=%s&cafe_id=%s&wegames_game_code=%s&twitter_id=%s&line_channel_id=%s&FacebookSdkVersion=%s&firebaseMessageVersion=%s&appsflyerVersion=%s&firebaseVersion=%s&device_token=%s",
                    m_appid, m_fackbook_app_id, ver, "", m_fuid,
                    CometUtility.urlencode(getPackageName()),
                    CometUtility.urlencode(trackid),
                    CometUtility.urlencode(CometPassport.SDK_Ver),
                    CometUtility.urlencode(dev_id),
                    CometUtility.urlencode(tapjoy_id),
                    CometUtility.urlencode(ChartboostID),
                    CometUtility.urlencode(AFDev),
                    CometUtility.urlencode(tyrantID),
                    CometUtility.urlencode(metapsID),
                    kakao_appKey, cafe_id, wegames_game_code, twitter_id, line_channel_id, CometUtility.urlencode(facebookSdkVersion),
                    CometUtility.urlencode(firebaseMessageVersion), appsflyerVerson, firebaseVerson, CometUtility.urlencode(deviceToken));

            get = CometUtility.setPost(XDWayLoginActivity.this, get);

            // The query goes to the internal/appcheck path on the host from CometOptions.getHost
            // and opens in the in-app web view under the "url" key.
            String url = String.format(Locale.CHINESE, "https://%s/internal/appcheck?%s", CometOptions.getHost(this), get);


            LogUtil.d_permission(TAG, "url" + url);
            Bundle bundle = new Bundle();

            bundle.putString("url", url);
            CometUtility.webView(this, bundle);
        }


    }

    private void initLoginEventListener() {
        // When the model reports that the service is stopped, its message fills the overlay and
        // the overlay is shown. The null check covers a callback that arrives before initView has
        // created the overlay.
        CometPassport.model().setILoginEventListener(new ILoginEventListener() {
            @Override
            public void stopService(String message) {
                if (txwyStopServiceLayout != null) {
                    txwyStopServiceLayout.setMessage(message);
                    txwyStopServiceLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /***
     * 点击事件
     */
    private void initClickListener() {
        // Image buttons and the guest layout get a touch listener for the press-scaling effect.
        // The account layout, policy link, close button, logo, forgot-password link and tips text
        // get click listeners only, so they do not scale.
        if (twitterLogin != null) {
            twitterLogin.setOnClickListener(this);
            twitterLogin.setOnTouchListener(this);
        }
        if (fblogin != null) {//Facebook登录按钮
            fblogin.setOnClickListener(this);
            fblogin.setOnTouchListener(this);
        }

        if (gglogin != null) {//Google登录按钮
            gglogin.setOnClickListener(this);
            gglogin.setOnTouchListener(this);
        }

        if (guestBtnLayoutView != null) {//游客登录按钮
            guestBtnLayoutView.setOnClickListener(this);
            guestBtnLayoutView.setOnTouchListener(this);
        }

        if (accountBtnLayoutView != null) {//账户登录
            accountBtnLayoutView.setOnClickListener(this);
        }

        if (yklogin != null) {
            yklogin.setOnClickListener(this);
            yklogin.setOnTouchListener(this);
        }

        if (xdlogin != null) {
            xdlogin.setOnClickListener(this);
            xdlogin.setOnTouchListener(this);
        }

        if (tvPolicyTerms != null) {
            tvPolicyTerms.setOnClickListener(this);
        }

        if (close != null) {
            close.setOnClickListener(this);
        }
        if (logo != null) {
            logo.setOnClickListener(this);
        }
        if (forgetPwd != null) {
            forgetPwd.setOnClickListener(this);
        }
        if (loginTips != null) {
            loginTips.setOnClickListener(this);
        }
    }

    /**
     * Builds the forgot-password URL from the stored app id, device id, advertising id and
     * language, encoding all but the app id, and opens it in the in-app web view in the same way
     * as splashClick.
     */
    public void goToWebShow() {
        String device_id = DeviceHelper.getDeviceID(this);

        String appid = SP.getString(this, Constants.APPID, "");
        String ad_id = SP.getString(this, Constants.ADVERTISING_ID, "");

        String url = String.format(Locale.CHINESE, "https://%s?appid=%s&deviceid=%s&adid=%s&l=%s",
                CometOptions.getForgetPasswordHost(this),
                appid,
                CometUtility.urlencode(device_id),
                CometUtility.urlencode(ad_id),
                CometUtility.urlencode(SP.getString(this, Constants.LANGUAGE, "")));
        Bundle bundle = new Bundle();

        bundle.putString("url", url);
        CometUtility.webView(this, bundle);
    }

    /***
     * 重写返回方法
     */
    @Override
    public void onBackPressed() {
        // Checks are made in order: a visible stop-service overlay is hidden first and consumes
        // the key. Then BackHandlerHelper may consume it; in that case the delegate is notified
        // only when the current fragment is not the terms fragment and "txwy_back_need_did" is
        // "true". Otherwise the key goes either to the default handling or to a quit dialog.
        LogUtil.d(TAG, "onBackPressed0");
        if (txwyStopServiceLayout != null && txwyStopServiceLayout.getVisibility() == View.VISIBLE) {
            txwyStopServiceLayout.setVisibility(View.GONE);
            return;
        }
        boolean consume = BackHandlerHelper.handleBackPress(this);
        if (consume) {
            LogUtil.d(TAG, "onBackPressed1");
            Fragment curFragment = getSupportFragmentManager().findFragmentById(XDHelper.getIdentifier(this, "fl_content", "id"));
            if (!(curFragment != null && curFragment instanceof XDTermsFragment)) {
                if (TextUtils.equals(XDHelper.getThirdParty(this, "txwy_back_need_did"), "true") && CometOptions.m_signin_delegete != null) {
                    LogUtil.d("XDWayLoginActivity", "sdk txwyDidPassport start");
                    CometOptions.m_signin_delegete.txwyDidPassport();
                    LogUtil.d("XDWayLoginActivity", "sdk txwyDidPassport end");
                }
            }
        } else {
            // With "txwy_login_backpressed_no_dialog" set to "true", the default back handling
            // runs without asking.
            if (XDHelper.getThirdParty(this, "txwy_login_backpressed_no_dialog").equals("true")) {
                super.onBackPressed();
            } else {
                Dialog alertDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT).
                        setMessage(getString(XDHelper.getIdentifier(this, "MSG_QUIT_ALERT_INFO", "string"))).
                        setPositiveButton(getString(XDHelper.getIdentifier(this, "ERROR_CONFIRM", "string")), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Confirming sends the user to the home screen through a HOME
                                // intent instead of finishing this activity; the negative button
                                // does nothing beyond closing the dialog.
                                Intent intent = new Intent(Intent.ACTION_MAIN);
                                intent.addCategory(Intent.CATEGORY_HOME);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                XDWayLoginActivity.this.startActivity(intent);
                            }
                        }).
                        setNegativeButton(getString(XDHelper.getIdentifier(this, "MESSAGE_UPDATE_CANCEL", "string")), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).
                        create();
                alertDialog.show();
            }
        }
    }

    @Override
    protected void onResume() {
        LogUtil.d(TAG, "---onResume---");
        super.onResume();

        // Receivers are registered on resume and removed in onPause, so they listen only while
        // this screen is in the foreground. onResume run again by triggerClick, while resumed,
        // leaves them registered once.
        if (!receiversRegistered) {
            receiversRegistered = true;
            //适配安卓8.0（针对8.0以上的版本适用）
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                registerReceiver(mQueueBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                registerReceiver(mLocaleChangeReceiver, localeChangeFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(mQueueBroadcastReceiver, intentFilter);
                registerReceiver(mLocaleChangeReceiver, localeChangeFilter);
            }
        }

        // A set queue flag suppresses exactly one sign-in pass and is cleared, so the next resume
        // runs normally.
        if (XDWayLoginActivity.isFromQueue) {
            XDWayLoginActivity.isFromQueue = false;
        } else {
            //登录的类型
            String inType = SP.getString(this, Constants.INTYPE, "");
            LogUtil.d(TAG, "------登录类型---：" + inType);
            Intent intent = getIntent();
            Bundle bundle = intent.getExtras();
            String autologin = "";
            if (bundle != null && bundle.getString("autologin", "").length() > 0) {
                autologin = bundle.getString("autologin", "");
            }

            // Auto sign-in needs a stored login type and the intent's autologin extra equal to
            // "true". It is also held back when terms are required for a non-special id, or when
            // the stored cancel-auto-login flag is true.
            if (!TextUtils.isEmpty(inType) && autologin.equals("true")) {
                if(!isSpecialId(bundle) && Utils.isNeedTerms(this)){//isNeedTerms:控制主界面是否显示条款提示
                    LogUtil.d(TAG,"not specialId and needTerms, return!");
                }else{
                    LogUtil.d(TAG, "------autologin---：" + inType);
                    //是否取消自动登录
                    boolean cancelAutoLogin = SP.getBoolean(this, Constants.CANCLE_AUTO_LOGIN, false);
                    if (cancelAutoLogin) {
                        LogUtil.d(TAG, "------cancelAutoLogin---：" + cancelAutoLogin);
                    } else {
                        LogUtil.d(TAG, "------begin autologin---inType：" + inType);

                        // Choosing clickView first lets a later queue broadcast replay the
                        // matching button if this sign-in ends up queued.
                        autoLoginInitClickView(inType);

                        switch (inType) {
                            case LOGIN_TYPE_GUEST:
                            case LOGIN_TYPE_GOOGLE:
                            case LOGIN_TYPE_FACEBOOK:
                            case LOGIN_TYPE_TWITTER:
                            case LOGIN_TYPE_TXWY:
                            case LOGIN_TYPE_PHONE_NUMBER:
                                // A stored UID of 0 is treated as absent and the token UID is used
                                // instead; for example, UID 0 with token UID 42 signs in with 42.
                                int uid = SP.getInt(this, Constants.UID, 0);
                                if (uid == 0) {
                                    uid = SP.getInt(this, Constants.TOKEN_UID, 0);
                                }
                                String token = SP.getString(this, Constants.TOKEN, "");
                                CometPassport.model().autoSignin(this, inType, uid, token);
                                break;
                            // This case signs in with the stored openid and username instead of a
                            // token.
                            case "xindong":
                                String openid = SP.getString(this, Constants.XD_OPENID, "");
                                String username = SP.getString(this, Constants.LOGIN_UNAME, "");
                                CometPassport.model().xinDong(this, openid, username);
                                break;
                            // This case signs in with the stored username and password, and only
                            // when both are non-empty.
                            case "wegames":
                                String username2 = SP.getString(this, Constants.LOGIN_UNAME, "");
                                String password = SP.getString(this, Constants.LOGIN_PASSWORD_TEXT, "");
                                if (!TextUtils.isEmpty(password)) {
                                    // A stored password shorter than 32 characters is treated as
                                    // plain text and hashed; 32 characters or more is sent as
                                    // stored. For example, "secret" (6 characters) becomes md5 of
                                    // its URL-encoded form, while a 32-character hex digest passes
                                    // unchanged.
                                    if (password.length() < 32) {
                                        password = CometUtility.md5(CometUtility.urlencode(password));//密码加密
                                    }
                                }
                                if (!TextUtils.isEmpty(username2) && !TextUtils.isEmpty(password)) {
                                    CometPassport.model().signIn(this, username2, password, "", "", 0, "");//登录服务器
                                }
                                break;
                            // Unknown login types do nothing after clickView has been prepared.
                            default:
                                break;
                        }
                    }
                }

            } else {
                LogUtil.d(TAG, "inType isEmpty or autologin is false , return!");
            }
        }

    }

    /**
     * For guest, the image button is preferred and the layout view is used when the button is
     * missing. Google, Facebook and Twitter map straight to their buttons, which may be null.
     * Other types leave clickView as it was.
     */
    private void autoLoginInitClickView(String inType) {
        switch (inType) {
            case LOGIN_TYPE_GUEST:
                if (yklogin != null) {
                    clickView = yklogin;
                } else if (guestBtnLayoutView != null) {
                    clickView = guestBtnLayoutView;
                }
                break;
            case LOGIN_TYPE_GOOGLE:
                clickView = gglogin;
                break;
            case LOGIN_TYPE_FACEBOOK:
                clickView = fblogin;
                break;
            case LOGIN_TYPE_TWITTER:
                clickView = twitterLogin;
                break;
            default:
                break;

        }

    }

    /***
     * 页面暂停时移除广播
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Resetting the flag lets the next onResume register both receivers again.
        receiversRegistered = false;
        if (mQueueBroadcastReceiver != null) {
            unregisterReceiver(mQueueBroadcastReceiver);
        }

        if (mLocaleChangeReceiver != null) {
            unregisterReceiver(mLocaleChangeReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The six login views shrink to 0.93 of their size while pressed and return to full size
        // on release. Returning false leaves the event unconsumed, so the click listener still
        // receives the tap.
        switch (event.getAction()) {
            //当手指按住图片时，将图片缩小为原来的0.93倍
            case MotionEvent.ACTION_DOWN:
                if ((twitterLogin != null && v.getId() == twitterLogin.getId()) ||
                        (fblogin != null && v.getId() == fblogin.getId()) ||
                        (gglogin != null && v.getId() == gglogin.getId()) ||
                        (xdlogin != null && v.getId() == xdlogin.getId()) ||
                        (yklogin != null && v.getId() == yklogin.getId()) ||
                        (guestBtnLayoutView != null && v.getId() == guestBtnLayoutView.getId())
                        ) {
                    v.setScaleX(0.93f);
                    v.setScaleY(0.93f);
                }
                break;
            //当手指抬起时，将图片恢复原来大小
            case MotionEvent.ACTION_UP:
                if ((twitterLogin != null && v.getId() == twitterLogin.getId()) ||
                        (fblogin != null && v.getId() == fblogin.getId()) ||
                        (gglogin != null && v.getId() == gglogin.getId()) ||
                        (xdlogin != null && v.getId() == xdlogin.getId()) ||
                        (yklogin != null && v.getId() == yklogin.getId()) ||
                        (guestBtnLayoutView != null && v.getId() == guestBtnLayoutView.getId())
                        ) {
                    v.setScaleX(1.0f);
                    v.setScaleY(1.0f);
                }
                break;
            default:
                break;
        }
        return false;
    }

}
