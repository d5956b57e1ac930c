package com.soldevel.passport.xdsdk.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.sdk.billing.SkuDetails;
import com.soldevel.passport.xdsdk.CometOptions;
import com.soldevel.passport.xdsdk.CometPassport;
import com.soldevel.passport.xdsdk.CometUtility;
import com.soldevel.passport.xdsdk.Constants;
import com.soldevel.passport.xdsdk.IVerifyListener;
import com.soldevel.passport.xdsdk.IWebLoginListener;
import com.soldevel.passport.xdsdk.XDHelper;
import com.soldevel.passport.xdsdk.ui.TxwyNoNetworkLayout;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.SP;
import com.soldevel.passport.xdsdk.wight.CustomProgressDialog;

import java.util.Locale;

/**
 * onBackPressed returns true when it consumed the event, either by an in-page history step or by
 * the RET_WEB_STEP argument, and false after popping this fragment off the back stack.
 */
public class WebViewsShow extends BaseFragment implements View.OnClickListener, FragmentBackHandler {


    /**
     * Assigned in init; onJustWebview and onJustWebviewTransparent do nothing while it is still
     * null, so init has to run before them.
     */
    private WebView mWebView;
    /**
     * Start URL from the arguments; onBackPressed compares the WebView's current URL against it to
     * decide whether back stays inside the page.
     */
    private String url;
    /**
     * Title bar text: set to "Loading..." when a page starts and to the page title when it
     * finishes.
     */
    private TextView webTittle;
    /**
     * Created only when justWebview is false, so it stays null in the headerless mode and
     * onPageFinished checks it before dismissing.
     */
    private Dialog mDialog;
    /**
     * Root layout inflated in onCreateView; init, the header helpers and the no-network overlay
     * all look up or add children through it.
     */
    private LinearLayout view;

    /**
     * Read from the "webType" argument in init; Bundle.getInt gives 0 when the key is absent.
     */
    private int webType;
    /**
     * Request code for the page's file chooser; onActivityResult only forwards results carrying
     * this code to onActivityResultAboveL.
     */
    private static final int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * Pending file-input callback handed over by the page; it is answered once with the picked
     * URIs or null, then cleared so a later result finds nothing pending.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;

    private static final String TAG = "WebViewShow";

    /**
     * Overlay made visible by the load, SSL and resource error callbacks; a tap on it runs back().
     */
    private TxwyNoNetworkLayout noNetworkLayout;

    /**
     * Chosen by the constructor and never changed afterwards; true hides the header and skips the
     * loading dialog and the white background.
     */
    private boolean justWebview=false;

    /**
     * Null unless the captcha constructor was used; the sdk_web_captcha branch only submits a code
     * when it is set.
     */
    private IVerifyListener iVerifyListener = null;
    /**
     * Null unless the web-login constructor was used; sdk_web_login requests are ignored while it
     * is null.
     */
    private IWebLoginListener iWebLoginListener = null;


    /**
     * Leaves justWebview false, so the page gets the header, the loading dialog and a white
     * background.
     */
    public WebViewsShow() {
    }

    public WebViewsShow(boolean justWebview) {
        this.justWebview = justWebview;
    }

    /**
     * Each constructor sets at most one listener, so a single instance never has both the captcha
     * listener and the web-login listener.
     */
    public WebViewsShow(boolean justWebview, IVerifyListener iVerifyListener) {
        this.justWebview = justWebview;
        this.iVerifyListener = iVerifyListener;
    }

    public WebViewsShow(boolean justWebview, IWebLoginListener mIWebLoginListener) {
        this.justWebview = justWebview;
        this.iWebLoginListener = mIWebLoginListener;
    }

    /**
     * The order of steps matters: go fullscreen, inflate, wire the back and close buttons, run
     * init (which needs view), then hide the header (which needs mWebView from init), and finally
     * add the overlay.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        //隐藏状态栏
        getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Layout and ids are resolved by name through XDHelper.getIdentifier instead of generated
        // R constants.
        view = (LinearLayout) inflater.inflate(XDHelper.getIdentifier(getActivity(), "txwy_webview_show", "layout"), container, false);
        view.findViewById(XDHelper.getIdentifier(getActivity(), "back", "id")).setOnClickListener(this);
        view.findViewById(XDHelper.getIdentifier(getActivity(), "close", "id")).setOnClickListener(this);
        init();
        // Must come after init, because onJustWebview returns without doing anything while
        // mWebView is still null.
        if (justWebview) {
            //去除头部和背景
            onJustWebview();
        }
        // Created after init has already started the first load; the error callbacks check this
        // field for null before using it.
        noNetworkLayout = new TxwyNoNetworkLayout(getActivity());
        noNetworkLayout.setVisibility(View.GONE);
        noNetworkLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // Index 0 puts the overlay ahead of the header and the WebView in the LinearLayout's child
        // order.
        view.addView(noNetworkLayout, 0);
        return view;
    }


    /**
     * 去除头部和背景
     */
    private void onJustWebview () {
        // The header is hidden only if the layout has one. The WebView gets a tinted background,
        // and setAlpha then sets that background drawable's alpha to 40 out of 255.
        if (null != view && null != mWebView) {
            View headView = view.findViewById(XDHelper.getIdentifier(getActivity(), "head", "id"));
            if (null != headView) {
                headView.setVisibility(View.GONE);
            }
            mWebView.setBackgroundColor(0X7D000000);
            mWebView.getBackground().setAlpha(40);
        }
    }
    /**
     * transparent background with header hidden
     */
    private void onJustWebviewTransparent() {
        if (null != view && null != mWebView) {
            View headView = view.findViewById(XDHelper.getIdentifier(getActivity(), "head", "id"));
            if (null != headView) {
                headView.setVisibility(View.GONE);
            }
            view.setBackgroundColor(Color.TRANSPARENT);
            mWebView.getBackground().setAlpha(0);
        }
    }
    /**
     * Preconditions: view is already inflated and the arguments bundle is set, since it calls
     * getArguments().getInt and getString on it. It ends by starting the first load.
     */
    private void init() {
        // The dialog can be cancelled with back but not by touching outside, and onPageFinished
        // dismisses it once the first page is done.
        if (!justWebview) {
            //loading组件
            mDialog = CustomProgressDialog.createLoadingDialog(this.getActivity(),
                    this.getResources().getString(
                            XDHelper.getIdentifier(
                                    this.getActivity(),
                                    "MSG_LOADING",
                                    "string")));
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.show();
            //背景色
            view.setBackgroundColor(Color.WHITE);
        }
        //标题栏
        webTittle = (TextView) view.findViewById(XDHelper.getIdentifier(getActivity(), "txwy_xd_tv_web", "id"));

        //内容区
        mWebView = (WebView) view.findViewById(XDHelper.getIdentifier(getActivity(), "wv_webview_show", "id"));
        // JavaScript, window opening, DOM storage and database are enabled for the hosted pages;
        // LOAD_NO_CACHE makes every load fetch from the network.
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);//启用JS脚本
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setDatabaseEnabled(true);
        mWebView.getSettings().setDomStorageEnabled(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setUseWideViewPort(true);
        //透明背景
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setWebViewClient(new WebViewClient() {
            /**
             * 对浏览器跳转事件进行拦截。
             */
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String overrideUrl) {
                final String logHead = "shouldOverrideUrlLoading()>> ";
                Uri uri = Uri.parse(overrideUrl);
                LogUtil.d(TAG, logHead + "uri:  " + uri.toString());
                // Only the matching uses the lowercased copy. Values taken later from uri or
                // uri.toString() keep their original case.
                if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_close") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_webview_close");
                    getActivity().finish();
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_web_game_quit") >= 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_web_game_quit");
                    //游戏退出
                    //退出时，回收用户数据
                    SDKTxwyPassport.signOut(getActivity());

                    //退出游戏
                    CometPassport.exist();
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_payment_callback") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_payment_callback");
                    // The activity is finished with RESULT_OK before the payment delegate is
                    // notified, and the delegate receives null instead of SkuDetails.
                    Intent intent = new Intent();
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                    LogUtil.d(TAG, "sdk txwyDidPay start");
                    if (CometOptions.m_payment_delegete != null) {
                        CometOptions.m_payment_delegete.onPayment(null);
                    }
                    LogUtil.d(TAG, "sdk txwyDidPay end");
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_question_callback") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_question_callback");
                    Intent intent = new Intent();
                    getActivity().setResult(Activity.RESULT_OK, intent);
                    getActivity().finish();
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_bind_phone?platform_uid=") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_bind_phone?platform_uid=");
                    String uriString = uri.toString();
                    int start = uriString.indexOf("=");
                    String platform_uid = uriString.substring(start + 1);
                    SP.putString(getActivity(), Constants.WEGAMES_PLATFORM_UID, platform_uid);
                    Intent intent = new Intent();
                    intent.setAction("PASSPORT_UPDATED");
                    if (null != getActivity()) {
                        getActivity().sendBroadcast(intent);
                    }
                    LogUtil.d(TAG, "-WebViewsShow---Platform_uid: " + platform_uid);
                    LogUtil.d(TAG, "-WebViewsShow-sendBroadcast-- Action: PASSPORT_UPDATED");
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://switch_cafe_widget") == 0) {
                    //控制栏开启关闭   switch_cafe_widget
                    LogUtil.i(TAG, logHead + "comet://switch_cafe_widget");
                    CometPassport.model().userControllerGlink();
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_request_storereview") == 0) {
                    //comet://sdk_request_storereview
                    LogUtil.i(TAG, logHead + "comet://sdk_request_storereview");
                    XDHelper.showReviewAlert(view.getContext(), false);
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_close") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_webview_close");
                    //如果跳转出了web区块,则关闭web区块
                    getActivity().finish();
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("sdk_target_outside") >= 0) {
                    LogUtil.i(TAG, logHead + "sdk_target_outside");
                    //跳出到外部浏览器打开
                    CometUtility.startBrower(getActivity(), uri);
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_take_photos") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_should_take_photos");
                    // Answers the page by calling its JavaScript function with 'ok'; the other
                    // sdk_should_* branches follow the same pattern with their own function names.
                    view.loadUrl(String.format("javascript:sdk_should_take_snapshot_new('%s');", "ok"));
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_guest_bind_facebook") == 0) {
                    view.loadUrl(String.format("javascript:sdk_should_guest_bind_facebook('%s');", "ok"));
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_guest_bind_facebook") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_guest_bind_facebook");
                    //调用游客绑定facebook
                    CometPassport.guestbinding(getActivity(), "facebook");
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_guest_bind_google") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_should_guest_bind_google");
                    view.loadUrl(String.format("javascript:sdk_should_guest_bind_google('%s');", "ok"));
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_guest_bind_twitter") ==0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_should_guest_bind_twitter");
                    view.loadUrl(String.format("javascript:sdk_should_guest_bind_twitter('%s');", "ok"));
                }else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_guest_bind_google") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_guest_bind_google");
                    //调用游客绑定google
                    CometPassport.guestbinding(getActivity(), "google");
                }else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_guest_bind_twitter") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_guest_bind_twitter");
                    //调用游客绑定twitter
                    CometPassport.guestbinding(getActivity(), "twitter");
                }else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_request_photos") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_request_photos");
                    // Uses request code 5002, which onActivityResult does not handle, so this
                    // result never reaches onActivityResultAboveL.
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(intent, 5002);
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("cometid://signin_with_queue") == 0) {
                    LogUtil.i(TAG, logHead + "comet://signin_with_queue");
                    Intent intent = new Intent();
                    intent.setAction("SIGNIN_WITH_QUEUE");
                    String inType = uri.getQueryParameter("inType");
                    intent.putExtra("inType", inType);

                    if (null != getActivity()) {
                        getActivity().sendBroadcast(intent);
                    }
                    LogUtil.d(TAG, logHead + "comet://signin_with_queue---排队结束。");

                    if (null != getParentFragmentManager()) {
                        LogUtil.d(TAG, logHead + "comet://signin_with_queue---排队结束，请重新触发登录。");
                        /**标志来自排队逻辑*/
                        XDWayLoginActivity.isFromQueue = true;

                        try {
                            getParentFragmentManager().popBackStackImmediate();
                        } catch (Exception e) {
                            LogUtil.d(TAG, "排队结束，发生异常！");
                            e.printStackTrace();
                        }
                    }
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_dismiss") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_webview_dismiss");
                    // Unlike the queue branch, this uses the asynchronous popBackStack, so the
                    // fragment is removed after the current callback returns.
                    if (null != getParentFragmentManager()) {
                        getParentFragmentManager().popBackStack();
                    }
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_signin_continue") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_webview_signin_continue");
                    //登录-成功回调
                    getActivity().finish();
                    LogUtil.i(TAG, logHead + "comet://sdk_webview_signin_continue , activity finish!");

                    String msg = SP.getString(getActivity(), Constants.LOGIN_MSG, "");
                    CometPassport.model().loginCallback(getActivity());
                    CometPassport.model().loginSuccess(getActivity(), msg);
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_should_take_reiap_button") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_should_take_reiap_button");
                    view.loadUrl(String.format("javascript:sdk_should_take_reiap_button('%s');", "ok"));
                } else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_comet_reiap") == 0) {
                    LogUtil.i(TAG, logHead + "comet://sdk_comet_reiap start");

                    // pid, sid and mark may be null when absent. level goes through
                    // Integer.parseInt, so a missing or non-numeric level throws
                    // NumberFormatException here.
                    String productid = uri.getQueryParameter("pid");
                    String sid = uri.getQueryParameter("sid");
                    String mark = uri.getQueryParameter("mark");
                    int level = Integer.parseInt(uri.getQueryParameter("level"));

                    LogUtil.d(TAG, logHead + "sdk_comet_reiap>> payWithProductID");
                    SDKTxwyPassport.payWithProductID(getActivity(), productid, sid, mark, level, new SDKTxwyPassport.PaymentListener() {
                        @Override
                        public void onPayment(SkuDetails skuDetail) {
                            LogUtil.i(TAG, "sdk_comet_reiap>> payWithProductID>> onPayment");
                            // A Handler created this way binds to the looper of the thread that
                            // calls onPayment. After 3000 ms it restarts XDWayLoginActivity with
                            // autologin and finishes the current activity.
                            new Handler().postDelayed(new Runnable(){
                                public void run() {
                                    // The fragment may have detached during the delay; without
                                    // this check getActivity() would be null in the calls below.
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    LogUtil.i(TAG, "sdk_comet_reiap>> payWithProductID>> onPayment>> WebView.reload() start");
                                    LogUtil.i(TAG, "sdk_comet_reiap>> url:" + url);
                                    LogUtil.i(TAG, "sdk_comet_reiap>> overrideUrl:" + overrideUrl);
                                    Intent intent = new Intent(getActivity(), XDWayLoginActivity.class);
                                    intent.putExtra("autologin","true");
                                    getActivity().startActivityForResult(intent, 1);
                                    getActivity().finish();
                                    LogUtil.i(TAG, "sdk_comet_reiap>> payWithProductID>> onPayment>> WebView.reload() end");
                                }
                            }, 3000);
                        }

                        @Override
                        public void onCancel() {
                            // A cancelled purchase only logs; the page and the activity stay as
                            // they are.
                            LogUtil.i(TAG, "sdk_comet_reiap>> payWithProductID>> onCancel");
                        }
                    });

                    LogUtil.i(TAG, logHead + "comet://sdk_comet_reiap  end");

                }
                else if(uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_comet_close_reiap") == 0){
                    LogUtil.i(TAG, logHead + "comet://sdk_comet_close_reiap");
                    // Performs the same autologin restart as a successful reiap, but immediately
                    // and without a purchase.
                    Intent intent = new Intent(getActivity(), XDWayLoginActivity.class);
                    intent.putExtra("autologin","true");
                    getActivity().startActivityForResult(intent, 1);
                    getActivity().finish();
                }
                else {
                    //web登录
                    if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_web_login?type=") == 0) {
                        LogUtil.i(TAG, logHead + "comet://sdk_web_login?type=");
                        String type = uri.getQueryParameter("type");
                        LogUtil.d(TAG, "sdk_web_login: " + type);
                        if (null==type || 0==type.length()) {
                            return true;
                        }

                        if (iWebLoginListener == null) {
                            LogUtil.d(TAG, "iWebLoginListener is null!");
                            return true;
                        }

                        // getQueryParameter decodes the value but does not lowercase it, so the
                        // case labels match exactly: "FB" falls to default and does nothing.
                        switch (type) {
                            case "fb":
                                //调用facebook web登录
                                LogUtil.i(TAG, logHead + "comet://sdk_web_login?type= fb");
                                iWebLoginListener.facebookLogin();
                                break;
                            case "gg":
                                //调用google web登录
                                LogUtil.i(TAG, logHead + "comet://sdk_web_login?type= gg");
                                iWebLoginListener.googleLogin();
                                break;
                            case "tw":
                                //调用twitter web登录
                                LogUtil.i(TAG, logHead + "comet://sdk_web_login?type= tw");
                                iWebLoginListener.twitterLogin();
                                break;
                            case "guest":
                                //调用游客 登录
                                LogUtil.i(TAG, logHead + "comet://sdk_web_login?type= guest");
                                iWebLoginListener.guestLogin();
                                break;
                            case "phone": {
                                //调用手机 登录
                                LogUtil.i(TAG, logHead + "comet://sdk_web_login?type= phone");
                                String phone = uri.getQueryParameter("phone");
                                String captcha = uri.getQueryParameter("captcha");
                                LogUtil.d_permission(TAG, "phone: " + phone);
                                LogUtil.d_permission(TAG, "captcha: " + captcha);
                                // Both phone and captcha must be present; otherwise the request is
                                // dropped without calling the listener.
                                if (phone == null || captcha == null) {
                                    return true;
                                }
                                iWebLoginListener.cellphone(phone, captcha);
                                break;
                            }

                            case "pwd":
                                //调用 账号  登录
                                LogUtil.i(TAG, logHead + "comet://sdk_web_login?type= pwd");
                                try {
                                    String name = uri.getQueryParameter("name");
                                    String pwd = uri.getQueryParameter("pwd");
                                    // A missing name or pwd drops the request. The surrounding
                                    // catch only logs, so any exception from parsing or from
                                    // userLogin leaves the page unanswered.
                                    if (name == null || pwd == null) {
                                        return true;
                                    }
                                    LogUtil.d_permission(TAG, "name: " + name);
                                    LogUtil.d_permission(TAG, "pwd: ***");

                                    iWebLoginListener.userLogin(name, pwd);

                                } catch (Exception e) {
                                    LogUtil.d(TAG, "解析pwd失败" + e.toString());
                                }
                                break;
                            case "token":
                                //调用 token  登录
                                LogUtil.i(TAG, logHead + "comet://sdk_web_login?type= token");
                                try {
                                    String userid_s = uri.getQueryParameter("userid");
                                    String token = uri.getQueryParameter("token");
                                    LogUtil.d_permission(TAG, "userid: " + userid_s);
                                    LogUtil.d_permission(TAG, "token: " + (token == null ? "null" : "***"));
                                    if (userid_s == null || token == null) {
                                        return true;
                                    }
                                    // A non-numeric or out-of-range userid throws
                                    // NumberFormatException, which the catch below logs;
                                    // tokenLogin is then not called.
                                    int userid = Integer.parseInt(userid_s);

                                    //调用 tokenLogin
                                    iWebLoginListener.tokenLogin(userid, token);

                                } catch (Exception e) {
                                    LogUtil.d(TAG, "解析pwd失败" + e.toString());
                                }
                                break;

                            default:
                                break;
                        }
                    }

                    //web logic captcha
                    if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_web_captcha?code=") == 0) {
                        //comet://sdk_web_captcha?code=xxxx
                        LogUtil.i(TAG, logHead + "comet://sdk_web_captcha?code=");
                        String uriString = uri.toString();
                        int start = uriString.indexOf("code=");
                        int end = uriString.length();
                        String code = uriString.substring(start + 5, end);
                        LogUtil.d_permission(TAG, "验证码：" + code);
                        if (null != iVerifyListener) {
                            LogUtil.i(TAG, logHead + "comet://sdk_web_captcha iVerifyListener not null,submit code");
                            iVerifyListener.submit(code);
                        }
                    }

                    //hide webview header and background
                    if ( uri.toString().toLowerCase(Locale.CHINESE).indexOf("#_withoutheader.html") > 0){
                        // Uses "> 0", so the marker can appear anywhere after the first character,
                        // on any URL. A non-comet URL carrying it also falls through to the reload
                        // below with the transparent look applied.
                        LogUtil.i(TAG, logHead + "withoutheader.html");
                        onJustWebviewTransparent();
                    }

                    //sdk_webview_terms
                    if ( uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://sdk_webview_terms") == 0){
                        LogUtil.i(TAG, logHead + "comet://sdk_webview_terms");
                        //打开条款页面
                        XDTermsFragment terms = new XDTermsFragment();
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isUserCenter", true);
                        terms.setArguments(bundle);

                        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                        ft.replace(XDHelper.getIdentifier(getActivity(), "fl_content", "id"), terms);
                        ft.addToBackStack(null);
                        ft.commit();
                    }

                    else if (uri.toString().toLowerCase(Locale.CHINESE).indexOf("comet://") != 0) {
                        view.loadUrl(overrideUrl);
                    }
                }
                return true;
            }

            /**
             * 在开始加载网页时会回调
             */
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The placeholder title stays until onPageFinished replaces it with the page
                // title.
                LogUtil.i(TAG, "onPageStarted");
                //loading,please wait.
                webTittle.setText("Loading...");
            }

            /**
             * 在结束加载网页时会回调
             */
            @Override
            public void onPageFinished(WebView view, String url) {
                // Dismisses the loading dialog only while its activity is alive; any exception
                // from the dismiss is swallowed.
                super.onPageFinished(view, url);
                LogUtil.i(TAG, "onPageFinished");
                //获取标题
                webTittle.setText(view.getTitle());
                try {
                    if (null != mDialog && mDialog.isShowing() && getActivity() != null && !getActivity().isFinishing()) {
                        mDialog.dismiss();
                    }
                } catch (Exception e) {
                }
            }

            /**
             * 旧版错误回调
             */
            @Override
            public void onReceivedError(WebView view, int errorCode, String description,
                                        String failingUrl) {
                // Any error reported through this older callback shows the no-network overlay;
                // nothing hides it again in the shown code.
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtil.d(TAG, "Deprecated:onReceivedError -- errorCode :" + errorCode);
                LogUtil.d(TAG, "Deprecated:onReceivedError -- description :" + description);

                if (null != noNetworkLayout) {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
            }

            /**
             * 6.0以上执行
             */
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // This request-based variant also fires for failed subresources, so a broken image
                // or script shows the overlay as well. It does nothing below API 23 or when error
                // is null.
                super.onReceivedError(view, request, error);
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || error == null) {
                    return;
                }
                LogUtil.d(TAG, "--onReceivedError--" + error.getErrorCode());
                LogUtil.d(TAG, "--onReceivedError--" + error.getDescription());

                if (null != noNetworkLayout) {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
            }

            /**
             * 获取网络请求返回状态
             */
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                // HTTP status errors are only logged, and unlike the other error callbacks they
                // leave the overlay hidden.
                super.onReceivedHttpError(view, request, errorResponse);
                LogUtil.e(TAG, "onReceivedHttpError");
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    return;
                }
                if (null != errorResponse) {
                    int statusCode = errorResponse.getStatusCode();
                    try {
                        LogUtil.d(TAG, "myLog: -- onReceivedHttpError :" + statusCode);
                    } catch (Exception e) {
                    }
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The superclass default cancels the load; after that, the overlay is shown as for
                // a network error.
                super.onReceivedSslError(view, handler, error);
                LogUtil.e(TAG, "onReceivedSslError");
                if (null != noNetworkLayout) {
                    noNetworkLayout.setVisibility(View.VISIBLE);
                }
            }

        });
        mWebView.setWebChromeClient(new WebChromeClient() {

            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning true tells the WebView that the callback is now owned here and will be
                // answered later through onActivityResultAboveL.
                uploadMessageAboveL = filePathCallback;
                openImageChooserActivity();
                return true;
            }


        });
        // The arguments bundle must be set before the view is created. A missing "url" leaves url
        // null, which is passed straight to loadUrl.
        Bundle bundle = getArguments();
        webType = bundle.getInt("webType");
        url = bundle.getString("url");
        LogUtil.d_permission(TAG,"url:"+url);
        LogUtil.d(TAG, "base url: " + url);
        // The initial load is started directly; shouldOverrideUrlLoading only sees the navigations
        // that follow it.
        mWebView.loadUrl(url);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.i(TAG, "onActivityResult, requestCode: " + requestCode + "  resultCode：" + resultCode);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessageAboveL) {
                return;
            }
            if (null != data && resultCode == Activity.RESULT_OK) {
                data.getData();
            }
            if (null != uploadMessageAboveL) {
                onActivityResultAboveL(requestCode, resultCode, data);
            }
        }
    }


    @Override
    public void onClick(View v) {
        LogUtil.i(TAG, "--onClick--");
        // Ids are resolved by name at click time, and the view's context is cast to Activity for
        // the lookup.
        if (v.getId() == (XDHelper.getIdentifier((Activity) v.getContext(), "close", "id"))) {
            LogUtil.d("WebView", "sdk onClick start");

            Intent intent = getActivity().getIntent();
            Bundle mBundle = intent.getExtras();
            if (mBundle != null && mBundle.getString("type", "").length() > 0) {
                if (mBundle.getString("type", "").equals("thirdPay")) {
                    if (CometOptions.m_payment_delegete != null) {
                        LogUtil.d("WebView", "sdk txwyDidPay start");
                        CometOptions.m_payment_delegete.onCancel();
                        LogUtil.d("WebView", "sdk txwyDidPay stop");

                    }
                }
            }
            if (mBundle != null && mBundle.getString("type", "").length() > 0) {
                getActivity().finish();
            }
            getParentFragmentManager().popBackStack();
        } else if (v.getId() == (XDHelper.getIdentifier((Activity) v.getContext(), "back", "id"))) {
            onBackPressed();
        }
    }

    @Override
    public boolean onBackPressed() {
        LogUtil.i(TAG, "--onBackPressed--");
        Intent intent = getActivity().getIntent();
        Bundle mBundle = intent.getExtras();
        boolean backInPage = mWebView.canGoBack() && !mWebView.getUrl().equals(url);
        // The payment cancel is sent only when back really leaves the page, never for an in-page
        // history step.
        if (mBundle != null && mBundle.getString("type", "").length() > 0 && !backInPage) {
            if (mBundle.getString("type", "").equals("thirdPay")) {
                if (CometOptions.m_payment_delegete != null) {
                    LogUtil.d("WebViewShow", "sdk txwyDidPay start");
                    CometOptions.m_payment_delegete.onCancel();
                    LogUtil.d("WebViewShow", "sdk txwyDidPay stop");

                }
            }
        }
        if (backInPage) {
            mWebView.goBack();
            return true;
        } else {
            return back();
        }
    }

    /**
     * Returns true without doing anything when the fragment is detached or the "ret" argument
     * equals CometPassport.RET_WEB_STEP (the default is 0). Otherwise it finishes the host
     * activity if the intent has a non-empty "type" extra, pops the back stack and returns false.
     */
    private boolean back() {
        if (getActivity() == null) {
            LogUtil.d("WebViewShow", "------getActivity() == null-------");
            return true;
        } else {
            Intent intent = getActivity().getIntent();
            Bundle mBundle = intent.getExtras();
            Bundle arguments = getArguments();
            int ret = arguments.getInt("ret", 0);
            //该返回码下不关闭页面
            if (ret == CometPassport.RET_WEB_STEP) {
                return true;
            }
            if (mBundle != null && mBundle.getString("type", "").length() > 0) {
                getActivity().finish();
            }
            getParentFragmentManager().popBackStack();
            return false;
        }
    }

    private void openImageChooserActivity() {
        // CATEGORY_OPENABLE limits the chooser to images that can be opened as streams; the result
        // comes back with FILE_CHOOSER_RESULT_CODE.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "Image Chooser"), FILE_CHOOSER_RESULT_CODE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // The callback is answered exactly once and then cleared, so the page can open a new
        // chooser and stale results are ignored.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }
}
