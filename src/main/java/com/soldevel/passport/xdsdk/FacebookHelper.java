/*
 * Connects the game to the Facebook SDK for sign-in, link and photo sharing, and app-event
 * logging, plus a plain intent share to Instagram. Every Facebook entry point first passes isOn,
 * which returns false (and leaves the SDK untouched) when facebook_app_id is blank. One
 * CallbackManager inside the singleton receives both login and share results. Those results only
 * arrive when the host activity forwards its activity results to onActivityResult. A login success
 * reaches CometPassport.signWithFb only while islogin is true, so the caller must set it before
 * doLogin.
 */
package com.soldevel.passport.xdsdk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.soldevel.passport.sdk.SDKTxwyPassport;
import com.soldevel.passport.xdsdk.share.ShareHelper;
import com.soldevel.passport.xdsdk.utils.LogUtil;
import com.soldevel.passport.xdsdk.utils.Utils;

import java.io.IOException;
import java.util.Collections;

/**
 * Facebook sign-in, sharing and app events. Facebook is on when the app's facebook_app_id setting
 * is set; the SDK starts on first use (its client token is the manifest's
 * com.facebook.sdk.ClientToken).
 */
public class FacebookHelper {

    private static final String TAG = "FacebookHelper";

    /**
     * Set while a Facebook sign-in (not a share) is under way.
     */
    public static boolean islogin = false;

    /**
     * Created on the first model() call; every caller shares it and therefore its callbackManager.
     */
    private static FacebookHelper instance;

    /**
     * The one manager that every login and share callback below is registered on.
     */
    private final CallbackManager callbackManager = CallbackManager.Factory.create();

    public static FacebookHelper model() {
        if (instance == null) {
            synchronized (FacebookHelper.class) {
                if (instance == null) {
                    instance = new FacebookHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Reads the setting anew on each call, so every login, share and event pays for a
     * package-manager lookup.
     */
    private static boolean isOn(Activity activity) {
        String appId = XDHelper.getThirdParty(activity, ThirdParty.CONFIG_FACEBOOK_APP_ID);
        if (TextUtils.isEmpty(appId)) {
            LogUtil.d(TAG, "facebook_app_id is empty, Facebook is off");
            return false;
        }
        // The app id from the setting is set before initialization, so the SDK starts with that
        // id.
        if (!FacebookSdk.isInitialized()) {
            FacebookSdk.setApplicationId(appId);
            FacebookSdk.sdkInitialize(activity.getApplicationContext());
        }
        return true;
    }

    /**
     * Hands an activity result to Facebook's sign-in and share dialogs; true when it was theirs.
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Returns false without touching callbackManager when the SDK was never started (Facebook
        // off or never used). The caller can then pass the result on to other handlers.
        return FacebookSdk.isInitialized() && callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void doLogin(final Activity activity) {
        if (!isOn(activity)) {
            return;
        }
        // The callback captures this activity, which is the one later handed to signWithFb.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken token = loginResult.getAccessToken();
                LogUtil.d(TAG, "doLogin onSuccess: " + token.getUserId());
                // doLogin never sets islogin itself. A success that arrives while it is false is
                // logged but not signed in, and clearing it first keeps a repeated success from
                // signing in twice.
                if (islogin) {
                    islogin = false;
                    CometPassport.model().signWithFb(activity, token.getUserId(), token.getToken());
                }
            }

            @Override
            public void onCancel() {
                LogUtil.d(TAG, "doLogin onCancel");
                // Cleared on cancel and error as well, so a later success from a stale flow is
                // ignored.
                islogin = false;
            }

            @Override
            public void onError(FacebookException e) {
                LogUtil.e(TAG, "doLogin onError: " + e);
                islogin = false;
            }
        });
        // Only public_profile is requested; the user id and token signWithFb receives come from
        // this grant.
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
    }

    public void feedWithLink(Activity activity, String message, String link, SDKTxwyPassport.feedDelegete delegete) {
        // The message becomes the share quote and the link the content URL.
        share(activity, new ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).setQuote(message).build(), delegete);
    }

    public void feedWithImage(Activity activity, Bitmap image, SDKTxwyPassport.feedDelegete delegete) {
        SharePhoto photo = new SharePhoto.Builder().setBitmap(image).build();
        share(activity, new SharePhotoContent.Builder().addPhoto(photo).build(), delegete);
    }

    /**
     * Shows Facebook's share dialog; the delegate hears "success", "cancel" or "error".
     */
    private void share(Activity activity, ShareContent<?, ?> content, final SDKTxwyPassport.feedDelegete delegete) {
        // A null dialog means Facebook is off. Both that case and canShow returning false report
        // "error" at once, before any dialog appears.
        ShareDialog dialog = isOn(activity) ? new ShareDialog(activity) : null;
        if (dialog == null || !dialog.canShow(content)) {
            LogUtil.e(TAG, "share: Facebook can not show " + content.getClass().getSimpleName());
            delegete.txwyDidFeed("error");
            return;
        }
        // Share results arrive through the same callbackManager, so they too depend on the
        // activity forwarding onActivityResult.
        dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                delegete.txwyDidFeed("success");
            }

            @Override
            public void onCancel() {
                delegete.txwyDidFeed("cancel");
            }

            @Override
            public void onError(FacebookException e) {
                LogUtil.e(TAG, "share onError: " + e);
                delegete.txwyDidFeed("error");
            }
        });
        dialog.show(content);
    }

    /**
     * Hands the image to the Instagram app's share screen.
     */
    public static void instagramFeed(Activity activity, Bitmap image) {
        // Without the Instagram package the player sees the localized MSG_SHARED_ERROR toast and
        // nothing is sent.
        if (!Utils.isInstalled(activity, "com.instagram.android")) {
            XDHelper.showToastByLocale(activity, "MSG_SHARED_ERROR");
            return;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/*");
            // The image goes as a Uri from ShareHelper.getImgUri, and the read-grant flag lets
            // Instagram open it. If getting it throws IOException, the failure is only logged,
            // with no toast.
            intent.putExtra(Intent.EXTRA_STREAM, ShareHelper.getImgUri(activity, image));
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setPackage("com.instagram.android");
            activity.startActivity(intent);
        } catch (IOException e) {
            LogUtil.e(TAG, "instagramFeed: " + e);
        }
    }

    /**
     * Events are dropped silently when Facebook is off, and a new logger is made for each event.
     */
    private static void logEvent(Activity activity, String eventName, Bundle parameters) {
        if (isOn(activity)) {
            LogUtil.d(TAG, "logEvent: " + eventName);
            AppEventsLogger.newLogger(activity).logEvent(eventName, parameters);
        }
    }

    public void appEventNameRated(Activity activity) {
        logEvent(activity, AppEventsConstants.EVENT_NAME_RATED, null);
    }

    public void completedRegistration(Activity activity) {
        logEvent(activity, AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, null);
    }

    public void trackAccount(Activity activity, String svrId, Integer level) {
        Bundle parameters = new Bundle();
        // A level of 12 is sent as "12"; a null level becomes the text "null". The server id goes
        // in the custom svrid parameter.
        parameters.putString(AppEventsConstants.EVENT_PARAM_LEVEL, String.valueOf(level));
        parameters.putString("svrid", svrId);
        logEvent(activity, AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, parameters);
    }

    public void evtTrack(Activity activity, String eventName) {
        logEvent(activity, eventName, null);
    }

    public void evtTrackTransferred(Activity activity, String eventName) {
        logEvent(activity, eventName, null);
    }

    public void evtCompletedTutorial(Activity activity) {
        logEvent(activity, AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL, null);
    }

    public void evtUnlockedAchievement(Activity activity, String achievement) {
        Bundle parameters = new Bundle();
        // The achievement text travels as the event's description parameter.
        parameters.putString(AppEventsConstants.EVENT_PARAM_DESCRIPTION, achievement);
        logEvent(activity, AppEventsConstants.EVENT_NAME_UNLOCKED_ACHIEVEMENT, parameters);
    }
}
